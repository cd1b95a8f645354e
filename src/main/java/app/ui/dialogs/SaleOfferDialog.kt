/*
 * Shows a full-width, non-cancelable sale offer from a SaleOffer that newInstance puts into the
 * arguments. onCreateView inflates the layout, then bindViews reads the offer and finds the views,
 * bindPrices fills the texts, and bindClickListeners wires close and buy. Both buttons pass the
 * offer, which may be null, to the listener and then dismiss.
 */
package app.ui.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.draranor.noice_reducer.R
import offer.SaleOffer
import java.text.DecimalFormat

class SaleOfferDialog : DialogFragment() {

    /**
     * Receives the close and buy actions; when unset, the parent fragment or the activity is
     * used if it implements [SaleOfferListener].
     */
    var listener: SaleOfferListener? = null

    lateinit var saleOfferDetailsDialogView: View

    private var offerDetails: SaleOffer? = null

    lateinit var bg1: ImageView
    lateinit var bg2: ImageView
    lateinit var closeBtn: ImageView
    lateinit var originalPrice: TextView
    lateinit var buyBtn: TextView
    lateinit var productDuration: TextView
    lateinit var discountPrice: TextView
    lateinit var discountAmount: TextView

    /**
     * The ratio is truncated before subtracting. For example, 7.99 of 9.99 gives 79.98, which
     * truncates to 79, so the result is 21 percent.
     */
    private fun calculateDiscountPercent(discountPrice: Float, originalPrice: Float): Int {
        return 100 - (discountPrice / (originalPrice) * 100).toInt()
    }

    override fun getTheme(): Int {
        return R.style.full_width_dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This runs before onCreateView, so the click handlers see the resolved listener; a
        // listener assigned earlier is kept because findListener checks it first.
        listener = findListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
        Bundle?
    ): View? {
        saleOfferDetailsDialogView = inflater.inflate(R.layout.dialog_offer_details, container, false)
        bindViews(saleOfferDetailsDialogView)
        bindPrices()
        bindClickListeners()
        // Clearing the window background leaves only the inflated layout visible, and the safe
        // calls turn both settings into no-ops when there is no dialog.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(false)
        return saleOfferDetailsDialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    @SuppressLint("SetTextI18n")
    private fun bindViews(dialogView: View) {
        // The offer must be read here, before bindPrices runs. When this cast yields null, because
        // the argument is missing or is not a SaleOffer, all price text is skipped.
        offerDetails = arguments?.getSerializable(DETAILS_EXTRA_KEY) as? SaleOffer
        bg1 = dialogView.findViewById(R.id.bg1)!!
        bg2 = dialogView.findViewById(R.id.bg2)!!
        closeBtn = dialogView.findViewById(R.id.close_btn)!!
        originalPrice = dialogView.findViewById(R.id.original_price)!!
        buyBtn = dialogView.findViewById(R.id.buy_btn)!!
        productDuration = dialogView.findViewById(R.id.product_duration)!!
        discountAmount = dialogView.findViewById(R.id.discount_amount)!!
        discountPrice = dialogView.findViewById(R.id.discount_price)!!
        bg1.clipToOutline = true
        bg2.clipToOutline = true
    }

    private fun bindPrices() {
        originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        offerDetails?.let {
            // The pattern keeps at most one decimal, so 9.99 shows as 10 and 4.5 stays 4.5, each
            // preceded by the currency and a space.
            val priceFormatter = DecimalFormat("###.#")

            productDuration.setText(it.duration.toString())
            originalPrice.text = "${it.currency} ${priceFormatter.format(it.originalPrice)}"

            discountPrice.text = "${it.currency} ${priceFormatter.format(it.discountPrice)}"

            val discountAmountFormatter = DecimalFormat("###")

            val discountPercent = calculateDiscountPercent(
                it.discountPrice,
                it.originalPrice
            )

            // The whole percent is formatted into the discount_amount string resource; without a
            // context the text is set to null.
            discountAmount.text =
                context?.resources?.getString(R.string.discount_amount, "${discountAmountFormatter.format(discountPercent)}")
        }

    }

    private fun bindClickListeners() {
        closeBtn.setOnClickListener {
            onCloseClicked()
        }

        buyBtn.setOnClickListener {
            onBuyClicked()
        }
    }

    private fun findListener(): SaleOfferListener? {
        // An explicit listener wins, and the parent fragment is preferred over the activity when
        // both implement the interface.
        return listener ?: when {
            parentFragment is SaleOfferListener -> (parentFragment as SaleOfferListener?)
            activity is SaleOfferListener -> (activity as SaleOfferListener?)
            else -> null
        }
    }

    private fun onCloseClicked() {
        listener?.onClose(offerDetails)
        dismissAllowingStateLoss()
    }

    private fun onBuyClicked() {
        listener?.onBuy(offerDetails)
        dismissAllowingStateLoss()
    }


    companion object {

        private const val DETAILS_EXTRA_KEY = "details.extra"

        /**
         * The offer travels in the arguments bundle, so a fragment that the system recreates still
         * finds it in bindViews.
         */
        fun newInstance(payload: SaleOffer): SaleOfferDialog {
            val bundle = Bundle()
            bundle.putSerializable(DETAILS_EXTRA_KEY, payload)
            val fragment = SaleOfferDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    interface SaleOfferListener {
        fun onClose(offer: SaleOffer?)
        fun onBuy(offer: SaleOffer?)
    }
}

/*
 * Fills one cross-promotion card layout with a product's text, rating, icon and ratio-specific
 * images, and wires its clicks to the store, the installed app or a close callback. A caller first
 * inflates with inflateLayout, which stores the layout resource id in productPosition, then calls
 * bind. bind creates the tracker, looks up the views by id and binds the product; analytics and
 * click handlers later rely on the tracker and itemView saved there. Images are random files from
 * asset folders under data/<package>/<ratio>. An impression is logged on every bind, an install at
 * most once per card instance, and an open on each click on an installed app.
 */
package lanvitec.util

import app.analytics.AnalyticsTracker
import app.analytics.DefaultTracker
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import model.CrossPromoProduct
import org.draranor.cross_promo.helpers.LanviTecType
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.draranor.noice_reducer.R
import app.transform.BlurTransformation

/**
 * promoType's name is sent with every analytics event and is passed to the store helper.
 */
class LanviTecCard(private val promoType: LanviTecType) {
    /**
     * View fields stay null until bind; ids missing from the layout stay null and are skipped
     * through safe calls.
     */
    private var iconView: ImageView? = null
    private var blurredBackground: ImageView? = null
    private var image4x5: ImageView? = null
    private var image1x1: ImageView? = null
    private var image16x9: ImageView? = null
    private var image9x16: ImageView? = null
    private var closeButton: ImageButton? = null
    private var titleView: TextView? = null
    private var nameView: TextView? = null
    private var descriptionView: TextView? = null
    private var ratingText: TextView? = null
    private var tagView: TextView? = null
    private var downloadsView: TextView? = null
    private var ratingBar: RatingBar? = null
    private var cardView: CardView? = null
    private var labelView: TextView? = null
    private var rootLayout: ConstraintLayout? = null
    private var downloadButtonLayout: ConstraintLayout? = null
    private var downloadCardView: CardView? = null
    private var downloadButton: Button? = null
    /**
     * Set by the first install log and never reset, not even by a later bind.
     */
    private var isReported = false
    /**
     * Holds the layout resource id given to inflateLayout and is reported in analytics; stays 0 if
     * bind is used without inflateLayout.
     */
    private var productPosition = 0
    private var tracker: AnalyticsTracker? = null
    private var itemView: View? = null
    private var closeAdListener: CloseAdListener? = null

    fun setCloseAdListener(closeAdListener: CloseAdListener) {
        this.closeAdListener = closeAdListener
    }

    fun clearCloseAdListener() {
        closeAdListener = null
    }

    /**
     * With a null root, the layout's own layout_ attributes are not applied and the caller must
     * attach the view.
     */
    fun inflateLayout(context: Context, layout: Int): View {
        productPosition = layout
        return LayoutInflater.from(context).inflate(layout, null, false)
    }

    /**
     * The tracker is created before bindProduct because logImpression returns early without it;
     * views are looked up first because bindProduct writes into them.
     */
    fun bind(view: View, product: CrossPromoProduct, showInstallCard: Boolean = true, showAdLabel: Boolean = true) {
        tracker = DefaultTracker()
        bindViews(view)
        bindProduct(view.context, product, showInstallCard, showAdLabel)
    }

    fun release() {
    }

    private fun bindViews(itemView: View) {
        this.itemView = itemView
        closeButton = itemView.findViewById(R.id.closeButton)
        iconView = itemView.findViewById(R.id.icon)
        blurredBackground = itemView.findViewById(R.id.blurredBackground)
        image4x5 = itemView.findViewById(R.id.image4x5)
        image1x1 = itemView.findViewById(R.id.image1x1)
        image16x9 = itemView.findViewById(R.id.image16x9)
        image9x16 = itemView.findViewById(R.id.image9x16)
        titleView = itemView.findViewById(R.id.title)
        nameView = itemView.findViewById(R.id.name)
        descriptionView = itemView.findViewById(R.id.description)
        ratingText = itemView.findViewById(R.id.ratingText)
        tagView = itemView.findViewById(R.id.tag)
        ratingBar = itemView.findViewById(R.id.ratingBar)
        cardView = itemView.findViewById(R.id.card)
        labelView = itemView.findViewById(R.id.adLabel)
        rootLayout = itemView.findViewById(R.id.rootLayout)
        downloadsView = itemView.findViewById(R.id.downloads)
        downloadButtonLayout = itemView.findViewById(R.id.downloadButtonLayout)
        downloadCardView = itemView.findViewById(R.id.downloadCard)
        downloadButton = itemView.findViewById(R.id.downloadButton)
        // The layout must contain R.id.title or this throws; the selected state is what lets a
        // marquee-ellipsized TextView scroll.
        this.itemView!!.findViewById<TextView>(R.id.title)!!.isSelected = true
    }

    private fun bindProduct(context: Context, product: CrossPromoProduct, showInstallCard: Boolean, showAdLabel: Boolean) {
        loadIcon(context, product)
        loadImages(context, product)

        titleView?.text = product.title
        nameView?.text = product.subtitle
        nameView?.isSelected = true

        descriptionView?.text = product.description
        descriptionView?.isSelected = true

        ratingBar?.rating = product.rating.toFloat()
        ratingText?.text = product.rating.toString()
        // The download count is formatted through a string resource.
        downloadsView?.text = context.getString(R.string.downloads_format, product.downloads)
        tagView?.text = product.tag

        // Listeners are replaced on each bind, so they capture the current product and context.
        bindClickListeners(context, product)
        labelView?.visibility = if (showAdLabel) View.VISIBLE else View.GONE

        // The card view and the close button are always shown or hidden together.
        if (showInstallCard) {
            cardView?.visibility = View.VISIBLE
            closeButton?.visibility = View.VISIBLE
        } else {
            cardView?.visibility = View.GONE
            closeButton?.visibility = View.GONE
        }

        logImpression(product.packageName)
    }

    private fun loadIcon(context: Context, product: CrossPromoProduct) {
        var iconUrl = product.icon
        if (product.icon?.startsWith("data/") == true) {
            iconUrl = "file:///android_asset/$iconUrl"
        }
        if (iconUrl.isNullOrEmpty()) {
            iconUrl = "file:///android_asset/data/${product.packageName}/icon.webp"
        }
        // findActivity throws ClassCastException if the context is not backed by an Activity; a
        // finishing or destroyed activity gets no image load.
        if (findActivity(context).isFinishing || findActivity(context).isDestroyed || iconUrl.isNullOrEmpty()) {
            return
        }
        iconView?.let { view ->
            view.clipToOutline = true
            Glide.with(view)
                .load(iconUrl)
                .centerCrop()
                .placeholder(R.drawable.cross_icon_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(view)
        }
    }

    private fun loadImages(context: Context, product: CrossPromoProduct) {
        // Each ratio view resolves its own random file; views absent from the layout are skipped.
        loadImageInto(image4x5, context, product)
        loadImageInto(image1x1, context, product)
        loadImageInto(image16x9, context, product)
        loadImageInto(image9x16, context, product)
    }

    private fun loadImageInto(view: ImageView?, context: Context, product: CrossPromoProduct) {
        val imageView = view ?: return
        val imageUrl = resolveImageUrl(context, imageView, product)
        if (findActivity(context).isFinishing || findActivity(context).isDestroyed || imageUrl.isNullOrEmpty()) {
            return
        }
        try {
            val target = imageView.context
            Glide.with(target)
                .load(imageUrl)
                .centerCrop()
                .placeholder(R.drawable.cross_image_placeholder)
                .into(imageView)
        } catch (e: Exception) {
            // image loading failures are ignored
        }
        // Every call re-targets the same blurred background, and Glide cancels the earlier request
        // on a target, so the last ratio view that resolved an image sets it.
        try {
            blurredBackground?.let { backgroundView ->
                Glide.with(backgroundView.context)
                    .load(imageUrl)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(backgroundView.context, 25)))
                    .into(backgroundView)
            }
        } catch (e: Exception) {
            // image loading failures are ignored
        }
    }

    private fun resolveImageUrl(context: Context, view: ImageView, product: CrossPromoProduct): String? {
        return try {
            // Keyed by the view fields themselves; views missing from the layout become null keys.
            val imageViews = mapOf(
                image4x5 to "4x5",
                image1x1 to "1x1",
                image16x9 to "16x9",
                image9x16 to "9x16"
            )
            val packageDir = "data/${product.packageName}/"
            // A view not in the map gets null, which falls back to 16x9.
            val selectedRatio = imageViews[view]
            // Try the folder for this view's ratio first, then fall back to 16x9
            generateSequence(selectedRatio ?: "16x9", RatioFallback("16x9"))
                .map(PathPrefixer(packageDir))
                .mapNotNull { assetDir -> pickRandomAsset(context, assetDir) }
                .firstOrNull()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun pickRandomAsset(context: Context, assetDir: String): String? {
        return try {
            // A missing or empty folder gives null, so the sequence moves on to the next folder.
            val files = context.assets.list(assetDir)
            if (files.isNullOrEmpty()) null
            else "file:///android_asset/$assetDir/" + files.random()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun trackOpen(product: CrossPromoProduct, deviceType: String) {
        // Silently skipped before bind has set the tracker and view.
        val analyticsTracker = tracker ?: return
        val adView = itemView ?: return
        LanviTecHelper.logOpenEvent(adView.context, analyticsTracker, promoType.name, productPosition, product, deviceType)
    }

    private fun bindClickListeners(context: Context, product: CrossPromoProduct) {
        // Both the close button and the card only notify the listener; without one, clicks do
        // nothing.
        closeButton?.setOnClickListener { closeAdListener?.onClose() }
        cardView?.setOnClickListener { closeAdListener?.onClose() }
        // The three install targets share the "install_button" label; clicks elsewhere on the card
        // report "root_view".
        downloadButton?.setOnClickListener { onInstallClicked(context, product, "install_button") }
        downloadButtonLayout?.setOnClickListener { onInstallClicked(context, product, "install_button") }
        downloadCardView?.setOnClickListener { onInstallClicked(context, product, "install_button") }
        rootLayout?.setOnClickListener { onInstallClicked(context, product, "root_view") }
    }

    private fun onInstallClicked(context: Context, product: CrossPromoProduct, type: String) {
        // Checked at click time, so an install made after bind leads to opening the app instead.
        val packageInstalled =
            LanviTecHelper.isPackageInstalled(product.packageName, context.packageManager)
        if (!packageInstalled) {
            openStore(product)
            logInstall(product, type)
            return
        }

        launchApp(product)
        trackOpen(product, type)
    }

    private fun openStore(product: CrossPromoProduct) {
        val adView = itemView ?: return
        LanviTecHelper.openPlayStore(adView.context, product.packageName, promoType)
    }

    private fun launchApp(product: CrossPromoProduct) {
        val adView = itemView ?: return
        LanviTecHelper.openApp(adView.context, product.packageName)
    }


    /**
     * Walks the baseContext chain; the cast throws ClassCastException if the chain reaches a
     * context that is neither an Activity nor a wrapper.
     */
    private fun findActivity(context: Context): Activity {
        var ctx = context
        while (ctx !is Activity && ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        return ctx as Activity
    }

    private fun logImpression(packageName: String) {
        val analyticsTracker = tracker ?: return
        val adView = itemView ?: return
        LanviTecHelper.logDisplayedEvent(adView.context, analyticsTracker, promoType.name, productPosition, packageName)
    }

    private fun logInstall(product: CrossPromoProduct, deviceType: String) {
        // Only one install is reported per card instance.
        if (isReported) return
        val analyticsTracker = tracker ?: return
        val adView = itemView ?: return
        // Set only once the tracker and view exist, so clicks before bind do not use up the single
        // report.
        isReported = true
        LanviTecHelper.logInstallEvent(adView.context, analyticsTracker, promoType.name, productPosition, product, deviceType)
    }

    /**
     * e.g. "9x16" maps to "16x9" and "16x9" maps to null, ending the sequence, so at most two
     * folders are tried.
     */
    private class RatioFallback(private val value: String) : (String) -> String? {
        override fun invoke(input: String): String? {
            return if (input != value) value else null
        }
    }

    /**
     * e.g. "data/pkg/" with "4x5" gives "data/pkg/4x5".
     */
    private class PathPrefixer(private val prefix: String) : (String) -> String {
        override fun invoke(input: String): String {
            return prefix + input
        }
    }

    /**
     * Called when the close button or the card view is clicked.
     */
    interface CloseAdListener {
        fun onClose()
    }

    companion object
}

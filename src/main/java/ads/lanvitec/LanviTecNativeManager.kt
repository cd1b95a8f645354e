/*
 * Shows a cross-promotion native ad in a container. The layout is picked by offset and the product
 * is picked at random from the cache. One lazily created card is shared by every show call and is
 * released by destroy.
 */
package ads.lanvitec

import android.content.Context
import android.view.ViewGroup
import com.draranor.noice_reducer.R
import model.CrossPromoProduct
import lanvitec.util.LanviTecCache
import lanvitec.util.LanviTecCard
import org.draranor.cross_promo.helpers.LanviTecType

class LanviTecNativeManager {


    /**
     * Only offsets 0 and 1 exist; any other index throws IndexOutOfBoundsException from the list.
     */
    private fun nativeIdAt(index: Int): Int {
        return nativeIds[index]
    }

    private val nativeIds = listOf(
        R.layout.cross_native_first,
        R.layout.cross_native_second
    )

    private val nativeAd: LanviTecCard by lazy {
        LanviTecCard(LanviTecType.CROSS_NATIVE_AD)
    }

    private fun pickProduct(context: Context): CrossPromoProduct {
        val products = LanviTecCache.getProducts(context)

        if (products.isEmpty()) {
            throw IllegalStateException("No products found in assets")
        }

        return products[products.indices.random()]
    }
    fun show(context: Context, container: ViewGroup, offset: Int = 0) {
        // With no cached products nothing is removed, so any earlier ad stays in the container.
        if (!LanviTecCache.hasProducts(context)) return

        // The default offset of 0 selects the first native layout.
        val nativeBannerCardView = nativeAd.inflateLayout(context, nativeIdAt(offset))
        container.removeAllViews()

        container.addView(nativeBannerCardView)
        nativeAd.bind(nativeBannerCardView, pickProduct(context.applicationContext) )
    }

    fun destroy() {
        nativeAd.release()
    }

    companion object
}

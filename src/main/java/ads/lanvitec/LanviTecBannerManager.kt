/*
 * Shows one cross-promotion banner in a container. Each call to show picks one of three layouts
 * and one cached product at random. The card is created lazily on first use and reused by every
 * later call, and destroy releases it.
 */
package ads.lanvitec

import android.content.Context
import android.view.ViewGroup
import com.draranor.noice_reducer.R
import model.CrossPromoProduct
import lanvitec.util.LanviTecCache
import lanvitec.util.LanviTecCard
import org.draranor.cross_promo.helpers.LanviTecType

class LanviTecBannerManager {

    private val productIds = listOf(
        R.layout.cross_banner_first,
        R.layout.cross_banner_second,
        R.layout.cross_banner_third
    )

    private val bannerAd: LanviTecCard by lazy {
        LanviTecCard(LanviTecType.CROSS_BANNER_AD)
    }


    private fun pickProduct(context: Context): CrossPromoProduct {
        val products = LanviTecCache.getProducts(context)

        if (products.isEmpty()) {
            throw IllegalStateException("No products found in assets")
        }

        // indices.random() picks uniformly, so with three cached products each has a one-in-three
        // chance on every call.
        return products[products.indices.random()]
    }
    private fun pickProductId(): Int {
        return productIds[productIds.indices.random()]
    }

    fun show(context: Context, container: ViewGroup) {


        // Returning here leaves the container untouched, so a banner shown earlier stays visible.
        if (!LanviTecCache.hasProducts(context)) return

        val banner = bannerAd.inflateLayout(context,
            pickProductId()
        )

        bannerAd.bind(banner, pickProduct(context.applicationContext))
        // Clearing first makes repeated show calls replace the banner instead of stacking them.
        container.removeAllViews()
        container.addView(banner)
    }



    fun destroy() {
        bannerAd.release()
    }
}

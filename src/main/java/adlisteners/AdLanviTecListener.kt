/*
 * Callbacks reporting a triggered ad or a triggered LanviTecType item.
 */
package adlisteners

import com.draranor.adhelper.util.AdType
import org.draranor.cross_promo.helpers.LanviTecType

interface AdLanviTecListener {
    fun onAdTriggered(ad: AdType)
    fun onLanviTecTriggered(ad: LanviTecType)
}

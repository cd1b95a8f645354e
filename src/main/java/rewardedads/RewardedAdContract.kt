/*
 * Launches RewardedAdActivity and turns its result into whether a reward was granted.
 */
package rewardedads

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import org.draranor.cross_promo.activity.RewardedAdActivity

class RewardedAdContract : ActivityResultContract<Intent, Boolean>() {
    /**
     * The input intent is ignored; a new explicit intent is built every time.
     */
    override fun createIntent(context: Context, input: Intent): Intent {
        return Intent(context, RewardedAdActivity::class.java)
    }

    /**
     * True only for RESULT_OK with a KEY_EXTRA_DATA bundle whose KEY_IS_REWARDED is true; a
     * missing intent or bundle yields false.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        val rewardedAdBundle =
            if (intent == null)
                null
            else
                intent.getBundleExtra("KEY_EXTRA_DATA")

        return resultCode == Activity.RESULT_OK &&
                rewardedAdBundle != null &&
                rewardedAdBundle.getBoolean("KEY_IS_REWARDED", false)
    }
}

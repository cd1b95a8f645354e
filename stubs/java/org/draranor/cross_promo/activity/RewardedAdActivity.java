// Stand-in for the cross-promo library's house rewarded ad (org.draranor.cross_promo, not served):
// the house interstitial's screen; closing it with its Close button after it was shown answers
// RESULT_OK with the bundle "KEY_EXTRA_DATA" holding KEY_IS_REWARDED = true. Leaving by Back
// answers RESULT_CANCELED (no reward).
package org.draranor.cross_promo.activity;

import android.content.Intent;
import android.os.Bundle;

public class RewardedAdActivity extends InterstitialAdActivity {
    private boolean shown;

    @Override
    protected void onResume() {
        super.onResume();
        shown = true;
    }

    @Override
    protected void close() {
        Bundle extra = new Bundle();
        extra.putBoolean("KEY_IS_REWARDED", shown);
        setResult(RESULT_OK, new Intent().putExtra("KEY_EXTRA_DATA", extra));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}

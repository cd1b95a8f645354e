/*
 * Shows a rewarded ad for an activity or fragment and runs caller-supplied reward or dismiss
 * callbacks. attach observes the owner and registers a result launcher for RewardedAdActivity;
 * onResume and onPause add and remove this object as a listener on RewardedAdManager2's shared
 * instance, and onStart and onStop track isStarted. showRewardedAd shows a ready ad, or shows a
 * progress dialog and retries after AdController.rewardDelay, or alerts when offline. When the ad
 * fails, the fallback activity is launched unless the retry limit is passed, and its result
 * decides whether rewardRunnable runs. attach must run before a failure can launch that activity,
 * since rewardedAdLauncher is lateinit.
 */
package com.draranor.audio_video_manager.newAdController

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import peldero.AdUtils
import peldero.ExtendedAdListener
import app.media.AppUtils
import app.util.NetworkChecker
import com.draranor.noice_reducer.R
import com.draranor.adhelper.util.AdType
import org.draranor.cross_promo.activity.RewardedAdActivity
import rewardedads.RewardedAdContract

class RewardedAdManager : ExtendedAdListener, DefaultLifecycleObserver {
    /**
     * True between onStart and onStop; every show, launch and dismiss path checks it.
     */
    private var isStarted = false
    /**
     * Set by preloadAd and cleared at each showRewardedAd; onAdClicked uses it to choose the
     * reward callback.
     */
    private var rewardGranted = false
    /**
     * Marks that the ad failed, so onAdClicked runs the dismiss callback instead of dropping both.
     */
    private var adClosed = false
    /**
     * One-shot callbacks, cleared once posted or when no reward is earned.
     */
    var rewardRunnable: Runnable? = null
    var dismissRunnable: Runnable? = null

    private var progressDialog: ProgressDialog? = null

    private lateinit var rewardedAdLauncher: ActivityResultLauncher<Intent>
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Blocks only when retryCount is positive and above maxRetryCount; with a maximum of 3, a
     * count of 4 returns false and keeps the count, while 2 returns true and resets it to 0.
     */
    private fun shouldShowRewardedAd(): Boolean {
        if (AdController.retryCount > 0 && AdController.retryCount > AdController.maxRetryCount) {
            // Reward limit exceeded
            return false
        }
        AdController.retryCount = 0
        return true
    }

    /**
     * Delayed follow-up to showRewardedAd. It only closes the loading dialog if the owner stopped in
     * the meantime.
     */
    private fun showAdIfStillStarted(context: Context) {
        progressDialog?.dismiss()
        if (isStarted) {
            RewardedAdManager2.getInstance().loadAd(context)
            RewardedAdManager2.getInstance()
                .showRewardedAd(AdUtils.getActivity(context), this)
        }
    }

    /**
     * Posting defers the callback to the main looper after the current callback returns; clearing
     * it makes each callback run at most once.
     */
    private fun runDismissCallback() {
        if (dismissRunnable != null) {
            handler.post(dismissRunnable!!)
            dismissRunnable = null
        }
    }

    private fun runRewardCallback() {
        if (rewardRunnable != null) {
            handler.post(rewardRunnable!!)
            rewardRunnable = null
        }
    }

    private fun registerResultLauncher(
        context: AppCompatActivity,
        fragment: Fragment?,
        lifecycleOwner: LifecycleOwner
    ) {
        // Without a fragment, registers under the fixed key "rewarded_ad" tied to lifecycleOwner;
        // the fragment path uses registerForActivityResult, which the library requires before the
        // fragment is created.
        if (fragment == null) {
            rewardedAdLauncher = context.activityResultRegistry.register(
                "rewarded_ad",
                lifecycleOwner,
                RewardedAdContract()
            ) {
                handleActivityResult(it)
            }
        } else {
            rewardedAdLauncher =
                fragment.registerForActivityResult(RewardedAdContract()) {
                    handleFragmentResult(it)
                }
        }
    }

    /**
     * A false result drops only the reward callback; dismissRunnable stays set.
     */
    private fun handleActivityResult(didRewardUser: Boolean) {
        if (didRewardUser) {
            runRewardCallback()
        } else
            rewardRunnable = null
    }

    private fun handleFragmentResult(didRewardUser: Boolean) {
        if (didRewardUser) {
            runRewardCallback()
        } else {
            rewardRunnable = null
        }
    }

    private fun launchRewardedActivity(activity: Activity) {
        Log.d(
            TAG,
            "launchRewardedAd: " + RewardedAdActivity::class.java
        )
        val rewardedIntent = Intent(activity, RewardedAdActivity::class.java)
        rewardedAdLauncher.launch(rewardedIntent)
    }

    fun unregisterLifecycle(lifecycleOwner: LifecycleOwner) {
        // Stops observing lifecycle events.
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        isStarted = true
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        isStarted = false
    }

    override fun onAdLoaded(context: Context, type: AdType) {}

    /**
     * While stopped, neither the fallback launch nor the dismiss runs, and both callbacks stay
     * pending.
     */
    override fun onAdFailed(context: Context, type: AdType) {
        adClosed = true
        if (isStarted && shouldShowRewardedAd()) {
            launchRewardedActivity(AdUtils.getActivity(context))
        } else if (isStarted) {
            runDismissCallback()
        }
    }

    override fun onAdImpression(context: Context, type: AdType) {}

    /**
     * With rewardGranted true the reward runs; otherwise, after a failure, the dismiss runs;
     * otherwise both callbacks are discarded.
     */
    override fun onAdClicked(context: Context, type: AdType) {
        if (rewardGranted) runRewardCallback() else {
            if (adClosed) {
                runDismissCallback()
            } else {
                rewardRunnable = null
                dismissRunnable = null
            }
        }
    }

    override fun onAdClosed(context: Context, type: AdType) {
    }

    /**
     * The listener is attached only while resumed, so events arriving while paused never reach
     * this instance.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        RewardedAdManager2.getInstance().removeListener(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        progressDialog?.dismiss()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        RewardedAdManager2.getInstance().addListener(this)
    }

    override fun preloadAd(context: Context) {
        rewardGranted = true
    }

    fun showRewardedAd(context: Context) {
        // Resets the per-attempt flags and builds a new dialog on every call.
        rewardGranted = false
        adClosed = false
        progressDialog = AppUtils.createProgressDialog(
            context,
            context.resources.getString(R.string.loading_message)
        )
        val adEnabled = NetworkChecker.isConnected(context)
        // If connected but not started, no branch matches and nothing is shown.
        if (adEnabled && isStarted && RewardedAdManager2.getInstance().isReady()) {
            RewardedAdManager2.getInstance()
                .showRewardedAd(AdUtils.getActivity(context), this)
        } else if (adEnabled && isStarted && !RewardedAdManager2.getInstance().isReady()) {
            progressDialog?.show()
            // After the delay, showAdIfStillStarted re-checks isStarted before trying again.
            handler.postDelayed({ showAdIfStillStarted(context) }, AdController.rewardDelay())
        } else if (!adEnabled) {
            AppUtils.showAlertDialog(context,
                context.resources.getString(R.string.no_internet_title),
                context.resources.getString(R.string.no_internet_message),
                "OK",
                null,
                false,
                null)
        }
    }

    /**
     * The context must resolve to an AppCompatActivity, or the cast throws.
     */
    fun attach(context: Context, fragment: Fragment?, lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
        registerResultLauncher(
            AdUtils.getActivity(context) as AppCompatActivity,
            fragment, lifecycleOwner
        )
    }

    companion object {
        private const val TAG = "RewardedAdManager"
    }
}

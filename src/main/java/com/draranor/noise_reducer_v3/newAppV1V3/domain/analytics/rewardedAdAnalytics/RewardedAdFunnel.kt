package com.draranor.noise_reducer_v3.newAppV1V3.domain.analytics.rewardedAdAnalytics

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ModelType

/**
 * Tracks the engagement funnel of rewarded ads.
 *
 * Every event carries `place` and `model_type`:
 *
 * ```
 *              click -> shown -> rewarded -> reward_used
 *              click -> shown -> closed_no_reward
 *              click -> not_shown_for_failure
 *              click -> not_shown_for_internet
 * ```
 */
class RewardedAdFunnel(
    private val store: Store,
    private val sink: Sink,
) {

    /** Where the reward balances and the origin of the last reward are persisted. */
    interface Store {
        fun current(): Waiting
        fun save(waiting: Waiting)
    }

    interface Sink {
        fun track(action: String, params: Map<String, Any?>)
    }

    data class Waiting(
        val rewards: Map<Balance, PendingRewards> = emptyMap(),
        val jobAfterReward: Origin? = null,
    )

    /** Rewards granted for one balance, with the origin of the latest one. */
    data class PendingRewards(val origin: Origin, val count: Int)

    /** The reward balance an ad feeds, derived from the model type. */
    enum class Balance {
        CLOUD, OFFLINE;

        companion object {
            /**
             * Only DE_NOISE_WITH_V2 feeds OFFLINE; every other model type, including an unknown
             * one, feeds CLOUD.
             */
            fun fromModelType(modelType: String) =
                if (modelType == ModelType.DE_NOISE_WITH_V2.value) OFFLINE else CLOUD
        }

    }

    /** What the user was doing the moment they chose to watch. */
    data class Origin(val place: String, val modelType: String)

    // Per-session state, kept in memory; only the reward balances go to the store.
    private var pending: Origin? = null
    private var rewardGranted = false
    private var clickCount = 0

    // Why the current ad failed to show, held until it is reported or cleared.
    private var failReason: String? = null

    /** The user tapped to watch an ad. */
    @Synchronized
    fun onAdClick(place: String, modelType: String) {
        // A held no-internet failure is reported before the new click; any other held reason is dropped.
        if (failReason == REASON_NO_INTERNET) reportNotShown(clickCount) else failReason = null
        // This runs after the held report, which therefore goes out under the previous click's id
        // and origin. The new id makes any older reportNotShown call a no-op.
        clickCount += 1
        val origin = Origin(place, modelType)
        pending = origin
        // Reset so that each click grants at most one reward.
        rewardGranted = false
        track(ACTION_CLICK, origin)
    }

    /** The ad was shown. */
    @Synchronized
    fun onAdShown(adType: String) {
        // A show clears any held failure, so it is never reported.
        failReason = null
        // A show with no click pending is not tracked.
        val origin = pending ?: return
        track(ACTION_SHOWN, origin, "ad_type" to adType)
    }

    /**
     * The user dismissed the ad.
     *
     * Unless a reward was already granted, a rewarded close grants one and any other
     * close is tracked as declined.
     */
    @Synchronized
    fun onAdClosed(adType: String, isRewarded: Boolean) {
        val origin = pending ?: return
        // Cleared first, so later completion, failure or not-shown reports for this ad find no
        // origin and do nothing.
        pending = null
        failReason = null
        if (!rewardGranted) {
            if (isRewarded) grantReward(origin, adType)
            else track(ACTION_CLOSED_NO_REWARD, origin, "ad_type" to adType)
        }
        rewardGranted = false
    }

    /**
     * The ad played through. For a cloud model this grants the reward, at most once
     * per click.
     */
    @Synchronized
    fun onAdCompleted(adType: String) {
        val origin = pending ?: return
        // Offline rewards are granted only by a rewarded close. Setting rewardGranted here stops
        // that close from granting a cloud reward a second time.
        if (Balance.fromModelType(origin.modelType) == Balance.CLOUD && !rewardGranted) {
            grantReward(origin, adType)
        }
    }

    /**
     * The ad failed to load or show.
     *
     * The reason is held rather than reported. Returns the current click id, to be
     * passed to [reportNotShown] later.
     */
    @Synchronized
    fun onAdFailed(reason: String): Int {
        // A failure with no click pending is not held, but the click id is still returned.
        if (pending != null) failReason = reason
        return clickCount
    }

    /**
     * Reports the failure held for [clickId], unless a later click superseded it or
     * the failure was already cleared.
     */
    @Synchronized
    fun reportNotShown(clickId: Int) {
        // An id from an earlier click is stale and is ignored.
        if (clickId != clickCount) return
        val reason = failReason ?: return
        // Cleared before the origin check, so the reason is dropped even when there is no origin
        // to report it under.
        failReason = null
        val action = if (reason == REASON_NO_INTERNET) ACTION_NOT_SHOWN_INTERNET else ACTION_NOT_SHOWN
        val origin = pending ?: return
        track(action, origin)
    }

    /** A job ran after a reward; tracked once for the origin of that reward. */
    @Synchronized
    fun onJobAfterReward(type: String) {
        val waiting = store.current()
        val origin = waiting.jobAfterReward ?: return
        // Cleared before tracking, so a second call tracks nothing until another reward is
        // granted.
        store.save(waiting.copy(jobAfterReward = null))
        track(ACTION_JOB_AFTER_REWARD, origin, "type" to type)
    }

    /**
     * A job was created for [modelType]. Clears the pending rewards of that model's
     * balance and tracks how many there were.
     */
    @Synchronized
    fun onRewardUsed(modelType: String) {
        val balance = Balance.fromModelType(modelType)
        val waiting = store.current()
        val pending = waiting.rewards[balance] ?: return
        // A zero or negative count leaves the entry in place and tracks nothing.
        if (pending.count <= 0) return
        store.save(waiting.copy(rewards = waiting.rewards - balance))
        // Reports the origin of the latest reward for this balance. For example, two cloud rewards
        // give rewards = 2.
        track(ACTION_REWARD_USED, pending.origin, "rewards" to pending.count.toLong())
    }

    private fun grantReward(origin: Origin, adType: String) {
        rewardGranted = true
        val balance = Balance.fromModelType(origin.modelType)
        val waiting = store.current()
        val earlier = waiting.rewards[balance]?.count ?: 0
        // Counts add up per balance until onRewardUsed clears them. For example, a count of 1
        // becomes 2. This also replaces jobAfterReward, so only the latest origin is tracked after
        // a job.
        store.save(Waiting(waiting.rewards + (balance to PendingRewards(origin, earlier + 1)), origin))
        track(ACTION_REWARDED, origin, "ad_type" to adType)
    }

    private fun track(action: String, origin: Origin, vararg extra: Pair<String, Any>) {
        sink.track(
            action,
            mapOf("place" to origin.place, "model_type" to origin.modelType) + extra,
        )
    }

    companion object {
        private const val REASON_NO_INTERNET = "no_internet"
        private const val ACTION_CLICK = "click"
        private const val ACTION_SHOWN = "shown"
        private const val ACTION_REWARDED = "rewarded"
        private const val ACTION_CLOSED_NO_REWARD = "closed_no_reward"
        private const val ACTION_NOT_SHOWN_INTERNET = "not_shown_for_internet"
        private const val ACTION_NOT_SHOWN = "not_shown_for_failure"
        private const val ACTION_JOB_AFTER_REWARD = "job_after_reward"
        private const val ACTION_REWARD_USED = "reward_used"
    }

}

/*
 * Builds the endpoint URLs that the network layer calls, for one of two backends. The fields start
 * with the separator server's base URLs and paths, and the init block swaps in the other server's
 * base URLs and paths when the bundle id from AuthConfig differs from the separator app's. Each
 * getter takes a relative path template, fills {BUNDLE_ID} from AuthConfig or {ID} from its
 * argument, and, when asked or always for some getters, prefixes getBaseUrl() and a slash. The
 * backend is chosen once per instance, while getBaseUrl picks debug or release on every call.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.api

import auth.AuthConfig
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ModelType
import debug.DebugConfig

/**
 * Every var field here is reassigned in setUrlsForJalleRiaServer, while val fields hold the same
 * value for both backends.
 */
class ApiConfig {

    /*### Getting Urls ###*/

    private val jalleRiaDebugBaseUrl = "https://nr.test.vendor.example"
    private val jalleRiaReleaseBaseUrl = "https://apiv2.audio-cleaner.example"

    private val musicSeparatorDebugBaseUrl = "https://vms.test.vendor.example"
    private val musicSeparatorReleaseBaseUrl = "https://api.track-splitter.example"

    /**
     * getBaseUrl reads this pair, so their defaults decide the host whenever the init block leaves
     * them alone.
     */
    private var debugBaseUrl = "https://vms.test.vendor.example"
    private var releaseBaseUrl = "https://api.track-splitter.example"

    /**
     * Templates are relative and have no leading slash, because getters join them as base + "/" +
     * path; base URLs therefore must not end with a slash, or the result would contain a double
     * slash.
     */
    private val inAppProductUrlGoogle = "google-store/v1/products/consumable/?bundle_id={BUNDLE_ID}"
    private val subscriptionProductUrlGoogle = "google-store/v1/products/subscription/?bundle_id={BUNDLE_ID}"
    private val unlimitedSubscriptionProductUrlGoogle = "google-store/v1/products/unlimited-subscription/?bundle_id={BUNDLE_ID}"
    private val transactionUrlGoogle = "google-store/v1/purchase/status/"

    /**
     * {ID} is replaced with id.toString(), so id 42 gives
     * "denoiser/v1/noise-reductions/42/download/" before any base prefix is added.
     */
    private var denoiseDownloadUrl = "denoiser/v1/noise-reductions/{ID}/download/"
    private val separatorDownloadUrl = "separator/v1/vocal-music-separations/{ID}/download/"

    private var deductBalanceUrl = "accounts/v1/user/deduct-balance/"

    private var rewardedAdAdUnitList = "google-admob/v1/rewarded-ad-list/"

    private val deleteAccountUrl = "accounts/v1/delete/"

    private var profileUrl = "accounts/v2/user/profile/?bundle_id={BUNDLE_ID}"

    private val userGoogleLogInUrl = "accounts/v1/login/google/"
    private var userGuestLogInUrl = "accounts/v1/login/guest/"

    private val denoiseFeedbackChoicesUrl = "denoiser/v1/noise-reductions/feedback-choices/"
    private val denoiseSubmitFeedbackUrl =  "denoiser/v1/noise-reductions/{ID}/feedback/"
    private val separationSubmitFeedbackUrl =  "separator/v1/vocal-music-separations/{ID}/feedback/"

    private val submitDenoiseAnalyticsUrl =
        "denoiser/v1/noise-reductions/{ID}/analytics/"

    private val submitSeparatorsAnalyticsUrl =
        "separator/v1/vocal-music-separations/{ID}/analytics/"

    private var denoiseUploadUrl =  "denoiser/v1/noise-reductions/upload/"
    private val separationUploadUrl = "separator/v1/vocal-music-separations/upload/"


    private var denoiseRetrievedUrl = "denoiser/v1/noise-reductions/{ID}/"
    private val separationRetrieveUrl = "separator/v1/vocal-music-separations/{ID}/"

    private var availableMlModelListUrl = "denoiser/v1/noise-reductions/ml-models/"

    private var reDenoiseWithAnotherModelUrl =
        "denoiser/v1/noise-reductions/{ID}/redenoise/"

    private var denoiserStatusUrl = "denoiser/v1/noise-reductions/{ID}"

    private var refundUserBalanceUrlForV3 =
        "denoiser/v3/noise-reductions/{ID}/return-download/"

    private var refundUserBalanceUrlForSeparator =
        "separator/v1/vocal-music-separations/{ID}/return-download/"

    /**
     * Unlike the other refund paths this one has no {ID}, so its getter takes no id.
     */
    private var refundUserBalanceUrlForV1 = "accounts/v2/user/return-offline-download/"

    private var cancelNoiseReductionUrl = "denoiser/v1/noise-reductions/{ID}/cancel/"
    private val cancelSeparationUrl = "separator/v1/vocal-music-separations/{ID}/cancel/"


    /**
     * The when has no else branch, so adding a ModelType constant breaks compilation here until it
     * is mapped. V1 and V2 map to an empty template, so getSubmitFeedbackUrl then returns "" or
     * the base URL plus "/".
     */
    private fun getFeedbackUrl(modelType : ModelType): String {
        return when (modelType) {
            ModelType.SEPARATION_MODEL -> this.separationSubmitFeedbackUrl
            ModelType.DE_NOISE_WITH_V3 -> this.denoiseSubmitFeedbackUrl
            ModelType.DE_NOISE_WITH_V1 -> ""
            ModelType.DE_NOISE_WITH_V2 -> ""
        }
    }


    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below the URL fields. Placed above them, the field initializers would run afterwards and
     * overwrite whatever setUrlsForJalleRiaServer assigned.
     */
    init {
        // Every app other than the music separator talks to the noise reducer server
        if (AuthConfig.instance.bundleId() != "music.remove.vocal_remover_music_separator") {
            setUrlsForJalleRiaServer()
        }
    }

    /**
     * Switches both base URLs and moves the denoise upload, retrieve, download, status,
     * re-denoise, model-list, cancel and V3 refund paths to v3, deduct balance to v2, and guest
     * login and the rewarded-ad list to other paths. The separator, feedback, analytics and list
     * endpoints are not touched, so they keep their v1 paths on both servers.
     */
    private fun setUrlsForJalleRiaServer() {
        debugBaseUrl = jalleRiaDebugBaseUrl
        releaseBaseUrl = jalleRiaReleaseBaseUrl

        profileUrl =
            "accounts/v2/user/profile/?bundle_id={BUNDLE_ID}"

        denoiseUploadUrl = "denoiser/v3/noise-reductions/upload/"
        userGuestLogInUrl = "accounts/v1/login/guest/google/"
        denoiseRetrievedUrl = "denoiser/v3/noise-reductions/{ID}/"
        denoiseDownloadUrl = "denoiser/v3/noise-reductions/{ID}/download/"
        rewardedAdAdUnitList = "google-store/v1/admob/rewarded-ad-list/"
        availableMlModelListUrl = "denoiser/v3/noise-reductions/ml-models/"
        reDenoiseWithAnotherModelUrl = "denoiser/v3/noise-reductions/{ID}/redenoise/"
        denoiserStatusUrl = "denoiser/v3/noise-reductions/{ID}"
        refundUserBalanceUrlForV3 = "denoiser/v3/noise-reductions/{ID}/return-download/"
        refundUserBalanceUrlForSeparator =
            "separator/v1/vocal-music-separations/{ID}/return-download/"
        refundUserBalanceUrlForV1 = "accounts/v2/user/return-offline-download/"
        deductBalanceUrl = "accounts/v2/user/deduct-balance/"
        cancelNoiseReductionUrl = "denoiser/v3/noise-reductions/{ID}/cancel/"
    }


    /**
     * Always absolute. For bundle id "a.b" the result is base +
     * "/google-store/v1/products/consumable/?bundle_id=a.b".
     */
    fun getInAppProductUrl(): String {
        val inAppProductUrl = inAppProductUrlGoogle.replace(
            "{BUNDLE_ID}",
            AuthConfig.instance.bundleId()
        )
        return getBaseUrl() + "/" + inAppProductUrl
    }

    /**
     * Always absolute. The path is v1 or v2 depending on which backend the init block chose.
     */
    fun getDeductBalanceUrl(): String {
        return getBaseUrl() + "/" + deductBalanceUrl
    }

    /**
     * Same substitution as getInAppProductUrl, applied to the subscription template.
     */
    fun getSubscriptionProductUrl(): String {
        val unlimitedSubscriptionProductUrl = subscriptionProductUrlGoogle.replace(
            "{BUNDLE_ID}",
            AuthConfig.instance.bundleId()
        )
        return getBaseUrl() + "/" + unlimitedSubscriptionProductUrl
    }

    /**
     * By default this returns only the relative path, and passing true makes it absolute. The
     * login, feedback-choices and upload getters below follow the same pattern.
     */
    fun getTransactionUrl(shouldUseBaseUrl: Boolean = false): String {
        var productUrlGoogle = transactionUrlGoogle
        if (shouldUseBaseUrl)
            productUrlGoogle = getBaseUrl() + "/" + productUrlGoogle
        return productUrlGoogle
    }

    fun getUnlimitedSubscriptionProductUrl(): String {
        val unlimitedSubscriptionProductUrl = unlimitedSubscriptionProductUrlGoogle.replace(
            "{BUNDLE_ID}",
            AuthConfig.instance.bundleId()
        )
        return getBaseUrl() + "/" + unlimitedSubscriptionProductUrl
    }

    fun getGoogleLoginUrl(shouldUseBaseUrl: Boolean = false): String {
        var logInUrl = userGoogleLogInUrl
        if (shouldUseBaseUrl)
            logInUrl = getBaseUrl() + "/" + logInUrl
        return logInUrl
    }

    fun getGuestLoginUrl(shouldUseBaseUrl: Boolean = false): String {
        var logInUrl = userGuestLogInUrl
        if (shouldUseBaseUrl)
            logInUrl = getBaseUrl() + "/" + logInUrl
        return logInUrl
    }

    /**
     * The placeholder is filled before the base is prefixed, so only the relative template is
     * searched for {BUNDLE_ID}.
     */
    fun getProfileUrl(shouldUseBaseUrl: Boolean = false): String {
        var userProfileUrl = profileUrl.replace(
            "{BUNDLE_ID}",
            AuthConfig.instance.bundleId()
        )
        if (shouldUseBaseUrl)
            userProfileUrl = getBaseUrl() + "/" + userProfileUrl
        return userProfileUrl

    }

    fun getFeedbackChoicesUrl(shouldUseBaseUrl: Boolean = false): String {
        var feedbackUrl = denoiseFeedbackChoicesUrl
        if (shouldUseBaseUrl)
            feedbackUrl = getBaseUrl() + "/" + feedbackUrl
        return feedbackUrl
    }


    /**
     * The id is substituted first and the base prefixed second; for id 7 with the flag set the
     * result is base + "/denoiser/v1/noise-reductions/7/analytics/".
     */
    fun getSubmitDenoiseAnalyticsUrl(
        id: Int,
        shouldUseBaseUrl: Boolean = false
    ): String {
        var submitAnalyticsUrl = submitDenoiseAnalyticsUrl
        submitAnalyticsUrl = submitAnalyticsUrl.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            submitAnalyticsUrl = getBaseUrl() + "/" + submitAnalyticsUrl
        return submitAnalyticsUrl
    }

    /**
     * Same steps as getSubmitDenoiseAnalyticsUrl, using the separator analytics template.
     */
    fun getSubmitSeparateAnalyticsUrl(
        id: Int,
        shouldUseBaseUrl: Boolean = false
    ): String {
        var submitAnalyticsUrl = submitSeparatorsAnalyticsUrl
        submitAnalyticsUrl = submitAnalyticsUrl.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            submitAnalyticsUrl = getBaseUrl() + "/" + submitAnalyticsUrl
        return submitAnalyticsUrl
    }


    fun getDenoiseUploadUrl(shouldUseBaseUrl: Boolean = false): String {
        var noiseReductionUrl = denoiseUploadUrl
        if (shouldUseBaseUrl)
            noiseReductionUrl = getBaseUrl() + "/" + noiseReductionUrl
        return noiseReductionUrl
    }

    /**
     * shouldUseBaseUrl has no default here, so every caller must state it.
     */
    fun getSeparationUploadUrl(shouldUseBaseUrl: Boolean): String {
        var uploadUrl = separationUploadUrl
        if (shouldUseBaseUrl)
            uploadUrl = getBaseUrl() + "/" + uploadUrl
        return uploadUrl
    }

    /**
     * shouldUseBaseUrl comes before id here, the reverse of most other getters, so positional
     * calls must follow this order.
     */
    fun getDenoiseRetrieveUrl(shouldUseBaseUrl: Boolean, id: Int): String {
        var url = denoiseRetrievedUrl
        url = url.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    fun getSeparationRetrieveUrl(shouldUseBaseUrl: Boolean, id: Int): String {
        var url = separationRetrieveUrl
        url = url.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    /**
     * modelType comes after a defaulted parameter, so callers that skip shouldUseBaseUrl must pass
     * modelType by name.
     */
    fun getSubmitFeedbackUrl(
        id: Int,
        shouldUseBaseUrl: Boolean = false,
        modelType: ModelType
    ): String {
        var submitFeedbackUrl = getFeedbackUrl(modelType)
        submitFeedbackUrl = submitFeedbackUrl.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            submitFeedbackUrl = getBaseUrl() + "/" + submitFeedbackUrl
        return submitFeedbackUrl
    }

    /**
     * Unlike most getters this one has no flag and always prefixes the base URL.
     */
    fun getDenoiseDownloadUrl(id: Int?): String {
        var url = denoiseDownloadUrl
        url = url.replace("{ID}", id.toString())
        url = getBaseUrl() + "/" + url
        return url
    }

    /**
     * Always absolute, built the same way as getDenoiseDownloadUrl from the separator template.
     */
    fun getSeparatorDownloadUrl(id: Int?): String {
        val url = separatorDownloadUrl.replace("{ID}", id.toString())
        return getBaseUrl() + "/" + url
    }

    fun getAvailableMLModelListUrl(shouldUseBaseUrl: Boolean): String {
        var url = availableMlModelListUrl
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    /**
     * The template is v1 or v3 depending on the backend chosen at construction.
     */
    fun getReDenoiseWithAnotherModelUrl(id: Int, shouldUseBaseUrl: Boolean): String {
        var url = reDenoiseWithAnotherModelUrl
        url = url.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    /**
     * Reads denoiserStatusUrl, which setUrlsForJalleRiaServer moves from v1 to v3.
     */
    fun getNoiseReductionInfoUrl(id: Int, shouldUseBaseUrl: Boolean = false): String {
        var url = denoiserStatusUrl
        url = url.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    fun getRefundUserBalanceUrlForV3(id: Int, shouldUseBaseUrl: Boolean = false): String {
        var url = refundUserBalanceUrlForV3
        url = url.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    fun getRefundUserBalanceUrlForSeparator(id: Int, shouldUseBaseUrl: Boolean = false): String {
        var url = refundUserBalanceUrlForSeparator
        url = url.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    /**
     * The local variable shadows the field, so this.refundUserBalanceUrlForV1 is needed to read
     * the field.
     */
    fun getRefundUserBalanceUrlForV1(shouldUseBaseUrl: Boolean = false): String {
        var refundUserBalanceUrlForV1 = this.refundUserBalanceUrlForV1
        if (shouldUseBaseUrl)
            refundUserBalanceUrlForV1 = getBaseUrl() + "/" + refundUserBalanceUrlForV1
        return refundUserBalanceUrlForV1
    }

    fun getCancelNoiseReductionUrl(id: Int, shouldUseBaseUrl: Boolean = false): String {
        var url = cancelNoiseReductionUrl
        url = url.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    fun getCancelSeparationUrl(id: Int, shouldUseBaseUrl: Boolean = false): String {
        var url = cancelSeparationUrl
        url = url.replace("{ID}", id.toString())
        if (shouldUseBaseUrl)
            url = getBaseUrl() + "/" + url
        return url
    }

    /**
     * The path is written inline rather than taken from a field, so the init block never changes
     * it and it is always absolute. For page 2 and pageSize 20 with no bundle id, the result is
     * base + "/separator/v1/vocal-music-separations/?page=2&page_size=20".
     */
    fun getVocalMusicSeparationListUrl(page: Int, pageSize: Int, bundleId : String? = null): String {
        var url = "${getBaseUrl()}/separator/v1/vocal-music-separations/?page=${page}&page_size=${pageSize}"
        // Add bundle_id parameter if provided
        if (bundleId != null && bundleId.isNotBlank()) {
            // This is appended after page_size, so a non-blank bundle id "x" adds "&bundle_id=x".
            url = "${url}&bundle_id=${bundleId}"
        }

        return url
    }

    /**
     * Built the same way as the separation list and stays on the v1 denoiser path even when the
     * init block moved the other denoise endpoints to v3.
     */
    fun getNoiseReductionListUrl(page: Int, pageSize: Int, bundleId : String? = null): String {
        var url = "${getBaseUrl()}/denoiser/v1/noise-reductions/?page=${page}&page_size=${pageSize}"
        // Add bundle_id parameter if provided
        if (bundleId != null && bundleId.isNotBlank()) {
            url = "${url}&bundle_id=${bundleId}"
        }
        return url
    }

    /**
     * Relative by default; the base is prefixed only when the flag is true.
     */
    fun getDeleteAccountStatusUrl(shouldUseBaseUrl: Boolean = false): String {
        var url = deleteAccountUrl
        url = if (shouldUseBaseUrl) getBaseUrl() + "/" + url else url
        return url
    }

    /**
     * Always absolute. On the noise reducer server the path is switched to the google-store
     * variant in setUrlsForJalleRiaServer.
     */
    fun getRewardedAdAdUnitList() = "${getBaseUrl()}/$rewardedAdAdUnitList"

    /**
     * Evaluated on every call, so a change to the debug flag affects the next URL built. The host
     * pair it picks from was fixed when this instance was constructed.
     */
    fun getBaseUrl(): String {
        return if (DebugConfig.instance.isDebug()) debugBaseUrl else releaseBaseUrl
    }


}

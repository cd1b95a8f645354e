/*
 * Maps a push payload's string fields into a PushConfig, read either from a Bundle or from a
 * RemoteMessage's data map under the same keys. Content and target fields stay null when their key
 * is missing. Channel, priority and campaign fall back to the constants below, so they are never
 * null.
 */
package app.push

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage

object PushConfigParser {

    /**
     * A default replaces only a null lookup; an empty string sent by the server is kept.
     */
    private const val DEFAULT_CHANNEL_ID = "push_notification"
    private const val DEFAULT_CHANNEL_NAME = "Push Notification"
    private const val DEFAULT_CHANNEL_DESCRIPTION = "Shows important notification from server."
    /**
     * Kept as text like every other field; nothing here converts or range-checks it.
     */
    private const val DEFAULT_PRIORITY = "3"
    private const val DEFAULT_CAMPAIGN = "push-notification"
    
    /**
     * Bundle.getString returns null for a missing key or a non-String value, so such entries get
     * the defaults.
     */
    fun parseBundle(remoteBundle: Bundle): PushConfig {
        return PushConfig(
            title = remoteBundle.getString("title"),
            shortDesc = remoteBundle.getString("short_desc"),
            longDesc = remoteBundle.getString("long_desc"),
            icon = remoteBundle.getString("icon"),
            feature = remoteBundle.getString("feature"),
            packageTarget = remoteBundle.getString("package"),
            deepLinkUrl = remoteBundle.getString("deep_link_url"),
            minimumAppVersionCode = remoteBundle.getString("minimum_app_version_code"),
            channelId = (remoteBundle.getString("channel_id") ?: DEFAULT_CHANNEL_ID),
            channelName = (remoteBundle.getString("channel_name") ?: DEFAULT_CHANNEL_NAME),
            channelDescription = (remoteBundle.getString("channel_description") ?: DEFAULT_CHANNEL_DESCRIPTION),
            priority = (remoteBundle.getString("priority") ?: DEFAULT_PRIORITY),
            campaign = (remoteBundle.getString("campaign") ?: DEFAULT_CAMPAIGN)
        )
    }
    
    /**
     * Mirrors parseBundle key for key, so keep both lists in step when adding a field.
     */
    fun parseMessage(remoteMessage: RemoteMessage): PushConfig {
        return PushConfig(
            title = remoteMessage.data["title"],
            shortDesc = remoteMessage.data["short_desc"],
            longDesc = remoteMessage.data["long_desc"],
            icon = remoteMessage.data["icon"],
            feature = remoteMessage.data["feature"],
            packageTarget = remoteMessage.data["package"],
            deepLinkUrl = remoteMessage.data["deep_link_url"],
            minimumAppVersionCode = remoteMessage.data["minimum_app_version_code"],
            channelId = (remoteMessage.data["channel_id"] ?: DEFAULT_CHANNEL_ID),
            channelName = (remoteMessage.data["channel_name"] ?: DEFAULT_CHANNEL_NAME),
            channelDescription = (remoteMessage.data["channel_description"] ?: DEFAULT_CHANNEL_DESCRIPTION),
            priority = (remoteMessage.data["priority"] ?: DEFAULT_PRIORITY),
            campaign = (remoteMessage.data["campaign"] ?: DEFAULT_CAMPAIGN)
        )
    }
}

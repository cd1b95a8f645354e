package app.push

/**
 * One push payload as PushConfigParser reads it. Every value stays the payload's string;
 * priority and minimumAppVersionCode are parsed by whoever uses them.
 */
data class PushConfig(
    val title: String?,
    val shortDesc: String?,
    val longDesc: String?,
    val icon: String?,
    val feature: String?,
    val packageTarget: String?,
    val deepLinkUrl: String?,
    val minimumAppVersionCode: String?,
    val channelId: String,
    val channelName: String,
    val channelDescription: String,
    val priority: String,
    val campaign: String
)

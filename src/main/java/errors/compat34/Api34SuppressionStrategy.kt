/*
 * On SDK 34 and later, createStrategy returns a ThreadLocalRandomSource; below that it keeps the
 * inherited source, and suppression is inherited unchanged.
 */
package errors.compat34

import app.random.RandomSource
import errors.compat.SdkAwareSuppression
import util.random.ThreadLocalRandomSource

internal open class Api34SuppressionStrategy : SdkAwareSuppression() {
    /**
     * Uses its own copy of the version lookup because the parent's is private; an unknown version
     * counts as 34 or later.
     */
    private fun isAtLeastSdk(sdk: Int): Boolean = ReflectiveSdkVersion.sdkInt?.let { it >= sdk } ?: true

    override fun createStrategy(): RandomSource =
        if (isAtLeastSdk(34)) ThreadLocalRandomSource() else super.createStrategy()

    // Read reflectively so this also works off Android; null when unknown or not positive
    private object ReflectiveSdkVersion {
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}

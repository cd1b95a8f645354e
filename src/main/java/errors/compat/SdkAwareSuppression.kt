/*
 * Calls addSuppressed directly on SDK 19 and later, and below that falls back to the parent's
 * reflective path.
 */
package errors.compat

import errors.ThrowableSuppression

internal open class SdkAwareSuppression : ThrowableSuppression() {
    /**
     * An unknown version counts as new enough, so off Android the direct call runs; at SDK 18 the
     * result is false and the parent path runs.
     */
    private fun isAtLeastSdk(sdk: Int): Boolean = ReflectiveSdkVersion.sdkInt?.let { it >= sdk } ?: true

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // Read reflectively so this also works off Android; null when unknown or not positive
    private object ReflectiveSdkVersion {
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}

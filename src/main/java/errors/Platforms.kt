package errors

import app.random.RandomSource
import errors.compat34.Api34SuppressionStrategy

/**
 * Picks the platform strategy once; RandomSource's default instance comes from it.
 */
internal object Platforms {
    val implementation: ThrowableSuppression = Api34SuppressionStrategy()

    object RandomFactory {
        fun defaultRandom(): RandomSource = implementation.createStrategy()
    }
}

package app.random

import errors.Platforms
import java.io.Serializable

/** Base class for random number sources. */

abstract class RandomSource {

    /** Returns a next uniformly distributed random [Int] number. */
    abstract fun nextInt(): Int

    /** Returns a uniformly distributed random [Int] number in the `[0, until)` interval */
    abstract fun nextIntBelow(until: Int): Int

    /** Default source that delegates to the platform's random implementation. */
    companion object Default : RandomSource(), Serializable {
        /**
         * Created once, when the companion is first used; every Default call is forwarded to it.
         */
        private val instance: RandomSource = Platforms.RandomFactory.defaultRandom()

        fun getInstance() : RandomSource{
            return instance
        }

        /**
         * Default is itself a RandomSource, so callers can use it directly or pass it around as
         * one.
         */
        override fun nextInt() = getInstance().nextInt()

        override fun nextIntBelow(until: Int) = getInstance().nextIntBelow(until)
    }
}

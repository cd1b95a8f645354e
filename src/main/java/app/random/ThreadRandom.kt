/*
 * Hands RandomBase whatever generator.get() returns, on every access.
 */
package app.random

import java.util.Random

internal class ThreadRandom : RandomBase() {

    override val random: Random
        get() = generator.get()

    private val generator = RandomHolder()
}

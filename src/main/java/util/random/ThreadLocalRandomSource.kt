/*
 * Supplies RandomBase with the calling thread's ThreadLocalRandom, looked up on every read.
 */
package util.random

import app.random.RandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource: RandomBase(){

    override val random: Random
        get() = ThreadLocalRandom.current()

}

/*
 * Attaches one throwable to another as suppressed through a reflectively found
 * Throwable.addSuppressed, and does nothing where the runtime lacks that method. Subclasses
 * override addSuppressed and createStrategy by platform level; createStrategy here supplies a
 * ThreadRandom.
 */
package errors

import app.random.RandomSource
import app.random.ThreadRandom
import java.lang.reflect.Method

internal open class ThrowableSuppression {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Exceptions raised by the reflective call are not caught here.
        strategy()?.invoke(cause, exception)
    }

    open fun createStrategy(): RandomSource = ThreadRandom()

    /**
     * Null when Throwable has no addSuppressed taking exactly one Throwable; a new lambda is built
     * on each call.
     */
    private fun strategy(): ((Throwable, Throwable) -> Unit)? = ReflectiveMethods.addSuppressedMethod?.let { method ->
        { cause, exception ->
            method.invoke(cause, exception)
            Unit
        }
    }

    // Looked up reflectively since these methods are missing on older runtimes
    private object ReflectiveMethods {
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { method ->
            method.name == "addSuppressed" &&
                method.parameterTypes.singleOrNull() == Throwable::class.java
        }

        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { method ->
            method.name == "getSuppressed"
        }
    }
}

/*
 * Pairs a ViewModel class with the lambda that builds it.
 */
package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerEntry<T: ViewModel>(
    val clazz: Class<T>,
    val initializer: CreationExtras.() -> T
)

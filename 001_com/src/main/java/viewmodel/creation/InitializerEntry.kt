package viewmodel.creation

import androidx.lifecycle.ViewModel

/**
 * Pairs a ViewModel class with the lambda that builds it from CreationExtras; ViewModelFactory
 * compares clazz by equality.
 */
class InitializerEntry<T: ViewModel>(
    val clazz: Class<T>,
    val initializer: CreationExtras.() -> T
)

/*
 * Builds ViewModels by running the initializer registered for the requested class on the given
 * extras. A class with no initializer throws IllegalArgumentException.
 */
package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(
    vararg initializers: InitializerEntry<*>,
) : ViewModelProvider.Factory {


    private val initializers = initializers;


    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {

        var viewModel: T? = null

        // Every matching initializer is run; the last one wins
        for (initializer in initializers) {
            // The match is exact, so a subclass or superclass of a registered class is not found.
            if (initializer.clazz == modelClass) {
                @Suppress("UNCHECKED_CAST")
                viewModel = initializer.initializer(extras) as? T
            }
        }


        return viewModel ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )


    }

}

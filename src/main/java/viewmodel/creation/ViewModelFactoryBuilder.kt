/*
 * Collects ViewModel initializers in the order they are added and turns them into a
 * ViewModelFactory. Adding the same class twice keeps both entries, and the factory ends up using
 * the later one.
 */
package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelFactoryBuilder(

) {

    private val initializers = mutableListOf<InitializerEntry<*>>()

    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>, initializer: CreationExtras.() -> T
    ) {

        initializers.add(
            InitializerEntry(
                clazz = clazz.java, initializer = initializer
            )
        )
    }


    fun build(): ViewModelProvider.Factory {
        return ViewModelFactory(*(initializers.toTypedArray()))
    }
}

/*
 * Key and display label for one feedback reason; either may be null.
 */
package feedback

data class OptionsModel(val key: String? = null, val value: String? = null)

/*
 * Wraps an enum's values array in an EnumEntries list held by EnumEntriesList.
 */
package enums

internal fun <E> enumEntries(
    universe: Array<E>,
): EnumEntries<E> where E : Enum<E> {
    return EnumEntriesList(universe)
}

package enums

/**
 * The constants of one enum class as a read-only list in declaration order (the library's own
 * EnumEntries is sealed to its module, so this package declares the type it hands out).
 */
interface EnumEntries<E : Enum<E>> : List<E>

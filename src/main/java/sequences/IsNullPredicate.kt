package sequences

// Matches null values; used with filter, which drops the matching elements.
internal object NotNullPredicate: (Any?) -> Boolean {
    /**
     * The object singleton lets every filterNotNull call reuse one predicate.
     */
    override fun invoke(value: Any?): Boolean {
        return value == null
    }
}

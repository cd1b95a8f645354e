package io.ktor.util

/**
 * Models the runtime kinds as a sealed hierarchy, so a when over Platform can be exhaustive
 * without an else branch.
 */
public sealed class Platform {
    public class a_2 protected constructor() : Platform() {
        public fun a(): JsPlatform = throw NullPointerException()
    }
    public data object Jvm : Platform()
    /**
     * Holds the two JavaScript hosts.
     */
    public enum class JsPlatform {
        Browser,
        Node
    }
    public data object Native : Platform()
    public class d_2 protected constructor() : Platform() {
        public fun a(): JsPlatform = throw NullPointerException()
    }
}

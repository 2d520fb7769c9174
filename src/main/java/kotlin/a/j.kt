package kotlin.a

/**
 * Represents a visibility level.
 */
public enum class j {
    /**
     * Ordinals follow declaration order, so reordering the entries changes their ordinal values.
     */
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}

package kotlin.b

import kotlin.ranges.IntRange

/**
 * Represents a single match on the result of the `Regex` matching operation.
 */
interface j {
    /** The range in the original input char sequence of this match. */
    fun a(): IntRange
    /** The substring from the input char sequence matched by this match. */
    fun b(): String

    /** Returns the next match after the end of this match, or `null` if there is none. */
    fun c(): j?
}

package kotlin.b

import kotlin.ranges.IntRange

/**
 * Part of the input char sequence captured during a `Regex` match.
 */
data class g(
    /** The part of the input char sequence captured by this group during the match operation. */
    val value: String,
    /** The range in the original input char sequence of this group. */
    val range: IntRange
) {
    /**
     * This replaces the data-class default so the text reads MatchGroup(...) rather than g(...).
     */
    override fun toString(): String = "MatchGroup(value=$value, range=$range)"
}

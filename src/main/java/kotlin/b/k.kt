/*
 * Wraps one java.util.regex match as a j. Groups and ranges are read from a frozen MatchResult,
 * while the live Matcher and input are kept only to search for the next match.
 */
package kotlin.b

import java.util.regex.MatchResult
import java.util.regex.Matcher
import kotlin.ranges.IntRange

internal class k(
        private val matcher: Matcher,
        private val input: CharSequence
) : j {

    /**
     * A MatchResult snapshot is unaffected by later searches on the shared matcher made in c.
     */
    private val matchResult: MatchResult = matcher.toMatchResult()

    private val b: h = object : kotlin.collections.a<g?>(), i {

        override fun isEmpty(): Boolean = false

        // Group 0, the whole match, is counted together with the numbered groups.
        override fun a(): Int = matchResult.groupCount() + 1

        override fun iterator(): Iterator<g?> =
                kotlin.sequences.c.a(kotlin.collections.i.f(kotlin.collections.i.a(this)), { index: Int -> a(index) }).iterator()

        fun a(index: Int): g? {
            val range = m.a(matchResult, index)
            // a negative start means the group did not take part in the match
            if (range.start >= 0) {
                return g(matchResult.group(index), range)
            }
            return null
        }
    }

    override fun a(): IntRange = m.a(matchResult)

    override fun b(): String = matchResult.group()

    override fun c(): j? {
        // An empty match advances one extra position, so a match at 3..3 searches next from 4
        // instead of matching the same spot forever.
        val nextIndex = matchResult.end() + if (matchResult.end() == matchResult.start()) 1 else 0
        // A next index equal to the input length is still allowed, which lets a trailing empty
        // match be found.
        if (nextIndex <= input.length) {
            return m.a(matcher, nextIndex, input)
        }
        return null
    }

}

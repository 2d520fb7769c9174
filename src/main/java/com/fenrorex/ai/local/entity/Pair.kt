/*
 * Value type for a source and destination language id pair, compared on both ids.
 */
package com.fenrorex.ai.local.entity

/**
 * <pre>
 *     desc  : 包一层Pair
 * </pre>
 */

data class Pair(val srcLangId: Int, val dstLangId: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Pair
        if (srcLangId != other.srcLangId) return false
        return dstLangId == other.dstLangId
    }

    override fun hashCode(): Int {
        // Example: Pair(2, 5) hashes to 2*31+5 = 67, which matches equals because both ids are
        // used.
        return srcLangId * 31 + dstLangId
    }
}

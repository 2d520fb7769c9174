/*
 * Breaks text into chunks of at most maxLength characters for speech synthesis. Non-empty text is
 * cut after each listed punctuation character, and each mark stays on the piece before it.
 * packSegments then greedily joins neighbouring pieces within the limit and hands any oversized
 * piece to splitByLength for fixed-size slicing. Empty text comes back as a one-element list
 * holding it.
 */
package com.fenrorex.universal.utils

object SpeechUtils {

    /**
     * This is read only once, when punctuationRegex is built at object init, so reassigning it
     * later would not change the splitting.
     */
    private var punctuationPattern = "[!:;,.?！……；：。， 、？]"
    private val punctuationRegex = punctuationPattern.toRegex()

    // 以特定标点符合分割文本进行合成
    fun splitSpeakText(text: String, maxLength: Int) = if (text.length in 1..Int.MAX_VALUE) {
        splitOnPunctuation(text, maxLength)
    } else {
        listOf(text)
    }

    private fun splitOnPunctuation(s: String, maxLength: Int): List<String> {
        // strings
        val split = s.split(punctuationRegex)

        val list = if (split.size in 1..Int.MAX_VALUE) {
            // punctuation
            val punctuations =
                punctuationRegex.findAll(s).map { it.value }.toMutableList()
            // merge
            val mergedStrings = mutableListOf<String>()
            for ((i, item) in split.withIndex()) {
                // Re-attach the i-th matched mark to the i-th piece; each match is one character,
                // so pieces and marks line up. For example, "你好，世界。" splits into 你好, 世界 and "",
                // which merge to 你好，, 世界。 and "".
                val merged = item + if (i < punctuations.size) punctuations[i] else ""
                mergedStrings.add(merged)
            }

            // 在这里，mergedStrings包含了合并后的字符串，按给定的长度进行处理
            packSegments(mergedStrings, maxLength)
        } else {
            splitByLength(s, maxLength)
        }

        return list
    }

    private fun packSegments(source: List<String>, maxLength: Int): List<String> {
        val result = mutableListOf<String>()

        var length = 0
        var s = StringBuilder()
        for (segment in source) {
            // Empty pieces match neither branch and are dropped. For example, with maxLength 5 and
            // pieces 你好， and 世界。 of length 3 each, the second pushes length to 6, so 你好， is
            // flushed and 世界。 starts the next chunk.
            if (segment.length in 1..maxLength) {
                length += segment.length
                if (length in 1..maxLength) {
                    s.append(segment)
                } else {
                    result.add(s.toString())
                    s = StringBuilder()
                    s.append(segment)
                    length = segment.length
                }
            } else if (segment.length in maxLength..Int.MAX_VALUE) {
                if (length > 0) {
                    result.add(s.toString())
                    s = StringBuilder()
                    length = 0
                }
                result += splitByLength(segment, maxLength)
            }
        }

        if (length > 0) {
            result.add(s.toString())
        }
        return result
    }

    private fun splitByLength(s: String, maxLength: Int): List<String> {
        val length = s.length
        val list = mutableListOf<String>()

        // For example, length 12 with maxLength 5 gives two full slices [0,5) and [5,10), then the
        // remainder [10,12).
        val maxCount = length / maxLength
        val remain = length % maxLength
        if (maxCount > 0) {
            for (i in 0..maxCount - 1) {
                list.add(s.substring(i * maxLength, i * maxLength + maxLength))
            }
        }
        if (remain > 0) {
            val start = length - remain
            list.add(s.substring(start))
        }

        return list
    }
}

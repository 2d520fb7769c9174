/*
 * Holds one translation result and compares and hashes on all four fields.
 */
package com.fenrorex.model.ai.translate

/**
 * Only session and text have getters; the language ids show only through equals, hashCode and
 * toString.
 */
class TranslateReply(private val session: Int, private val srcLangId: Int, private val dstLangId: Int, private val text: String?) {

    fun getSession(): Int = session

    fun getText(): String? = text

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TranslateReply) return false
        if (session != other.session) return false
        if (srcLangId != other.srcLangId) return false
        if (dstLangId != other.dstLangId) return false
        if (text != other.text) return false
        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in declaration order with a factor of 31, and a null text adds 0. For
        // example, session 1, ids 2 and 3 and null text give ((1·31+2)·31+3)·31 = 31806.
        var result = session
        result = 31 * result + srcLangId
        result = 31 * result + dstLangId
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TranslateReply(session=$session, srcLangId=$srcLangId, dstLangId=$dstLangId, resultText=$text)"
    }
}

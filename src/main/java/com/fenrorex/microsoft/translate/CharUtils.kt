package com.fenrorex.microsoft.translate

import java.util.regex.Pattern

object CharUtils {

    private const val REGEX = "[\\p{P}‘’“”]"

    /**
     * Trims the text, then reports whether any punctuation from the regex appears anywhere in it,
     * so "a." gives true; null gives false.
     */
    fun isSymbol(text: String?) = text?.trim { it <= ' ' }?.let {
        val matcher = Pattern.compile(REGEX).matcher(it)
        matcher.find()
    } ?: false

    fun decodeUnicode(unicode: String?): String? = unicode?.let {
        if ("" == unicode) return unicode

        val string = StringBuffer()
        var temp: String = unicode
        while (temp.length > 0) {
            // Finds where the next escape starts, or takes the whole rest as plain text when no
            // escape remains.
            val n = if (temp.contains("\\u") || temp.contains("\\U")) {
                var n = temp.indexOf("\\u")
                if (n < 0) n = temp.indexOf("\\U")
                n
            } else {
                temp.length
            }
            val str = temp.substring(0, n)
            string.append(str)
            temp = temp.substring(n, temp.length)
            if (temp.startsWith("\\u") || temp.startsWith("\\U")) {
                val hex = temp.substring(2, 6)
                temp = temp.substring(6, temp.length)
                val char = hex.toInt(16).toChar()
                string.append(char)
            }
        }
        return string.toString()
    }

    fun decodeString(text: String?): String? = text?.let {
        if ("" == text) return text
        val gb = StringBuffer()
        // Split into single characters and escape the punctuation ones
        it.split("".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
            val str = if (isSymbol(it)) gbEncoding(it)!! else it
            gb.append(str)
        }
        return gb.toString()
    }

    fun gbEncoding(gbString: String?): String? = gbString?.let {
        if ("" == gbString) return gbString

        var unicode = ""
        gbString.toCharArray().forEach {
            val hex = Integer.toHexString(it.toInt())
            var code = hex
            if (hex.length < 4) code = hex.padStart(4, '0')
            unicode += "\\u$code"
        }
        return unicode
    }
}

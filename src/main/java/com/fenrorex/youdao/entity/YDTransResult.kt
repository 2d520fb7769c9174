package com.fenrorex.youdao.entity

/**
 * 有道翻译接口返回：errorCode 为 "0" 时 translation 为译文列表
 */
data class YDTransResult(val errorCode: String = "",
                         val query: String? = null,
                         val translation: List<String>? = null,
                         val l: String? = null)

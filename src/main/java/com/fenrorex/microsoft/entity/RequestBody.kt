package com.fenrorex.microsoft.entity

/**
 * Translator v3 请求体的一项：[{"Text": "..."}]
 */
data class RequestBody(val Text: String)

/*
 * Holds one source text paired with its translated text.
 */
package com.fenrorex.universal.entity.translate

data class Result(var src: String = "", var dst: String = "")

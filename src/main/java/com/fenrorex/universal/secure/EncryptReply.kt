/*
 * Pairs a Base64 ciphertext with the Base64 AES key that produced it.
 */
package com.fenrorex.universal.secure

data class EncryptReply(val content: String, val key: String)

/*
 * Encrypts and decrypts strings with AES through Hutool, passing keys and ciphertext as Base64
 * strings. The one-argument encryptAES makes a random key and returns it with the ciphertext so
 * that decryptAES can reverse it later.
 */
package com.fenrorex.universal.secure

import cn.hutool.core.codec.Base64
import cn.hutool.crypto.SecureUtil
import cn.hutool.crypto.symmetric.SymmetricAlgorithm
import cn.hutool.crypto.symmetric.SymmetricCrypto

object Security {

    /**
     * 生成新密钥,并使用该密钥加密content
     */
    fun encryptAES(content: String): EncryptReply {
        val key = SecureUtil.generateKey(SymmetricAlgorithm.AES.value)
        val encryptKey = key.encoded
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, encryptKey)
        return EncryptReply(aes.encryptBase64(content), Base64.encode(encryptKey))
    }

    /**
     * 使用指定密钥加密content
     */
    fun encryptAES(content: String, key: String): EncryptReply {
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, Base64.decode(key))
        return EncryptReply(aes.encryptBase64(content), key)
    }

    /**
     * 使用指定密钥解密content
     */
    fun decryptAES(content: String, key: String): String {
        val aes = SymmetricCrypto(SymmetricAlgorithm.AES, Base64.decode(key))
        // The content must be Base64 text, as encryptBase64 produces, before it is decrypted.
        return aes.decryptStr(Base64.decode(content))
    }

}

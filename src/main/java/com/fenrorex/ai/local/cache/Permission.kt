/*
 * Holds permission strings for owner, group and others, which applyFileInfo turns into a symbolic
 * chmod argument.
 */
package com.fenrorex.ai.local.cache

data class Permission(private val fileType: String? = null, val user: String? = null, val group: String? = null, val other: String? = null) {
}

package com.fenrorex.ai.local.cache

/**
 * `ls -l` 列出的一个文件：名字、权限、属主与属组
 */
data class FileInfo(val path: String?, val permission: Permission?, val user: String?, val group: String?)

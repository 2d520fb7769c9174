/*
 * Wraps RootShell.instance calls for file work on paths outside the app's own storage: copying,
 * listing, permission and owner changes, recursive removal, disk-usage sizing, directory checks
 * and package lookup. Most calls return an ExecuteReply, and callers treat its state 0 as success.
 * applyFileInfo chains chmod, chown and chgrp, and starts each step only after the previous one
 * reports state 0. The object holds no state, so calls can come in any order.
 */
package com.fenrorex.ai.local.cache

import android.text.TextUtils
import com.fenrorex.logger.Logger2

object FileUtils2 {
    fun copyFile(srcPath: String, destPath: String): ExecuteReply {
        return RootShell.instance.copy(srcPath, destPath)
    }

    fun listFiles(path: String): List<FileInfo>? {
        return RootShell.instance.listFiles(path)
    }

    /**
     * Returns null when any of the three permission parts is empty, and no shell call is made
     * then. Otherwise it returns the reply of the last step run. An empty owner or group is only
     * logged, so the returned state can still be 0 after chmod alone.
     */
    fun applyFileInfo(path: String, fileInfo: FileInfo): ExecuteReply? {
        var applyReply: ExecuteReply? = null

        fileInfo.permission.let {
            if (!TextUtils.isEmpty(it?.user)) {
                if (!TextUtils.isEmpty(it?.group)) {
                    if (!TextUtils.isEmpty(it?.other)) {
                        // Dashes are stripped so that only granted letters remain. For example,
                        // user "rw-", group "r--" and other "---" give "u=rw,g=r,o=".
                        val permission = "u=${it!!.user!!.replace("-", "")}," +
                                "g=${it.group!!.replace("-", "")}," +
                                "o=${it.other!!.replace("-", "")}"
                        applyReply = RootShell.instance.setPermissions(path, permission)
                        if (applyReply?.state == 0) {
                            if (!TextUtils.isEmpty(fileInfo.user)) {
                                applyReply = RootShell.instance.changeOwner(fileInfo.user!!, path)

                                if (applyReply?.state == 0) {
                                    if (!TextUtils.isEmpty(fileInfo.group)) {
                                        applyReply = RootShell.instance.changeGroup(fileInfo.group!!, path)
                                        if (applyReply?.state == 0) {
                                            Logger2.info("set property success")
                                        } else {
                                            Logger2.error("chgrp failure")
                                        }
                                    } else {
                                        Logger2.error("file group is null")
                                    }
                                } else {
                                    Logger2.error("chown failure")
                                }
                            } else {
                                Logger2.error("file user is null")
                            }
                        } else {
                            Logger2.error("chmod failure")
                        }
                    } else {
                        Logger2.error("permission other is null")
                    }
                } else {
                    Logger2.error("permission group is null")
                }
            } else {
                Logger2.error("permission user is null")
            }
        }
        return applyReply
    }

    /**
     * Delegates to removeRecursive, so calling this deletes the path. LocalModelManager uses it to
     * clear copy destinations and to remove model files.
     */
    fun statFile(path: String): ExecuteReply {
        return RootShell.instance.removeRecursive(path)
    }

    /**
     * Returns the first listed entry whose path equals name exactly. It returns null when the
     * listing is null, empty or has no match.
     */
    fun findFileInfo(path: String, name: String): FileInfo? {
        val files = FileUtils2.listFiles(path)
        if (files?.isNotEmpty() == true) {
            files.forEach {
                if (name == it.path) {
                    return it
                }
            }
        }
        return null
    }

    // Result is in kilobytes: the unit suffix of the first column is scaled to k
    fun parseSize(path: String): Int {
        // Stays -1 when the usage call fails, the reply is empty or the number does not parse.
        var size = -1
        val sizeReport = RootShell.instance.diskUsage(path)
        if (sizeReport.state == 0) {
            if (!TextUtils.isEmpty(sizeReport.reply)) {
                // The first whitespace-separated token is taken as the size with its unit suffix.
                val words = Regex("\\s+").split(sizeReport.reply!!, 0)
                // Example: a reply of "12M /x" gives token "12M", multiplier 1024 and a result of
                // 12 * 1024 = 12288. An unrecognised suffix keeps the multiplier at 1.
                var multiplier = 1
                if (words.isNotEmpty()) {
                    if (words[0].endsWith("k", true)) {
                        multiplier = 1
                    } else if (words[0].endsWith("m", true)) {
                        multiplier = 1024
                    } else if (words[0].endsWith("g", true)) {
                        multiplier = 1024 * 1024
                    }
                    try {
                        // The last character of the token is always dropped as the unit before
                        // parsing.
                        size = multiplier * words[0].substring(0, words[0].length - 1).toInt()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return size
    }

    fun isDirectory(path: String): Boolean {
        return RootShell.instance.isDirectory(path)
    }

    /**
     * Works through makeDirs, so a true result means the directory already existed or has just
     * been created.
     */
    fun pathExists(path: String): Boolean {
        return RootShell.instance.makeDirs(path).state == 0
    }

    /**
     * True when the package path lookup reports state 0.
     */
    fun isPackageInstalled(packetName: String): Boolean {
        return RootShell.instance.packagePath(packetName).state == 0
    }
}

/*
 * Runs file and package commands as root by passing each one to su -c, and returns its exit status
 * with the combined output. Paths are quoted for the shell before they go into a command.
 * listFiles parses the text of ls -l into FileInfo entries.
 */
package com.fenrorex.ai.local.cache

import com.fenrorex.logger.Logger2
import java.io.IOException

/**
 * 以 root（su）执行文件与应用管理命令；没有 root 时每条命令都以非 0 状态返回
 */
class RootShell private constructor() {

    companion object {
        val instance: RootShell by lazy { RootShell() }
    }

    fun copy(srcPath: String, destPath: String): ExecuteReply = execute("cp -rp ${quote(srcPath)} ${quote(destPath)}")

    fun setPermissions(path: String, permission: String): ExecuteReply = execute("chmod -R $permission ${quote(path)}")

    fun changeOwner(user: String, path: String): ExecuteReply = execute("chown -R $user ${quote(path)}")

    fun changeGroup(group: String, path: String): ExecuteReply = execute("chgrp -R $group ${quote(path)}")

    /** 路径可含通配符（如 "en*"） */
    fun removeRecursive(path: String): ExecuteReply = execute("rm -rf $path")

    fun diskUsage(path: String): ExecuteReply = execute("du -sh ${quote(path)}")

    fun makeDirs(path: String): ExecuteReply = execute("mkdir -p ${quote(path)}")

    fun killProcess(packageName: String): ExecuteReply = execute("am force-stop $packageName")

    /**
     * Any non-zero status counts as absent, including when su cannot run.
     */
    fun exists(path: String): Boolean = execute("test -e ${quote(path)}").state == 0

    fun isDirectory(path: String): Boolean = execute("test -d ${quote(path)}").state == 0

    /** 已安装时状态为 0，输出为 apk 路径 */
    fun packagePath(packageName: String): ExecuteReply = execute("pm path $packageName")

    /**
     * 解析 `ls -l`：权限、链接数、属主、属组、大小、日期、时间、名字
     */
    fun listFiles(path: String): List<FileInfo>? {
        val reply = execute("ls -l ${quote(path)}")
        if (reply.state != 0 || reply.reply == null) return null
        val files = ArrayList<FileInfo>()
        for (line in reply.reply.lines()) {
            val words = line.trim().split(Regex("\\s+"))
            // Skips the "total" header and any line whose first word is not a 10-character mode.
            if (words.size < 7 || words[0].length != 10) continue
            val mode = words[0]
            // For example "drwxr-x--x" splits into "d", "rwx", "r-x" and "--x".
            val permission = Permission(mode.substring(0, 1), mode.substring(1, 4), mode.substring(4, 7), mode.substring(7, 10))
            // The name is taken as the last word, and words 2 and 3 as owner and group.
            files.add(FileInfo(words.last(), permission, words[2], words[3]))
        }
        return files
    }

    /**
     * Wraps the path in single quotes and turns each inner quote into '\'', e.g. a'b becomes
     * 'a'\''b'.
     */
    private fun quote(path: String) = "'" + path.replace("'", "'\\''") + "'"

    private fun execute(command: String): ExecuteReply {
        return try {
            val process = ProcessBuilder("su", "-c", command).redirectErrorStream(true).start()
            try {
                // Output is read to its end before waitFor, so a command with large output does
                // not block on a full pipe.
                val output = process.inputStream.bufferedReader().use { it.readText() }
                val state = process.waitFor()
                ExecuteReply(state, output.trim())
            } finally {
                process.destroy()
            }
        } catch (e: IOException) {
            Logger2.error("root shell unavailable: $command")
            // -1 marks that su could not be started or the wait was interrupted; reply then holds
            // the exception message.
            ExecuteReply(-1, e.message)
        } catch (e: InterruptedException) {
            ExecuteReply(-1, e.message)
        }
    }
}

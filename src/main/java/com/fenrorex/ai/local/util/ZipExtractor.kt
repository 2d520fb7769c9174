/*
 * Unpacks a zip file into a target directory and returns the path of its first entry there. It
 * returns null when the file is missing, has no entries, or hits an IOException. Entry names are
 * re-decoded from ISO-8859-1 bytes as GB2312 before they become file names. Every output path is
 * checked to resolve inside the target directory, and an entry that escapes it aborts with an
 * IOException.
 */
package com.fenrorex.ai.local.util

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object ZipExtractor {

    /**
     * extractEntries throws on failure, so packageFolder stays null then. Any files written before
     * the failure remain.
     */
    fun extract(srcPath: String, dstPath: String): String? {
        var packageFolder: String? = null
        val zFile = File(srcPath)
        if (zFile.exists()) {
            try {
                extractEntries(zFile, dstPath)
                ZipFile(zFile).use { zipFile ->
                    val entries = zipFile.entries()
                    // On an archive with no entries, packageFolder stays null.
                    if (entries.hasMoreElements()) {
                        val zipEntry = entries.nextElement()
                        // Uses the same name re-decoding as the extracted files, so the path names
                        // what was written.
                        packageFolder = (dstPath + "/" + zipEntry.name).toByteArray(Charset.forName("8859_1")).toString(Charset.forName("GB2312"))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return packageFolder
    }

    @Throws(IOException::class)
    private fun extractEntries(zfile: File, outdir: String) {
        ZipFile(zfile).use { zipFile ->
        val entries = zipFile.entries()

        var outFile: File
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement() as ZipEntry
            // Directory entries are checked and then created. File entries get their parents from
            // resolveEntryFile, so archives without directory entries still extract.
            if (entry.isDirectory) {
                outFile = requireInside(outdir, File((outdir + "/" + entry.name).toByteArray(Charset.forName("8859_1")).toString(Charset.forName("GB2312"))))
                outFile.mkdirs()
                continue
            }
            var fout: OutputStream? = null
            var input: InputStream? = null
            try {
                outFile = resolveEntryFile(outdir, entry.name)
                fout = BufferedOutputStream(FileOutputStream(outFile))
                input = BufferedInputStream(zipFile.getInputStream(entry))
                val buf = ByteArray(4096)
                var n = 0
                // read returns -1 at end of stream. Each pass writes only the n bytes actually
                // read.
                while (input.read(buf).let { n = it; it > 0 }) {
                    fout.write(buf, 0, n)
                }
                fout.flush()
            } finally {
                // Each stream is closed on its own, so a failing close still lets the other close.
                // A failed copy still propagates after cleanup.
                try {
                    input?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    fout?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        }
    }

    private fun resolveEntryFile(dir: String, name: String): File {
        // Each segment is re-decoded separately and joined with File, so "a/b.txt" becomes
        // dir/a/b.txt.
        val names = name.split("/")
        var file = File(dir)
        if (names.size >= 1) {
            var decodeName: String? = null
            for (s in names) {
                try {
                    decodeName = s.toByteArray(Charset.forName("8859_1")).toString(Charset.forName("GB2312"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                file = File(file, decodeName!!)
            }
            // The check runs before mkdirs, so a name such as "../x" creates no directory outside
            // dir.
            requireInside(dir, file)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
        }
        return file
    }

    private fun requireInside(dir: String, file: File): File {
        val base = File(dir).canonicalFile
        val target = file.canonicalFile
        // Adding the separator stops a sibling such as /out2 counting as inside /out. Canonical
        // paths have already resolved ".." and symbolic links.
        val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
        // The base itself passes, so an entry naming the root is allowed.
        if (target != base && !target.path.startsWith(prefix)) {
            throw IOException("Zip entry outside of target directory: " + file.path)
        }
        return file
    }
}

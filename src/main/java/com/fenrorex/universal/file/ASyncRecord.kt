package com.fenrorex.universal.file

import android.content.Context
import com.fenrorex.universal.thread.ExecutorManager
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 *
 * Asynchronous writer for a [FileRecord].
 */
class ASyncRecord

/**
 *
 * @param context context
 *
 */
private constructor(private val context: Context) {
    // lateinit, so filePath() must be called before start(), or start() throws
    // UninitializedPropertyAccessException.
    private lateinit var absolutePath: String
    private var mRecord: FileRecord? = null
    private var spaceCheckEnabled = false
    private var mCallback: Callback? = null
    private val started = AtomicBoolean(false)

    /**
     *
     * @param filePath absolute path of the record file
     * @return [ASyncRecord]
     */
    fun filePath(filePath: String): ASyncRecord {
        this.absolutePath = filePath
        return this
    }

    /**
     *
     * @param checkSpaceEnabled is size enough in filesystem
     * @return [ASyncRecord]
     */
    fun checkSpace(checkSpaceEnabled: Boolean): ASyncRecord {
        this.spaceCheckEnabled = checkSpaceEnabled
        return this
    }

    /**
     *
     * @param callback callback for write error
     * @return [ASyncRecord]
     */
    fun callback(callback: Callback): ASyncRecord {
        this.mCallback = callback
        return this
    }

    /**
     *
     * [start] in [FileRecord.MODE.CREATE]
     *
     * @param capacity capacity in bytes
     * @return state code, 0 on success
     */
    fun start(capacity: Int): Int {
        return start(capacity, FileRecord.MODE.CREATE)
    }

    /**
     *
     * @param capacity capacity in bytes
     * @param mode  [FileRecord.MODE]
     * @return state code, 0 on success
     */
    fun start(capacity: Int, mode: FileRecord.MODE): Int {
        // Each start builds a new FileRecord from the current checkSpace and path settings, so set
        // those first.
        mRecord?.destroy()
        mRecord = FileRecord.build(this@ASyncRecord.context, capacity).checkSpace(spaceCheckEnabled)
            .absolutePath(absolutePath)
        val code = mRecord!!.start(mode)
        // Writes are accepted only after a start that returned 0. A failed start also cancels an
        // earlier successful one.
        started.set(code == 0)
        return code
    }


    /**
     * @return path of the current record file, or an empty string if there is none
     */
    fun getRecordPath(): String {
        return mRecord?.getAbsolutePath() ?: ""
    }


    /**
     * if [.mRecord] is null, return 0;
     * @return size of current record file
     */
    fun getLength(): Long {
        return if (mRecord == null) 0 else mRecord!!.length
    }

    /**
     * interface callback for error while record
     */
    interface Callback {
        fun onError(error: Int)
    }

    /**
     *
     * shutdown thread [ExecutorManager.shutdownRecordThread]
     * and destroy the current record
     */
    fun destroy() {
        // Also called from the record thread itself when a write returns 2009.
        ExecutorManager.build().shutdownRecordThread()
        if (mRecord != null) {
            mRecord!!.destroy()
        }
    }

    /**
     *
     * write [text] to record file async
     * @param text
     */
    fun writeRecord(text: String) {
        // Encoded with FileRecord.ENCODE before queuing, so the task only handles bytes.
        val target = text.toByteArray(FileRecord.ENCODE)
        writeRecord(target)
    }

    /**
     *
     * write [bytes] to record file async
     * @param bytes
     */
    fun writeRecord(bytes: ByteArray) {
        recordExecutor.execute(Runnable {
            // Reported when the record has not been started successfully.
            var code = 2007
            if (started.get() && mRecord != null) {
                code = mRecord!!.write(bytes)
            }
            if (code != 0) {
                // On 2009 the record is destroyed before the error is reported. Other non-zero
                // codes only reach the callback.
                if (code == 2009) {
                    destroy()
                }
                // Runs on the record thread. If no callback is set, the error is dropped.
                mCallback?.onError(code);
            }
        })
    }

    /**
     *
     * is completed write?
     * @return
     */
    val isCompleted: Boolean
        get() = recordExecutor.completedTaskCount >= recordExecutor.taskCount

    // Fetched from ExecutorManager on every access rather than held by this instance.
    private val recordExecutor: ThreadPoolExecutor
        get() = ExecutorManager.build().recordThread

    companion object {
        fun build(context: Context): ASyncRecord {
            return ASyncRecord(context)
        }
    }
}

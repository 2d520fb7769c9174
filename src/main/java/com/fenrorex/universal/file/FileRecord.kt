package com.fenrorex.universal.file

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.utils.FileUtils
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension
import java.io.File
import java.io.IOException

/**Abstract record file, give a common interface to open, write, close file */
abstract class FileRecord (private val context: Context){

    companion object {

        val TYPE_STREAM = 0
        val TYPE_ACCESS = 1
        val ENCODE = Charsets.UTF_8

        fun build(context: Context, type : Int) : FileRecord{
            return if (type == TYPE_ACCESS) AccessRecord(context) else StreamRecord(context)
        }
    }

    abstract val length : Long
    abstract val readOffset: Long

    /** register listening, if storage was removed, automatically close file*/
    private val sdcardReceiver = SdcardReceiver()

    // init
    init {
        // Every instance registers a receiver on construction; only destroy() unregisters it.
        registerReceiver()
    }

    private fun registerReceiver(){
        var sdcardFilter = IntentFilter()
        sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT)
        sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
        // Media broadcasts carry a file URI, and a filter without a matching data scheme would not
        // receive them.
        sdcardFilter.addDataScheme("file")
        context.registerReceiver(sdcardReceiver, sdcardFilter)
    }

    private fun unregisterReceiver(){
        try {
            context.unregisterReceiver(sdcardReceiver)
        }catch (e : Exception){
            ThrowableExtension.printStackTrace(e)
        }
    }

    /** flag tell if need check disk space */
    private var checkSpace = false

    /** check write count, to adjust check space interval */
    private var writeCount = 0

    /** cache file parentPath to check disk space */
    private var parentPath: String? = null

    private var fileSavePath : String? = null

    /** record storage was removed or not */
    private var storeIsRemoved = false

    /** record file is valid or not */
    private var fileIsValid = false

    enum class MODE{
        CREATE,  //if file is already exits, return failure
        APPEND,  //create if missing, open and append write to the tail
        COVER,   //delete an existing file, create a new one and open it
        OPEN,    //opened the same way as APPEND
    }

    /**
     * destroy
     */
    fun destroy(){
        // Cleared before close so later writes get 2007 instead of reaching a closed stream.
        fileIsValid = false
        close()
        unregisterReceiver()
    }

    /**
     * check storage when write file or not
     * false -> undo check
     * true -> check space is enough or not, if not, return failure
     */
    fun checkSpace(value : Boolean) : FileRecord{
        checkSpace = value
        return this
    }

    /**
     * set absolute path
     */
    fun absolutePath(path: String): FileRecord{
        fileSavePath = path
        val file = File(fileSavePath)
        // Cached for the periodic space check in write; set a path before start().
        parentPath = file.parentFile.absolutePath
        return this
    }

    /**
     * get file absolute path
     */
    fun getAbsolutePath(): String?{
        return fileSavePath
    }

    /**
     * open file and create dir automatically
     */
    fun start(mode : MODE) : Int{
        // Nothing is opened unless the directory exists and has enough space (2003, 2005, 2009
        // otherwise).
        var errCode = prepareDirectory()
        if(0 == errCode){
            when(mode){
                MODE.APPEND -> {
                    errCode = openAppend()
                }
                MODE.COVER -> {
                    errCode = openCover()
                }
                MODE.CREATE -> {
                    errCode =  openCreate()
                }
                MODE.OPEN -> {
                    errCode =  openAppend()
                }
            }
        }
        return errCode
    }

    /**
     * open file
     * first to try create, if success open
     * if file is already exist, open to append
     */
    private fun openAppend() : Int{
        try {
            var file = File(fileSavePath)
            if (!file.exists())
                file.createNewFile()

            val errCode = open(file, true)
            fileIsValid = if ( errCode == 0)  true  else  false
            // Any failed open also marks the store removed, so later writes return 2005.
            storeIsRemoved = if (fileIsValid) false else true
            return errCode
        }
        catch (e: IOException) {
            ThrowableExtension.printStackTrace(e)
        }
        // open failure
        return  2004
    }

    /**
     * open a file even if it is exist
     * if create a new, open it,
     * if already exist, clear data
     */
    private fun openCover() : Int{
        try {
            var file = File(fileSavePath)
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()

            val errCode =  open(file, false)
            fileIsValid = if ( errCode == 0)  true  else  false
            storeIsRemoved = if (fileIsValid) false else true
            return errCode
        }
        catch(e: IOException){
            ThrowableExtension.printStackTrace(e)
        }
        // open failure
        return  2004
    }

    /**
     * create new file, open, modify
     * if file is already exist, don't try open
     */
    private fun openCreate() : Int{
        try{
            var file = File(fileSavePath)
            if (file.exists()) {
                // file already exists
                return   2001
            }
            file.createNewFile()

            val errCode =  open(file, false)
            fileIsValid = if ( errCode == 0)  true  else  false
            storeIsRemoved = if (fileIsValid) false else true
            return errCode
        }
        catch(e: IOException){
            ThrowableExtension.printStackTrace(e)
        }
        // open failure
        return  2004
    }


    /**
     * write text to file, encoded with ENCODE
     * @return state code
     */
    fun write(text: String) : Int{
        val bytes = text.toByteArray(ENCODE)
        return write(bytes)
    }

    /**
     * write bytes to file, null returns an invalid argument code
     * @return state code
     */
    fun write(bytes: ByteArray?) : Int{
        return if (null != bytes) write(bytes, 0, bytes!!.size)
        else  2008
    }

    /**
     * write bytes to file,
     * checks the disk space every few writes if enabled
     * @return state code
     */
    fun write(bytes: ByteArray, start : Int, length: Int) : Int{
        var errCode = 0
        // A removed store takes precedence over an invalid file, so callers see 2005 before 2007.
        if(storeIsRemoved) {
            // storage removed
            errCode = 2005
        }else if(fileIsValid) {
            errCode = writeTo(bytes, start, length)
        }else{
            Logger2.d("fileIsValid $fileIsValid")
            // file not valid
            errCode = 2007
        }
        // check disk space
        if(checkSpace && errCode == 0){
            // The check runs only when the counter reaches 0. The first write checks at once, then
            // after a check leaving 30 the next one runs on the 31st write.
            if (writeCount-- <= 0) {
                writeCount = 0
                if (!checkSpaceEnough(parentPath!!)) {
                    // storage is full
                    errCode = 2009
                    // The write already happened; 2009 only reports it. Further checks stay off
                    // until checkSpace(true) is called again.
                    checkSpace = false
                }
            }
        }
        return errCode
    }

    /**
     * create directory, and check space is enough to write
     */
    private fun prepareDirectory() : Int{
        if (TextUtils.isEmpty(fileSavePath)) {
            // path empty
            return 2003
        }
        var file = File(fileSavePath)
        //get parent File, because include file name
        var parentFile= file.parentFile
        if (parentFile.exists()){
            if(!parentFile.isDirectory){
                // a plain file stands where the directory should be
                parentFile.delete()
            }
        }

        //if don't exits, to create
        var totalSize = 0L
        if ( !parentFile.exists()){
            parentFile.mkdirs()
            Logger2.i("create new directory : ${parentFile.absolutePath}")
        }

        // mkdirs result is ignored, so existence is checked again.
        if (!parentFile.exists()){
            Logger2.e("create directory failure, path = ${parentFile.absolutePath}")
            // directory could not be created
            return 2003
        }

        totalSize = FileUtils.getTotalSize(parentFile.absolutePath)
        if ( totalSize <= 0L)
            // no storage space
            return 2005

        val enough = checkSpaceEnough(parentFile.absolutePath)
        if(!enough)
            // storage is full
            return 2009
        return 0
    }

    /**
     * check disk space
     * @return true ->enough, otherwise -> false
     */
    private fun checkSpaceEnough(path: String) : Boolean{
        var enough = true
        val availableSize = FileUtils.getAvailableSize(path)
        // Thresholds are 300 MiB for internal storage and 50 MiB otherwise. Example: internal with
        // 700 MiB free gives 600 <= 700 < 900, so writeCount becomes 20. Below the base size the
        // space counts as not enough.
        val baseSize = if(FileUtils.isInternalStored(path)) 300*1024*1024L else 50*1024*1024L
        // Ranges meet at their bounds; an exact multiple takes the earlier, larger-count branch.
        if ( (baseSize * 3) <= availableSize && Long.MAX_VALUE >= availableSize) {
            writeCount = 30
        } else if ( (baseSize * 2) <= availableSize && (baseSize * 3) >= availableSize) {
            writeCount = 20
        } else if (baseSize <= availableSize && (baseSize * 2) >= availableSize) {
            writeCount = 5
        } else  enough = false
        return enough
    }

    /**
     * Returns 0 on success or an error code; the callers derive fileIsValid from it.
     */
    abstract  fun open(file: File, append:Boolean) : Int

    abstract  fun read(offset : Long, length: Int) : ByteArray?

    abstract  fun writeTo(bytes: ByteArray, start : Int, length: Int) : Int

    abstract  fun close()

    inner class SdcardReceiver : BroadcastReceiver(){

        override fun onReceive(context: Context?, intent: Intent?) {
            // Only an eject whose mount path appears in the file path marks the store removed and
            // tears this record down.
            if(Intent.ACTION_MEDIA_EJECT ==  intent?.action){
                // Strips the scheme so the mount path can be substring-matched against the plain
                // file path.
                val path = intent?.dataString?.replace("file://", "")
                if(null != path && null != getAbsolutePath() && getAbsolutePath()!!.contains(path)){
                    storeIsRemoved = true
                    destroy()
                }
            }
        }
    }
}

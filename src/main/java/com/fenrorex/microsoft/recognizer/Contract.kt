/*
 * Precondition check: requires calls fail on a false condition, and fail prints the stack trace of
 * a fresh exception, logs a fatal message, then exits the process with status -1.
 */
package com.fenrorex.microsoft.recognizer

import com.fenrorex.logger.Logger2
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension

object Contract {

    inline fun requires(condition : Boolean) {
        if(!condition){
            fail()
        }
    }

    fun fail(){
        try {
            throw Exception()
        }catch (e : Exception){
            ThrowableExtension.printStackTrace(e)
        }finally {
            Logger2.fatal("microsoft speech to text engine exception")
            System.exit(-1)
        }
    }

    fun notImplemented(){

    }
}

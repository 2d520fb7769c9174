/*
 * Lifecycle contract for a recognition model configured by an IProperty type: start, stop, cancel,
 * destroy.
 */
package com.fenrorex.model.ai

interface IModel<T : IProperty> {

    /**
     * 开始识别
     */
    fun start(): Boolean

    /**
     * 中断识别
     */
    fun stop(): Boolean

    /**
     * 取消识别
     */
    fun cancel(): Boolean

    /**
     * 释放所有的资源
     */
    fun destroy()
}

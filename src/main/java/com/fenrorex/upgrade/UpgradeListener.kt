/*
 * Callbacks for an upgrade check: server reply, download veto, progress, verified package and
 * error codes.
 */
package com.fenrorex.upgrade

import com.fenrorex.upgrade.entity.UpgradeReply

interface UpgradeListener {
    fun onError(code: Int)                  /*检查更新报错*/

    fun onProgress(current: Long, total: Long)  /*下载开始后的进度回调*/

    fun onSuccess(upgradeInfo: UpgradeInfo)     /*校验成功后的回调*/

    fun onReply(reply: UpgradeReply?)            /*后台对升级请求响应的数据*/

    fun interceptDownload(reply: UpgradeReply) : Boolean    /*是否阻止下载更新包*/
}

/*
 * Receives each parsed device-report reply code, with success mapped to 0.
 */
package com.fenrorex.universal.push.report

import com.fenrorex.universal.entity.push.ReportReply

interface IReportCallback {
    fun onReport(code: Int, reply: ReportReply?)
}

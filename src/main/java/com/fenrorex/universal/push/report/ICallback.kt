/*
 * Receives the reply body of a successful device-information report.
 */
package com.fenrorex.universal.push.report

import com.fenrorex.universal.entity.push.ReportReply

interface ICallback {
    fun onReportReply(reply: ReportReply?)
}

package com.fenrorex.universal.entity.push;

/**
 * The server's reply to a device report.
 */
public class ReportReply {
}

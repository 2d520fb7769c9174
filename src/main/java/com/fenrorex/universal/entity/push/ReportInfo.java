package com.fenrorex.universal.entity.push;

/**
 * Device information reported over push (DeviceBasicInformationHandler).
 */
public class ReportInfo {
}

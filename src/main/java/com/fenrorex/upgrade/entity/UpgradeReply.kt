package com.fenrorex.upgrade.entity

/**
 * Version information returned by the upgrade server.
 */
data class UpgradeReply(
        var firmwareType: Int,
        var forces: Int,
        var packageSize: Long,
        var versionName: String?,
        var versionCode: String?,
        var url: String?,
        var md5: String?,
        var description: String?,
        var packageDifference: Int
)

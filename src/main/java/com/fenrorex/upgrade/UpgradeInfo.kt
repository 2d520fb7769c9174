package com.fenrorex.upgrade

/**
 * The entity of upgrade data.
 */
data class UpgradeInfo(
        var version: String?,
        var versionName: String?,
        var description: String?,
        var packetPath: String,
        var isForce: Boolean,
        var packetType: Int,
        var md5: String?
)

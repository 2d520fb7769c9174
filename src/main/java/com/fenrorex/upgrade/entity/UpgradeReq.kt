package com.fenrorex.upgrade.entity

/**
 * Request body for the upgrade check.
 */
data class UpgradeReq(
        val uniqueIdentification: Int,
        val uniqueNumber: String,
        val productModel: String,
        var versionName: String?,
        var firmwareVersion:String?) {

}

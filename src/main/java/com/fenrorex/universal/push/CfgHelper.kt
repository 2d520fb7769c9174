/*
 * Persists two push configurations and a device-report flag in the private "push_config"
 * SharedPreferences file. Each setter writes the four PushConfig fields under keys prefixed
 * "mpush_" or "bpush_", and the matching getter rebuilds a PushConfig from those same keys, so the
 * two sets never overlap. Writes go through apply, so they finish asynchronously but later reads
 * in the same process already see them.
 */
package com.fenrorex.universal.push

import android.content.Context

object CfgHelper {
    fun setMpushConfig(context: Context, pushConfig: PushConfig) {
        val sp = context.getSharedPreferences("push_config", Context.MODE_PRIVATE)
        // The four puts are committed together by the single apply below.
        sp.edit().apply {
            putString("mpush_url", pushConfig.url)
            putString("mpush_account", pushConfig.account)
            putString("mpush_devid", pushConfig.devid)
            putString("mpush_tags", pushConfig.tags)
        }.apply()
    }

    fun setBpushConfig(context: Context, pushConfig: PushConfig) {
        val sp = context.getSharedPreferences("push_config", Context.MODE_PRIVATE)
        sp.edit().apply {
            putString("bpush_url", pushConfig.url)
            putString("bpush_account", pushConfig.account)
            putString("bpush_devid", pushConfig.devid)
            putString("bpush_tags", pushConfig.tags)
        }.apply()
    }

    fun getMpushConfig(context: Context): PushConfig {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).apply {
            // Missing keys come back as empty strings, so an unset configuration reads as
            // all-empty fields.
            return PushConfig(
                getString("mpush_url", ""),
                getString("mpush_account", ""),
                getString("mpush_devid", ""),
                getString("mpush_tags", "")
            )
        }
    }

    fun getBpushConfig(context: Context): PushConfig {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).apply {
            return PushConfig(
                getString("bpush_url", ""),
                getString("bpush_account", ""),
                getString("bpush_devid", ""),
                getString("bpush_tags", "")
            )
        }
    }

    fun isReportable(context: Context): Boolean {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).apply {
            // Reporting stays off until setReport stores true.
            return getBoolean("device_report", false)
        }
    }

    fun setReport(context: Context, enabled: Boolean) {
        context.getSharedPreferences("push_config", Context.MODE_PRIVATE).edit()
            .putBoolean("device_report", enabled)
            .apply()
    }
}

/*
 * Supplies the speech service's fixed connection settings: a server URI built from the app id, the
 * app key, a TTS URL that the nuance.tts.url property can override, and the device serial.
 */
package com.fenrorex.nuance

import android.net.Uri
import android.os.Build

object NuanceConfig {

    fun getServerUri(): Uri {
        // The app id becomes the user part of an nmsps URI on port 443.
        return Uri.parse("nmsps://" + getAppId() + "@lup.nmdp.nuancemobility.net:443")
    }

    fun getAppKey(): String {
        return "YOUR_NUANCE_APP_KEY"
    }

    fun getAppId(): String {
        return "YOUR_NUANCE_APP_ID"
    }

    fun getTtsUrl(): String {
        // setting nuance.tts.url points it at a stand-in server
        return System.getProperty("nuance.tts.url", "https://tts.nuancemobility.net:443/NMDPTTSCmdServlet/tts")
    }

    fun getSerialNumber(): String {
        return Build.SERIAL
    }
}

package com.fenrorex.universal.push

import android.os.Parcel
import android.os.Parcelable

/**
 * Bpush connect address and param config.
 *
 * @param url   mandatory, bpush server
 * @param account   mandatory, bind account
 * @param devid     mandatory, local devid
 * @param tags      mandatory, tags
 */
data class PushConfig(var url: String? = null, var account: String? = null, var devid: String? = null, var tags: String? = null) : Parcelable{

    /**
     * Read from parcel.
     */
    constructor(parcel: Parcel?) : this(parcel?.readString(), parcel?.readString(), parcel?.readString(), parcel?.readString())

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order: url, account, devid, tags. The Parcel constructor
     * reads them back in that order, so changing one side alone swaps the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(url)
        parcel?.writeString(account)
        parcel?.writeString(devid)
        parcel?.writeString(tags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushConfig> = object : Parcelable.Creator<PushConfig> {
            override fun createFromParcel(source: Parcel): PushConfig {
                return PushConfig(source)
            }

            override fun newArray(size: Int): Array<PushConfig?> {
                // Slots start as null and are filled by the caller.
                return arrayOfNulls(size)
            }
        }
    }
}

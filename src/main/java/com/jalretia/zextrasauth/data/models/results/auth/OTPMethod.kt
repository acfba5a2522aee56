/*
 * A second-factor method (id and label), made Parcelable so it can be put into Bundles and
 * Intents.
 */
package com.jalretia.zextrasauth.data.models.results.auth

import android.os.Parcel
import android.os.Parcelable

data class OTPMethod(
    @JvmField val id: String,
    @JvmField val label: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(label)
    }

    companion object CREATOR : Parcelable.Creator<OTPMethod> {
        /**
         * Must read id and then label, the order in which writeToParcel writes them.
         */
        override fun createFromParcel(source: Parcel) = OTPMethod(source.readString()!!, source.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<OTPMethod>(size)
    }
}

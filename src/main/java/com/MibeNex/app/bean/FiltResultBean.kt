/*
 * Carries a key, a value, two names, an id and an index as a Parcelable, so instances can travel
 * in Android Intents or Bundles. writeToParcel and createFromParcel must keep the same field
 * order.
 */
package com.MibeNex.app.bean

import android.os.Parcel
import android.os.Parcelable

data class FiltResultBean(
    val fkey: String?,
    val fvalue: String?,
    val fname: String?,
    val fothername: String?,
    val fid: String?,

    val findex: Int

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FiltResultBean> {
        /**
         * Reads the fields in exactly the order writeToParcel writes them, and each string that
         * was written as null comes back as null.
         */
        override fun createFromParcel(parcel: Parcel): FiltResultBean {
            val fkey = parcel.readString()
            val fvalue = parcel.readString()
            val fname = parcel.readString()
            val fothername = parcel.readString()
            val fid = parcel.readString()
            val findex = parcel.readInt()
            return FiltResultBean(fkey, fvalue, fname, fothername, fid, findex)
        }

        override fun newArray(size: Int): Array<FiltResultBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because nothing in the parcel needs special content flags.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fkey)
        out.writeString(fvalue)
        out.writeString(fname)
        out.writeString(fothername)
        out.writeString(fid)
        out.writeInt(findex)
    }
}

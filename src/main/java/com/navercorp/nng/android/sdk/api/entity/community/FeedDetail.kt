/*
 * Parcels itself as a single string: writeToParcel stores its JSON from the shared
 * feedContentGson, and CREATOR parses that string back with the same Gson instance. Nothing else
 * goes into the parcel, so any other field would not survive the round trip.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton

/**
 * A feed to be written; parcelled as its JSON.
 */
class FeedDetail(val contents: List<FeedContent>) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(GsonSingleton.feedContentGson.toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedDetail> {
            override fun createFromParcel(source: Parcel): FeedDetail =
                GsonSingleton.feedContentGson.fromJson(source.readString(), FeedDetail::class.java)

            override fun newArray(size: Int) = arrayOfNulls<FeedDetail>(size)
        }
    }
}

/*
 * Holds one page of results read from JSON by Gson: the item list, its paging info and a total
 * count. It also implements Parcelable, but the parcel carries only paging and totalCount.
 */
package com.navercorp.nng.android.sdk.api.entity.paging;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Pageable<T> implements Parcelable {
    /**
     * Gson fills this from "totalCount" or, if that is absent, from "total".
     */
    @SerializedName(value = "totalCount", alternate = "total")
    public int totalCount;
    /**
     * Gson reads the list from "data" or "default".
     */
    @SerializedName(value = "data", alternate = "default")
    public List<T> data;
    public Paging paging;
    
    public static final Creator<Pageable> CREATOR = new Creator<Pageable>() {
        @Override
        public Pageable createFromParcel(Parcel in) {
            return new Pageable(in);
        }

        @Override
        public Pageable[] newArray(int size) {
            return new Pageable[size];
        }
    };

    public List<T> getItems() {
        return data;
    }

    public Paging getPaging() {
        return paging;
    }

    public int getTotalCount() {
        return totalCount;
    }
    
    public Pageable(List<T> items, Paging paging, int totalCount) {
        this.data = items;
        this.paging = paging;
        this.totalCount = totalCount;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (paging, then the int) must match the read order in the Parcel
        // constructor. The items list is not written, so getItems returns null on an instance
        // rebuilt from a Parcel.
        dest.writeSerializable(getPaging());
        dest.writeInt(totalCount);
    }
    
    public Pageable(Parcel parcel) {
        // writeSerializable and readSerializable require Paging to be Serializable.
        paging = (Paging)parcel.readSerializable();
        totalCount = parcel.readInt();
    }
}

/*
 * Carries a fetch request between screens as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the nine fields in the same order and with the same types, with booleans
 * stored as the ints 1 or 0. Adding, removing or reordering a field on only one side shifts every
 * later read. The companion is named CREATOR, which gives it the static name Android looks for.
 */
package com.alletec.player.models

import android.os.Parcel
import android.os.Parcelable

/**
 * What the fetch screen is asked to do, passed as the "FETCH_DATA_MODEL" extra. fromMain,
 * jumpToDashboard, refreshAll and fromSetting are second names of isFromMain, isJumpToDashboard,
 * isRefreshAll and isFromSetting (the same fields). A blank mediaType means refresh everything.
 */
class FetchDataModel() : Parcelable {
    @JvmField
    var isFromMain: Boolean = false

    @JvmField
    var isJumpToDashboard: Boolean = false

    @JvmField
    var isRefreshAll: Boolean = false

    @JvmField
    var isFromSetting: Boolean = false

    @JvmField
    var isRefreshEpg: Boolean = false

    @JvmField
    var isFromDashboard: Boolean = false

    @JvmField
    var mediaType: String? = null

    @JvmField
    var isM3u: Boolean = false

    @JvmField
    var m3uUrl: String? = null

    /**
     * Reads and writes isFromMain itself, so setting either name changes both; the other three
     * aliases below work the same way.
     */
    var fromMain: Boolean
        get() = isFromMain
        set(value) {
            isFromMain = value
        }

    var jumpToDashboard: Boolean
        get() = isJumpToDashboard
        set(value) {
            isJumpToDashboard = value
        }

    var refreshAll: Boolean
        get() = isRefreshAll
        set(value) {
            isRefreshAll = value
        }

    var fromSetting: Boolean
        get() = isFromSetting
        set(value) {
            isFromSetting = value
        }

    private constructor(parcel: Parcel) : this() {
        // Any non-zero int reads as true; writeToParcel only ever writes 1 or 0.
        isFromMain = parcel.readInt() != 0
        isJumpToDashboard = parcel.readInt() != 0
        isRefreshAll = parcel.readInt() != 0
        isFromSetting = parcel.readInt() != 0
        isRefreshEpg = parcel.readInt() != 0
        isFromDashboard = parcel.readInt() != 0
        // A null mediaType written with writeString comes back as null here.
        mediaType = parcel.readString()
        isM3u = parcel.readInt() != 0
        m3uUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isFromMain) 1 else 0)
        parcel.writeInt(if (isJumpToDashboard) 1 else 0)
        parcel.writeInt(if (isRefreshAll) 1 else 0)
        parcel.writeInt(if (isFromSetting) 1 else 0)
        parcel.writeInt(if (isRefreshEpg) 1 else 0)
        parcel.writeInt(if (isFromDashboard) 1 else 0)
        // The strings sit at the same positions as in the constructor: mediaType after the sixth
        // flag, and m3uUrl last.
        parcel.writeString(mediaType)
        parcel.writeInt(if (isM3u) 1 else 0)
        parcel.writeString(m3uUrl)
    }

    /**
     * 0 means no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FetchDataModel> {
        override fun createFromParcel(parcel: Parcel): FetchDataModel = FetchDataModel(parcel)

        /**
         * Every slot starts null.
         */
        override fun newArray(size: Int): Array<FetchDataModel?> = arrayOfNulls(size)
    }
}

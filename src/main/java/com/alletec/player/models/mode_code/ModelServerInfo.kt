/*
 * Gson maps the JSON user_info object onto UserInfo, and its exp_date onto expDate.
 */
package com.alletec.player.models.mode_code

import com.google.gson.annotations.SerializedName

/** The account part of a code login's server answer (stored as JSON on the connection). */
class ModelServerInfo {
    @SerializedName("user_info")
    var userInfo: UserInfo = UserInfo()

    class UserInfo {
        // Has no @SerializedName, so Gson matches it to the JSON key "status".
        var status: String = ""

        @SerializedName("exp_date")
        var expDate: String = ""
    }
}

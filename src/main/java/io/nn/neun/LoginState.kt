package io.nn.neun

import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType

/**
 * What one login or fetch is about, handed to the steps that finish it. recordEvent asks them to
 * send the login event.
 */
class LoginState @JvmOverloads constructor(
    @JvmField var loginType: PSLoginType? = null,
    @JvmField var streamType: PSStreamType? = null,
    @JvmField var recordEvent: Boolean = false
)

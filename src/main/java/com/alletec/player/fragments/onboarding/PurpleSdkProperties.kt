package com.alletec.player.fragments.onboarding

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import io.nn.neun.CountlyRequest

/** The SDK's Countly getter as the property the onboarding reads (PurpleSDK.countly). */
val PurpleSDK.Companion.countly: CountlyRequest
    get() = getCountly()

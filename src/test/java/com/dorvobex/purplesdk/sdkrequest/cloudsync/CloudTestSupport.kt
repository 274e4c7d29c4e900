/*
 * Shared helpers for the cloud tests. useCloud initializes PurpleSDK against the test
 * environment's url with cloud sync on. answer hands a fresh Outcome to a job whose callbacks fill
 * it, then blocks in await until a code or an error has arrived. Outcome's fields are volatile
 * because a callback may write them on another thread while the test thread polls done.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkrequest.requests.SdkTestEnvironment
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/** PurpleSDK started as the app starts it, with cloud sync on and the stub server's cloud APIs. */
fun SdkTestEnvironment.useCloud() {
    PurpleSDK.initialize(RuntimeEnvironment.getApplication(), false, "en", true, true, "$url/cloud/", "$url/media/")
}

/** What a cloud job answered. */
class Outcome {
    @Volatile var code: Int? = null
    @Volatile var payload: Any? = null
    @Volatile var error: PSCloudError? = null

    val done: Boolean get() = code != null || error != null

    fun success(code: Int, payload: Any?) {
        // The payload is written before the code because done reads the code. Once a poller sees a
        // code, the volatile write order means it also sees the payload.
        this.payload = payload
        this.code = code
    }

    fun failure(error: PSCloudError) {
        this.error = error
    }

    /** payload read as a JSON object. */
    fun json(): JSONObject = JSONObject(payload as String)
}

/** Runs job with a fresh Outcome and waits until it is answered. */
fun SdkTestEnvironment.answer(job: (Outcome) -> Unit): Outcome {
    val outcome = Outcome()
    job(outcome)
    await { outcome.done }
    return outcome
}

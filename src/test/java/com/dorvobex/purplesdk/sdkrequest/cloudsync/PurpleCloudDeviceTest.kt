/*
 * Tests the signed-in cloud user's device jobs, the plan list and the cloud side of an M3U login
 * against the stub. setUp logs in as demo and saves the token before each test. devices fetches
 * the device list, asserts its success code 19 and returns the data array, so the list can be
 * counted before and after a change. The error test covers an unknown device, a missing title and
 * a missing model.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.cloudsync.AddDeviceModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdkrequest.requests.PSLoginRequest
import com.dorvobex.purplesdk.sdkrequest.requests.SdkTestEnvironment
import io.nn.neun.ConnectionHolder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cloud user's devices and the plans, as the signed-in demo user. */
@RunWith(RobolectricTestRunner::class)
class PurpleCloudDeviceTest {
    private lateinit var env: SdkTestEnvironment

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
        env.useCloud()
        val login = env.answer { o ->
            PurpleSDK.loginCloudUser().setEmail("demo@example.com").setPassword("demo123")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        PurpleSDK.savePurpleUserAccessToken(login.payload as String)
    }

    @After
    fun tearDown() = env.close()

    /**
     * The also block asserts the code before the payload is cast, so a failed list reports a wrong
     * code rather than a cast error.
     */
    private fun devices() = JSONObject(env.answer { o ->
        PurpleSDK.getDeviceListCloudUser().onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
    }.also { assertEquals(19, it.code) }.payload as String).getJSONArray("data")

    @Test
    fun addListAndActivateADevice() {
        // The stub starts demo with one device.
        assertEquals(1, devices().length())

        val added = env.answer { o ->
            PurpleSDK.addDeviceCloudUser().setAddDeviceModel(AddDeviceModel("AA:BB:CC:00:00:07", "Bedroom", "android_tv"))
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(9, added.code)
        // The add's payload echoes the device as the stub stored it.
        assertEquals("Bedroom", JSONObject(added.payload as String).getString("device_title"))
        assertEquals(2, devices().length())

        val plans = env.answer { o ->
            PurpleSDK.getPlanListCloud().onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(20, plans.code)
        // Index 1 of the plan list must be Yearly. Activation takes the plan's id, not its title.
        val plan = JSONObject(plans.payload as String).getJSONArray("data").getJSONObject(1)
        assertEquals("Yearly", plan.getString("title"))

        val activated = env.answer { o ->
            PurpleSDK.activateDeviceCloudUser().setRequiredParams("AA:BB:CC:00:00:07", plan.getString("id"))
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(21, activated.code)
        // The new device is second in the list, after the one demo started with, and activation
        // sets its status to active.
        assertEquals("active", devices().getJSONObject(1).getString("status"))
    }

    @Test
    fun anM3uLoginAddsThePlaylistToTheCloudUserAndStoresItsIds() {
        // The playlist is served by the stub. This full URL, query included, must end up as the
        // connection's domain.
        val playlistUrl = env.url + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts"
        var success: Int? = null
        // The builder reports a plain Int, so a local var and await replace answer.
        PSLoginRequest.M3ULoginBuilder(playlistUrl, PSLoginType.M3U).onResponse { success = it }.execute()
        env.await { success != null }

        assertEquals(1, success)
        val current = ConnectionHolder.getConnection()
        assertEquals(playlistUrl, current.domainUrl)
        // userId and playlistId are the ids stored on the current connection once the playlist is
        // added to the cloud user.
        assertEquals("1", current.userId)
        assertEquals("1", current.playlistId)
    }

    @Test
    fun deviceErrors() {
        // Another user's device is unknown to this one.
        val other = env.answer { o ->
            PurpleSDK.activateDeviceCloudUser().setRequiredParams("00:11:22:33:44:02", "1")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(27, other.error!!.errorCode)
        assertEquals("Device not found", other.error!!.message)

        // A model holding only a MAC address is refused with the stub's validation message, unlike
        // the no-model case below.
        val untitled = env.answer { o ->
            PurpleSDK.addDeviceCloudUser().setAddDeviceModel(AddDeviceModel("AA:BB:CC:00:00:08"))
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals("The device title field is required.", untitled.error!!.message)

        val missing = Outcome()
        // With no model set at all, the builder answers 6 synchronously, so no await is needed.
        PurpleSDK.addDeviceCloudUser().onErrorResponse(missing::failure).execute()
        assertEquals(6, missing.error!!.errorCode)
    }
}

/*
 * Exercises the media-management account and its profiles through PurpleSDK builders against the
 * stub's media API. Each job runs through answer, which waits for the success or error callback.
 * signIn logs in as family and stores the media token before any profile job runs. Codes and
 * messages are asserted as the stub returns them. A job missing a required value is checked with
 * only its error callback attached.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkrequest.requests.SdkTestEnvironment
import io.nn.neun.PurpleStorage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Media-management account and profiles, against the stub's media API. */
@RunWith(RobolectricTestRunner::class)
class MediaProfileTest {
    private lateinit var env: SdkTestEnvironment

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
        env.useCloud()
    }

    @After
    fun tearDown() = env.close()

    /**
     * Returns the Outcome without asserting, so callers can check either a success code or an
     * error.
     */
    private fun login(userName: String, password: String) = env.answer { o ->
        PurpleSDK.loginMMUser().setUserName(userName).setPassword(password)
            .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
    }

    /** Signs in as the data's "family" user and keeps the media token as the app does. */
    private fun signIn() = PurpleSDK.savePurpleMediaAccessToken(login("family", "family123").json().getString("token"))

    /**
     * Registers newcomer and logs in with it, then checks a wrong password, a name already taken
     * and a missing password.
     */
    @Test
    fun registerAndLogin() {
        val registered = env.answer { o ->
            PurpleSDK.registerMMUser().setUserName("newcomer").setPassword("pass1")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(4, registered.code)
        assertEquals("newcomer", JSONObject(registered.payload as String).getString("username"))

        val loggedIn = login("newcomer", "pass1")
        assertEquals(1, loggedIn.code)
        assertTrue(loggedIn.json().getString("token").isNotEmpty())
        // Login keeps the signed-in user in preferences under this key. The stored value must name
        // the user but must not contain the password.
        val stored = PurpleStorage.pref.getString("PS_KEY_PURPLE_USER_MEDIA_LOGIN_C_MODEl", "")!!
        assertTrue(stored.contains("newcomer") && !stored.contains("pass1"))

        // A wrong password for an existing user answers error code 30, not the 27 that a taken
        // name gets below.
        val refused = login("newcomer", "wrong")
        assertEquals(30, refused.error!!.errorCode)
        assertEquals("Invalid username or password", refused.error!!.message)

        val taken = env.answer { o ->
            PurpleSDK.registerMMUser().setUserName("family").setPassword("x")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        // Registering family, a name the stub already holds, is refused with code 27.
        assertEquals(27, taken.error!!.errorCode)

        // Without a password nothing is sent: the presence check answers 6.
        val noPassword = Outcome()
        PurpleSDK.registerMMUser().setUserName("nopass").onErrorResponse(noPassword::failure).execute()
        // The error is asserted right after execute, with no await, so the presence check has to
        // call back synchronously.
        assertEquals(6, noPassword.error!!.errorCode)
    }

    /**
     * Creates a profile, lists the profiles, then renames the profile and changes its image, PIN
     * and parental PIN. It reads every change back, deletes the profile and finally creates a
     * default profile.
     */
    @Test
    fun profileLifecycle() {
        signIn()
        val created = env.answer { o ->
            PurpleSDK.createProfileMMUser().setRequiredParams("1", "Mum", "4321", "avatar_5.png", "9999", "device-1")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(12, created.code)
        // The created profile comes back under data, carrying the profile_id that every later job
        // in this test uses.
        val profile = created.json().getJSONObject("data")
        val id = profile.getString("profile_id")
        assertEquals("device-1", profile.getString("deviceId"))

        val all = env.answer { o -> PurpleSDK.getAllProfilesMMUser().onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        assertEquals(12, all.code)
        // There are three profiles: the one just created plus the two the stub already holds for
        // family.
        assertEquals(3, all.json().getJSONArray("data").length())

        val renamed = env.answer { o -> PurpleSDK.renameProfileMMUser().setRequiredParams(id, "Mother").onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        assertEquals(16, renamed.code)
        val image = env.answer { o -> PurpleSDK.changeProfileImageMMUser().setRequiredParams(id, "avatar_6.png").onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        assertEquals(18, image.code)
        val pin = env.answer { o -> PurpleSDK.changeProfilePinMMUser().setRequiredParams(id, "5555").onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        assertEquals(17, pin.code)
        val parentalPin = env.answer { o -> PurpleSDK.changeProfileParentalPinMMUser().setRequiredParams(id, "8888").onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        assertEquals(19, parentalPin.code)

        val read = env.answer { o -> PurpleSDK.getProfileByProfileIdMMUser().setRequiredParams(id).onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        // The read answers 18, the same code as the image change, so a code alone does not tell
        // which job answered.
        assertEquals(18, read.code)
        // The read's payload is the profile object itself, not wrapped in data as the create's
        // payload was.
        val stored = JSONObject(read.payload as String)
        assertEquals("Mother", stored.getString("profile_name"))
        assertEquals("avatar_6.png", stored.getString("profile_image"))
        assertEquals("5555", stored.getString("pin"))
        assertEquals("8888", stored.getString("parental_pin"))

        val deleted = env.answer { o -> PurpleSDK.deleteProfileMMUser().setRequiredParams(id).onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        assertEquals(17, deleted.code)
        val gone = env.answer { o -> PurpleSDK.getProfileByProfileIdMMUser().setRequiredParams(id).onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        // After the delete, the same read fails with the stub's message instead of a code.
        assertEquals("Profile not found", gone.error!!.message)

        // A null second argument still yields a profile named Default.
        val default = env.answer { o -> PurpleSDK.createDefaultProfileMMUser().setRequiredParams("1", null).onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        assertEquals("Default", default.json().getJSONObject("data").getString("profile_name"))
    }

    /**
     * p1's PIN is 1234. A wrong PIN is refused with 27 and the right one answers 200, with
     * activate_profile set to 1.
     */
    @Test
    fun accessProfileChecksThePin() {
        signIn()
        val access = { pin: String? ->
            env.answer { o -> PurpleSDK.accessProfileMMUser().setRequiredParams("p1", pin).onSuccessResponse(o::success).onErrorResponse(o::failure).execute() }
        }
        val wrong = access("0000")
        assertEquals(27, wrong.error!!.errorCode)
        assertEquals("Incorrect PIN", wrong.error!!.message)
        val right = access("1234")
        assertEquals(200, right.code)
        assertEquals(1, right.json().getJSONObject("data").getInt("activate_profile"))

        val missing = Outcome()
        // A null profile id fails synchronously with 6, so the assertion needs no await.
        PurpleSDK.accessProfileMMUser().setRequiredParams(null, "1234").onErrorResponse(missing::failure).execute()
        assertEquals(6, missing.error!!.errorCode)
    }
}

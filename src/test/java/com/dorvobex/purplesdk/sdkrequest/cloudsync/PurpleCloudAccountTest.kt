/*
 * Drives the Purple cloud user jobs of PurpleSDK against the stub's cloud user API, each through
 * answer: register, login, forgotten and reset password, and change password. Unlike the media
 * login, this login's payload is the access token itself. savePurpleUserAccessToken stores that
 * token in PurpleStorage for the jobs that need a signed-in user. Each test gets its own
 * SdkTestEnvironment, built in setUp and closed in tearDown.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkrequest.requests.SdkTestEnvironment
import io.nn.neun.PurpleStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Purple cloud account: register, login, password jobs, against the stub's cloud user API. */
@RunWith(RobolectricTestRunner::class)
class PurpleCloudAccountTest {
    private lateinit var env: SdkTestEnvironment

    @Before
    fun setUp() {
        env = SdkTestEnvironment()
        env.useCloud()
    }

    @After
    fun tearDown() = env.close()

    /**
     * Returns the Outcome unchecked: a success gives code 1 and the token as payload, and a
     * refusal fills error.
     */
    private fun login(email: String, password: String) = env.answer { o ->
        PurpleSDK.loginCloudUser().setEmail(email).setPassword(password)
            .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
    }

    @Test
    fun registerThenLoginStoresTheToken() {
        val registered = env.answer { o ->
            PurpleSDK.registerCloudUser().setFirstName("New").setLastName("User")
                .setEmail("new@example.com").setPassword("secret1")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(4, registered.code)

        val loggedIn = login("new@example.com", "secret1")
        assertEquals(1, loggedIn.code)
        // The payload is the bare token string, not JSON, so it is cast rather than parsed.
        val token = loggedIn.payload as String
        assertTrue(token.isNotEmpty())
        PurpleSDK.savePurpleUserAccessToken(token)
        assertEquals(token, PurpleStorage.purpleUserAccessToken())
        // The login model kept in preferences must hold the email but never the password.
        val stored = PurpleStorage.pref.getString("PS_KEY_PURPLE_USER_LOGIN_C_MODEl", "")!!
        assertTrue(stored.contains("new@example.com") && !stored.contains("secret1"))
    }

    @Test
    fun loginErrors() {
        val wrong = login("demo@example.com", "nope")
        assertEquals(27, wrong.error!!.errorCode)
        assertEquals("Invalid email or password", wrong.error!!.message)

        // An account that is not verified yet answers without a token.
        assertEquals(28, login("pending@example.com", "pending123").error!!.errorCode)

        // A missing value is reported at once, before any call.
        val missing = Outcome()
        PurpleSDK.loginCloudUser().setPassword("demo123").onErrorResponse(missing::failure).execute()
        assertEquals(6, missing.error!!.errorCode)

        val taken = env.answer { o ->
            PurpleSDK.registerCloudUser().setFirstName("D").setLastName("U").setEmail("demo@example.com")
                .setPassword("x").onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        // The same 27 covers both a wrong password and a taken email; only the message tells them
        // apart.
        assertEquals(27, taken.error!!.errorCode)
        assertEquals("The email has already been taken.", taken.error!!.message)
    }

    @Test
    fun forgotAndResetPassword() {
        val forgot = env.answer { o ->
            PurpleSDK.forgetPasswordCloudUser().setEmail("demo@example.com")
                .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        // Here 6 is a success code with an empty payload, delivered to the success callback. It is
        // not the error code 6 that a presence check gives.
        assertEquals(6, forgot.code)
        assertEquals("", forgot.payload)

        val mismatch = env.answer { o ->
            PurpleSDK.resetPasswordCloudUser().setEmail("demo@example.com").setNewPassword("fresh1")
                .setConfirmPassword("fresh2").onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        // The new and confirm passwords differ, so the reset is refused with 27 and demo's
        // password stays unchanged.
        assertEquals(27, mismatch.error!!.errorCode)

        val reset = env.answer { o ->
            PurpleSDK.resetPasswordCloudUser().setEmail("demo@example.com").setNewPassword("fresh1")
                .setConfirmPassword("fresh1").onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
        }
        assertEquals(7, reset.code)
        // The reset takes effect at once: logging in with fresh1 answers code 1.
        assertEquals(1, login("demo@example.com", "fresh1").code)
    }

    @Test
    fun changePasswordWithTheStoredToken() {
        // Every attempt sets the same new password, changed1; only the current password varies.
        val change = { current: String ->
            env.answer { o ->
                PurpleSDK.changePasswordCloudUser().setCurrentPassword(current).setNewPassword("changed1")
                    .onSuccessResponse(o::success).onErrorResponse(o::failure).execute()
            }
        }
        // Before any token is saved in this test, the change is refused as unauthenticated, even
        // though demo123 is the right current password.
        assertEquals("Unauthenticated.", change("demo123").error!!.message)

        PurpleSDK.savePurpleUserAccessToken(login("demo@example.com", "demo123").payload as String)
        // With the token saved, a wrong current password is refused with 27 and the password stays
        // demo123, which the next call relies on.
        assertEquals(27, change("wrong").error!!.errorCode)
        val changed = change("demo123")
        assertEquals(8, changed.code)
        assertNull(changed.error)
        // The changed password is the one that now logs in.
        assertEquals(1, login("demo@example.com", "changed1").code)
    }
}

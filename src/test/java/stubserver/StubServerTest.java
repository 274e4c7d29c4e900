/*
 * Checks StubServer's account replies directly, without the SDK. userInfo() calls /player_api.php
 * with the given credentials and returns the user_info object. The test then requires demo to be
 * Active, a wrong password to give auth 0, and the expired account to carry an expiry before now.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The account rules the SDK's login error paths rest on. */
public class StubServerTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port, and server.url() gives the base address used below.
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject userInfo(String username, String password) throws Exception {
        URL url = new URL(server.url() + "/player_api.php?username=" + username + "&password=" + password);
        // try-with-resources closes the stream even if reading or parsing fails.
        try (InputStream in = url.openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("user_info");
        }
    }

    @Test
    public void wrongPasswordFailsAuthAndExpiredAccountHasPastExpiry() throws Exception {
        assertEquals("Active", userInfo("demo", "demo123").get("status").getAsString());
        assertEquals(0, userInfo("demo", "wrong").get("auth").getAsInt());
        JsonObject expired = userInfo("expired", "expired123");
        assertEquals("Expired", expired.get("status").getAsString());
        // exp_date is in Unix seconds, so the current time in milliseconds is divided by 1000
        // before comparing.
        assertTrue(expired.get("exp_date").getAsLong() < System.currentTimeMillis() / 1000);
    }
}

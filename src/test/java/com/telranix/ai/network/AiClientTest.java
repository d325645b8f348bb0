/*
 * Runs AiClient and ClaudeApiClient against a MockWebServer that the saved settings point to.
 * setUp writes the base URL, API key and token limit into the default shared preferences before
 * creating PrefsManager, so requests go to the mock server. The tests check the outgoing request,
 * how reply and error bodies are read, and how the server's Date header becomes serverEpochMs.
 */
package com.telranix.ai.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telranix.ai.data.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AiClientTest {

    /**
     * DATE and DATE_MS are the same instant, as an HTTP Date header and as epoch milliseconds;
     * every parsed serverEpochMs is compared with DATE_MS.
     */
    private static final String DATE = "Tue, 14 Nov 2023 22:13:20 GMT";
    private static final long DATE_MS = 1_700_000_000_000L;

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private PrefsManager prefs;

    @Before
    public void setUp() throws Exception {
        server.start();
        // the settings that point the app at another AI endpoint
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("claude_base_url", server.url("/").toString())
                .putString("claude_api_key", "test-key")
                .putString("claude_max_tokens", "777")
                .commit();
        // PrefsManager is built after the commit so that it reads the values just written.
        prefs = new PrefsManager(ctx);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ClaudeResponse ask(String text) throws Exception {
        // The model and max tokens come from the preferences, so the request body shows what
        // PrefsManager returns for them.
        return AiClient.analyze(ctx, prefs, new ClaudeRequest(prefs.getClaudeModel(), prefs.getClaudeMaxTokens(),
                Collections.singletonList(new Message("user", text))));
    }

    @Test
    public void sendsTheMessagesRequestAndReadsTheReply() throws Exception {
        server.enqueue(new MockResponse().setHeader("Date", DATE).setBody(
                "{\"id\":\"msg_1\",\"type\":\"message\",\"role\":\"assistant\","
                        + "\"content\":[{\"type\":\"text\",\"text\":\"All good.\"}],\"stop_reason\":\"end_turn\"}"));

        ClaudeResponse r = ask("How is my phone?");

        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        // The client adds v1/messages to the configured base URL.
        assertEquals("/v1/messages", req.getPath());
        assertEquals("test-key", req.getHeader("x-api-key"));
        assertEquals("2023-06-01", req.getHeader("anthropic-version"));
        JsonObject body = JsonParser.parseString(req.getBody().readUtf8()).getAsJsonObject();
        // The preference string "777" reaches the body as the number 777.
        assertEquals(777, body.get("max_tokens").getAsInt());
        // No model was saved, so this is the PrefsManager default.
        assertEquals("claude-haiku-4-5", body.get("model").getAsString());
        JsonObject msg = body.getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("user", msg.get("role").getAsString());
        // A single user message is sent with its content as a plain string.
        assertEquals("How is my phone?", msg.get("content").getAsString());

        assertNull(r.error);
        assertEquals("text", r.content.get(0).type);
        assertEquals("All good.", r.content.get(0).text);
        assertEquals(DATE_MS, r.serverEpochMs);
    }

    @Test
    public void anErrorBodyBecomesTheError() throws Exception {
        // A 401 with the API's error JSON is read into error, content stays null, and the Date
        // header is still parsed.
        server.enqueue(new MockResponse().setResponseCode(401).setHeader("Date", DATE).setBody(
                "{\"type\":\"error\",\"error\":{\"type\":\"authentication_error\",\"message\":\"invalid x-api-key\"}}"));
        ClaudeResponse r = ask("hi");
        assertEquals("authentication_error", r.error.type);
        assertEquals("invalid x-api-key", r.error.message);
        assertNull(r.content);
        assertEquals(DATE_MS, r.serverEpochMs);

        // a body that is not the API's error still gives an error, and no Date gives 0
        server.enqueue(new MockResponse().setResponseCode(502).removeHeader("Date").setBody("Bad gateway"));
        r = ask("hi");
        assertEquals("http_502", r.error.type);
        assertEquals("Bad gateway", r.error.message);
        assertEquals(0L, r.serverEpochMs);
    }

    @Test
    public void serverDateForTheQuotaDay() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setHeader("Date", DATE));
        // fetchServerDateMs sends HEAD and takes the Date header even from a 404.
        assertEquals(DATE_MS, ClaudeApiClient.fetchServerDateMs(server.url("/").toString()));
        assertEquals("HEAD", server.takeRequest().getMethod());

        String url = server.url("/").toString();
        // With the server stopped the connection fails, and the result is 0 or negative rather
        // than an exception.
        server.shutdown();
        assertTrue(ClaudeApiClient.fetchServerDateMs(url) <= 0);
    }
}

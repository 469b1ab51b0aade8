/*
 * Tests HttpRequest without a network by calling parseNetworkResponse directly with hand-built
 * NetworkResponse objects. The EventCollector rule counts the Bundle events posted for each
 * answer. One test checks success and failure by status code, and the other checks the headers
 * given at construction.
 */
package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    @Rule
    public final EventCollector events = new EventCollector();
    private HttpRequest request;

    @Before
    public void createRequest() throws Exception {
        JSONObject headers = new JSONObject().put("Authorization", "Bearer token");
        // The listeners do nothing, because these tests never deliver a response through Volley.
        request = new HttpRequest(Request.Method.POST, "http://localhost/locations", new JSONObject(), headers,
                response -> { }, error -> { });
    }

    private Response answer(int statusCode, String body) {
        return request.parseNetworkResponse(
                new NetworkResponse(statusCode, body.getBytes(), Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void statusRulesDecideSuccessAndEachAnswerIsPosted() throws Exception {
        Response ok = answer(200, "{\"saved\":true}");
        assertTrue(ok.isSuccess());
        assertTrue(((JSONObject) ok.result).getBoolean("saved"));

        assertFalse(answer(500, "server error").isSuccess());
        // Pins the status rules: a 401 with an empty body counts as success, while a 500 does not.
        assertTrue(answer(401, "").isSuccess());

        // Each of the three parsed answers posts one Bundle, whether it succeeded or not.
        assertEquals(3, events.bundles.size());
    }

    @Test
    public void sendsTheHeadersItWasGiven() {
        // The JSONObject of headers passed to the constructor comes back as a map with the same
        // entries.
        assertEquals(Collections.singletonMap("Authorization", "Bearer token"), request.getHeaders());
    }
}

/*
 * A Volley JSON request that sends caller-supplied headers, makes a single 20-second attempt and
 * tags itself with its URL. Every response that reaches parseNetworkResponse is first broadcast on
 * the default EventBus as a Bundle carrying its status code and raw body. After that, statuses
 * other than 200, 201, 204 and 401 become Volley errors. The rest are parsed into a JSONObject and
 * delivered as a success.
 */
package com.dorbefen.locationmanager;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends JsonObjectRequest {
    private static final String TAG = StringLookup.lookup("");

    private JSONObject headers;

    public HttpRequest(
            int method,
            String url,
            JSONObject params,
            JSONObject headers,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) throws JSONException {

        super(method, url, params, responseListener, errorListener);

        int socketTimeout = 20000;
        // A 20000 ms timeout with zero retries. The 1.0 backoff multiplier has no effect because
        // there is never a second attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);

        setRetryPolicy(policy);
        // Using the URL as the tag lets a RequestQueue cancel every pending request to that URL
        // with cancelAll(url).
        setTag(url);

        // getHeaders iterates this object on every call, so it must be non-null by the time Volley
        // asks for headers.
        this.headers = headers;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {

        // Runs on Volley's network thread, so the Bundle below is posted from there, before any
        // listener callback.
        TSLog.info(StringLookup.lookup("") + response.statusCode);
        String result = null;
        Bundle event = new Bundle();
        event.putString(StringLookup.lookup(""), StringLookup.lookup(""));
        event.putInt(StringLookup.lookup(""), response.statusCode);
        event.putBoolean(StringLookup.lookup(""), true);
        if (response.data != null) {
            // Uses the platform default charset. When data is null, the body key is simply left
            // out of the Bundle.
            result = new String(response.data);
            event.putString(StringLookup.lookup(""), result);
        }
        EventBus.getDefault().post(event);

        // By this check, 401 counts as success, so it reaches the response listener as a parsed or
        // empty JSONObject instead of the error listener.
        if ((response.statusCode != 200) && (response.statusCode != 201) &&
                (response.statusCode != 204) && (response.statusCode != 401)) {
            if (result != null) {
                TSLog.error(StringLookup.lookup(""));
                Log.i(StringLookup.lookup(""), result);
                return Response.error(new VolleyError(StringLookup.lookup("") + response.statusCode));
            } else {
                return Response.error(new VolleyError(StringLookup.lookup("")));
            }
        }

        JSONObject parsed = new JSONObject();

        // An empty body, such as a typical 204, yields an empty JSONObject. A malformed body logs
        // a warning and also yields an empty object, so success is still reported.
        if (result != null && result.length() > 0) {
            try {
                parsed = new JSONObject(result);
            } catch (JSONException e) {
                TSLog.warning(StringLookup.lookup(""));
            }
        }

        // The cache entry is built from the response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() {

        // A fresh map is built on each call. If a JSONException occurs partway, the headers copied
        // so far are still returned.
        Map<String,String> params = new HashMap<>();

        Iterator i = headers.keys();

        try {
            while (i.hasNext()) {
                String key = (String)i.next();
                if (key != null) {
                    params.put(key, headers.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }
}

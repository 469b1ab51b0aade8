/*
 * Volley error callback that logs each failed request's error text at info level; it does not use
 * the service it holds.
 */
package com.dorbefen.locationmanager;

import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class VolleyErrorListener implements ErrorListener
{
    final BackgroundGeolocationService service;
    VolleyErrorListener(BackgroundGeolocationService service) {
        this.service = service;
    }
    public void onErrorResponse(VolleyError error) {
        Log.i(ConstantDecryptor.decrypt(""), ConstantDecryptor.decrypt("") + error.toString());
    }
}

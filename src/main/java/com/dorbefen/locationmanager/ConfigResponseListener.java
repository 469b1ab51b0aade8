/*
 * Volley success callback that saves a JSON config response in the service's preferences and then
 * has the service reload its settings. A response with at least one key found in Settings.values
 * is stored as it is; otherwise the whole response is first nested under one fixed key.
 */
package com.dorbefen.locationmanager;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigResponseListener implements com.android.volley.Response.Listener
{
    final BackgroundGeolocationService service;
    ConfigResponseListener(BackgroundGeolocationService service) {
        this.service = service;
    }
    public void saveResponse(JSONObject json) {
        JSONObject config = json;

        // Wrap the response under a top-level key when none of its keys is a known setting.
        Iterator <?> keys = json.keys();
        Bundle defaults = Settings.values;
        // Counts the response keys that are known settings. For example, a response with keys x
        // and y, neither a setting, leaves this at 0, so the response gets wrapped.
        Integer defaultMatch = 0;
        while( keys.hasNext() ) {
            String key = (String)keys.next();
            if (defaults.containsKey(key)) {
                defaultMatch++;
            }
        }
        if (defaultMatch == 0) {
            JSONObject newConfig = new JSONObject();
            try {
                newConfig.put(ConstantDecryptor.decrypt(""), config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            config = newConfig;
        }

        // record to app preferences
        SharedPreferences.Editor editor = service.preferences.edit();
        editor.putString(ConstantDecryptor.decrypt(""), config.toString());
        // commit() writes synchronously, so the write finishes before loadSettings() runs.
        editor.commit();

        service.loadSettings();
    }

    public void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        saveResponse(json);
    }
}

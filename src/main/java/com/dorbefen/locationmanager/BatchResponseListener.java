/*
 * Volley's success callback for a batch upload. It keeps the service and the records that were
 * sent, and on any JSON response it hands both to handleBatchUploadResult with success true.
 */
package com.dorbefen.locationmanager;

import com.android.volley.Response.Listener;

import java.util.List;

import org.json.JSONObject;

/**
 * The server took the upload of a batch of records.
 */
class BatchResponseListener implements Listener<JSONObject>
{
    final BackgroundGeolocationService service;
    final List records;
    BatchResponseListener(BackgroundGeolocationService service, List records) {
        this.service = service;
        this.records = records;
    }
    public void onResponse(JSONObject response) {
        service.handleBatchUploadResult(true, records);
    }
}

/*
 * Volley's success callback for uploading a single record. It keeps the service and the record,
 * and on any JSON response it calls handleUploadResult with success true for that record.
 */
package com.dorbefen.locationmanager;

import com.android.volley.Response.Listener;

import com.dorbefen.locationmanager.data.LocationRecord;

import org.json.JSONObject;

/**
 * The server took the upload of one record.
 */
class UploadResponseListener implements Listener<JSONObject>
{
    final BackgroundGeolocationService service;
    final LocationRecord record;
    UploadResponseListener(BackgroundGeolocationService service, LocationRecord record) {
        this.service = service;
        this.record = record;
    }
    public void onResponse(JSONObject response) {
        service.handleUploadResult(true, record);
    }
}

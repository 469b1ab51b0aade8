package com.dorbefen.locationmanager;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import com.dorbefen.locationmanager.data.LocationRecord;

/**
 * The upload of one record failed: the service posts the HTTP error event, then the result.
 */
class UploadErrorListener implements ErrorListener
{
    final BackgroundGeolocationService service;
    final LocationRecord record;
    UploadErrorListener(BackgroundGeolocationService service, LocationRecord record) {
        this.service = service;
        this.record = record;
    }
    public void onErrorResponse(VolleyError error) {
        service.handleHttpError(error);
        service.handleUploadResult(false, record);
    }
}

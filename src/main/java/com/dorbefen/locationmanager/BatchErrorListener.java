package com.dorbefen.locationmanager;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * The upload of a batch of records failed: the service posts the HTTP error event, then the result.
 */
class BatchErrorListener implements ErrorListener
{
    final BackgroundGeolocationService service;
    final List records;
    BatchErrorListener(BackgroundGeolocationService service, List records) {
        this.service = service;
        this.records = records;
    }
    public void onErrorResponse(VolleyError error) {
        service.handleHttpError(error);
        service.handleBatchUploadResult(false, records);
    }
}

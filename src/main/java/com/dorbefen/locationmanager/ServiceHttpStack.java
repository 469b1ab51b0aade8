package com.dorbefen.locationmanager;

import com.android.volley.toolbox.HurlStack;

/**
 * The service's HTTP stack: Volley's own HttpURLConnection stack does the work.
 */
class ServiceHttpStack extends HurlStack
{
    final BackgroundGeolocationService service;

    ServiceHttpStack(BackgroundGeolocationService service) {
        this.service = service;
    }
}

package com.dorbefen.locationmanager;

/**
 * Posted while a location request waits: ends the request that got no answer.
 */
class LocationTimeoutRunnable implements Runnable
{

    final BackgroundGeolocationService service;

    LocationTimeoutRunnable(BackgroundGeolocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.handleLocationTimeout();
    }
}

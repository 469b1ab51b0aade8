package com.dorbefen.locationmanager;

/**
 * Clears the stationary timestamp and notifies the service of a motion-state change.
 */
class ResetRunnable implements Runnable
{

    final BackgroundGeolocationService service;

    ResetRunnable(BackgroundGeolocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        TSLog.status(StringDecryptor.decrypt(""));
        service.stationarySinceMillis = 0;
        service.onMotionStateChange(false);
    }
}

/*
 * Runs the update service's check and then its finish step on a background thread, after first
 * calling stopSelf on the service.
 */
package com.WellaVik.mVaccine.b2b2c.service;

public final class UpdateThread extends Thread {

    public final UpdateService service;

    public UpdateThread(UpdateService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
        UpdateService.invokeCheck(service);
        UpdateService.invokeFinish(service);
    }

}

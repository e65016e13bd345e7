/*
 * Callbacks for JobManager.login: onLoggedIn receives the credentials and driver on success, and
 * onLoginFailed runs otherwise.
 */
package com.ixdarix.Common;

public interface LoginContract {
    void onLoggedIn(String username, String password, Driver driver, String deviceId, String jobFilterDate);

    void onLoginFailed();
}

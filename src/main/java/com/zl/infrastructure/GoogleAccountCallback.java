/*
 * Receives the sign-in and sign-out results that GamePlay reports.
 */
package com.zl.infrastructure;

public interface GoogleAccountCallback {
    void OnLoginFailed(int failReason, String errorMessage);
    void OnLoginSucceed(String userId);
    void OnLogout(Boolean isSuccess);
}

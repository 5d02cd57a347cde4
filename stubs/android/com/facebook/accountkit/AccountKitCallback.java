/*
 * Stand-in for AccountKitCallback of Facebook Account Kit (com.facebook.accountkit).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 */
package com.facebook.accountkit;

public interface AccountKitCallback<T> {

    void onSuccess(T result);

    void onError(AccountKitError error);
}

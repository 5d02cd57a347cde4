/*
 * Stand-in for AccountKitLoginResult of Facebook Account Kit (com.facebook.accountkit).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 * AccountKitActivity puts one in its result intent under "account_kit_log_in_result", on every outcome.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitLoginResult implements Parcelable {

    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    private AccountKitLoginResult(Parcel in) {
        accessToken = in.readParcelable(AccessToken.class.getClassLoader());
        error = in.readParcelable(AccountKitError.class.getClassLoader());
        cancelled = in.readInt() != 0;
    }

    /** The token of the signed-in account, or null if the sign-in was cancelled or failed. */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** The error that stopped the sign-in, or null. */
    public AccountKitError getError() {
        return error;
    }

    /** True if the member left the sign-in without finishing it. */
    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(accessToken, flags);
        dest.writeParcelable(error, flags);
        dest.writeInt(cancelled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            return new AccountKitLoginResult(in);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}

/*
 * Stand-in for AccessToken of Facebook Account Kit (com.facebook.accountkit).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 * The token is made locally when AccountKitActivity signs an account in.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccessToken implements Parcelable {

    private final String token;
    private final String accountId;

    public AccessToken(String token, String accountId) {
        this.token = token;
        this.accountId = accountId;
    }

    private AccessToken(Parcel in) {
        token = in.readString();
        accountId = in.readString();
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(accountId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}

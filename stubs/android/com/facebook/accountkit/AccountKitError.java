/*
 * Stand-in for AccountKitError of Facebook Account Kit (com.facebook.accountkit).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 * It carries a message only; it is Parcelable so it can travel in an AccountKitLoginResult.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitError implements Parcelable {

    private final String message;

    public AccountKitError(String message) {
        this.message = message;
    }

    private AccountKitError(Parcel in) {
        message = in.readString();
    }

    @Override
    public String toString() {
        return "AccountKitError: " + message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountKitError> CREATOR = new Creator<AccountKitError>() {
        @Override
        public AccountKitError createFromParcel(Parcel in) {
            return new AccountKitError(in);
        }

        @Override
        public AccountKitError[] newArray(int size) {
            return new AccountKitError[size];
        }
    };
}

/*
 * Stand-in for AccountKitConfiguration of Facebook Account Kit (com.facebook.accountkit.ui).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 * What AccountKitActivity needs travels in the intent: login type, response type, default country code,
 * the two phone settings and, when the UI manager is a SkinManager, its primary colour.
 */
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {

    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final String defaultCountryCode;
    final boolean readPhoneStateEnabled;
    final boolean receiveSMS;
    final boolean hasPrimaryColor;
    final int primaryColor;

    private AccountKitConfiguration(AccountKitConfigurationBuilder builder) {
        loginType = builder.loginType;
        responseType = builder.responseType;
        defaultCountryCode = builder.defaultCountryCode;
        readPhoneStateEnabled = builder.readPhoneStateEnabled;
        receiveSMS = builder.receiveSMS;
        hasPrimaryColor = builder.uiManager instanceof SkinManager;
        primaryColor = hasPrimaryColor ? ((SkinManager) builder.uiManager).primaryColor : 0;
    }

    private AccountKitConfiguration(Parcel in) {
        loginType = LoginType.valueOf(in.readString());
        responseType = AccountKitActivity.ResponseType.valueOf(in.readString());
        defaultCountryCode = in.readString();
        readPhoneStateEnabled = in.readInt() != 0;
        receiveSMS = in.readInt() != 0;
        hasPrimaryColor = in.readInt() != 0;
        primaryColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginType.name());
        dest.writeString(responseType.name());
        dest.writeString(defaultCountryCode);
        dest.writeInt(readPhoneStateEnabled ? 1 : 0);
        dest.writeInt(receiveSMS ? 1 : 0);
        dest.writeInt(hasPrimaryColor ? 1 : 0);
        dest.writeInt(primaryColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            return new AccountKitConfiguration(in);
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    public static class AccountKitConfigurationBuilder {

        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private UIManager uiManager;
        private String defaultCountryCode;
        private boolean readPhoneStateEnabled;
        private boolean receiveSMS;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setUIManager(UIManager uiManager) {
            this.uiManager = uiManager;
            return this;
        }

        public AccountKitConfigurationBuilder setDefaultCountryCode(String defaultCountryCode) {
            this.defaultCountryCode = defaultCountryCode;
            return this;
        }

        public AccountKitConfigurationBuilder setReadPhoneStateEnabled(boolean readPhoneStateEnabled) {
            this.readPhoneStateEnabled = readPhoneStateEnabled;
            return this;
        }

        public AccountKitConfigurationBuilder setReceiveSMS(boolean receiveSMS) {
            this.receiveSMS = receiveSMS;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(this);
        }
    }
}

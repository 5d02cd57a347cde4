/*
 * Stand-in for Account of Facebook Account Kit (com.facebook.accountkit).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 * An account signed in through the stand-in's AccountKitActivity: an id and a phone number or an e-mail.
 */
package com.facebook.accountkit;

public final class Account {

    private final String id;
    private final PhoneNumber phoneNumber;
    private final String email;

    public Account(String id, PhoneNumber phoneNumber, String email) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    /** The phone number the account signed in with, or null for an e-mail sign-in. */
    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    /** The e-mail address the account signed in with, or null for a phone sign-in. */
    public String getEmail() {
        return email;
    }
}

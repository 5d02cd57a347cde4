/*
 * Stand-in for UIManager of Facebook Account Kit (com.facebook.accountkit.ui).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 * A marker for the look of the sign-in screen; SkinManager is the one implementation.
 */
package com.facebook.accountkit.ui;

public interface UIManager {
}

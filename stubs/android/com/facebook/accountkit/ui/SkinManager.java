/*
 * Stand-in for SkinManager of Facebook Account Kit (com.facebook.accountkit.ui).
 * Why a stand-in: Account Kit's sign-in service is gone, and the served SDK (4.39.0) needs the
 * pre-AndroidX support library and a play-services dependency that no registry here serves.
 * It keeps the values it is given; the stand-in's sign-in screen uses only the primary colour
 * (for its button).
 */
package com.facebook.accountkit.ui;

public class SkinManager implements UIManager {

    public enum Skin {
        CLASSIC,
        CONTEMPORARY,
        TRANSLUCENT
    }

    public enum Tint {
        WHITE,
        BLACK
    }

    final Skin skin;
    final int primaryColor;
    final int backgroundImage;
    final Tint tint;
    final double tintIntensity;

    public SkinManager(Skin skin, int primaryColor, int backgroundImage, Tint tint, double tintIntensity) {
        this.skin = skin;
        this.primaryColor = primaryColor;
        this.backgroundImage = backgroundImage;
        this.tint = tint;
        this.tintIntensity = tintIntensity;
    }
}

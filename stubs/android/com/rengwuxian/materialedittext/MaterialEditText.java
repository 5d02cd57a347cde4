/*
 * Stand-in for MaterialEditText of the MaterialEditText library (com.rengwuxian.materialedittext).
 * Why a stand-in: the served build (library 2.1.4) is made for the pre-AndroidX support library
 * (its class extends android.support.v7.widget.AppCompatEditText, from appcompat-v7 22.2.0, which no
 * registry here serves), while the project keeps these views in androidx.appcompat.widget.AppCompatEditText
 * fields; javac rejects that ("incompatible types: MaterialEditText cannot be converted to
 * AppCompatEditText"). This one is a plain AndroidX AppCompatEditText; the project calls nothing on it
 * beyond what AppCompatEditText has (getText, setText, setError, ...).
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Single-method callback receiving an EditTextWithBack and a text string.
 */
package com.norlavio.android.utils;

public interface EditTextImeBackListener {
    public abstract void onImeBack(EditTextWithBack ctrl, String text);
}

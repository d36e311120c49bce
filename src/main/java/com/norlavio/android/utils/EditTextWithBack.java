package com.norlavio.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key which closes the soft keyboard, so screens can restore
 * what they hid while typing.
 */
public class EditTextWithBack extends EditText {

    private EditTextImeBackListener onImeBack;

    public EditTextWithBack(Context context) {
        super(context);
    }

    public EditTextWithBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithBack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The back key reaches the view before the input method closes, so the listener hears it
     * with the current text; the key is still passed on and closes the keyboard.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (onImeBack != null) {
                onImeBack.onImeBack(this, this.getText().toString());
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        onImeBack = listener;
    }
}

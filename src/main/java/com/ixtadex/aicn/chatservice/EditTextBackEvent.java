/*
 * Text field that reports the Back key, together with its current text, to a listener before the
 * input method sees it.
 */
package com.ixtadex.aicn.chatservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.chat.EditTextBackListener;

public class EditTextBackEvent extends EditText {
    private EditTextBackListener imeBackListener;

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one Back press gives one callback, not two.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // User has pressed Back key.
            if (imeBackListener != null) {
                imeBackListener.onTextBack(this, this.getText().toString());
            }
        }

        // The event is always passed on afterwards, so the listener only observes Back and cannot
        // stop it.
        return super.dispatchKeyEvent(event);
    }

    // Handler for our Listener
    public void setOnEditTextImeBackListener(EditTextBackListener listener) {
        this.imeBackListener = listener;
    }
}

/*
 * A text view that, each time it draws, wraps itself in a FootViewHandlerProvider, passes that to
 * a new MailMessenger with a fixed code and calls onChange(null), so every redraw sends a new
 * notification.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sina.free.sm.pro.callback.MailMessenger;

public class FootView extends TextView {

    public FootView(Context context) {
        super(context);
    }

    public FootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void requestLoadMore() {
        FootViewHandlerProvider listener = new FootViewHandlerProvider(this);
        MailMessenger messenger = new MailMessenger(-258995583, listener);
        messenger.onChange(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before the normal drawing on every pass, so each invalidation of the view sends
        // another notification.
        requestLoadMore();
        super.onDraw(canvas);
    }
}

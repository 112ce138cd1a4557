/*
 * Shows a Throwable passed in the intent as a scrollable stack trace, followed by a prompt, a
 * two-line box for the user's message, and yes/no buttons whose listeners are given this activity.
 * The whole view tree is built in code: a vertical LinearLayout holds the trace scroller, which
 * takes the spare height, then the prompt, the input and a row with the two buttons.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;

public class CrashReportDialog extends Activity {
    private EditText messageInput;
    private Throwable throwable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The throwable arrives serialized under this extra key. finish() only schedules the
        // close, so onCreate carries on, and Log.getStackTraceString returns an empty string for a
        // null throwable.
        throwable = (Throwable) getIntent().getSerializableExtra("shangmail.intent.extra.THROWABLE_INSTANCE");
        if (throwable == null) {
            finish();
        }

        // requestWindowFeature has to run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView exceptionInformations = new ScrollView(this);
        // With weight 1 the scroller takes the height left after the prompt, input and buttons, so
        // they stay visible however long the trace is.
        LinearLayout.LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
        layout.addView(exceptionInformations, llp);

        TextView traces = new TextView(this);
        traces.setText(Log.getStackTraceString(throwable));
        
        exceptionInformations.addView(traces, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        TextView promt = new TextView(this);
        promt.setText(R.string.crash_report_prompt);
        // Only the top padding is raised to 10 pixels; the other sides keep their current values.
        promt.setPadding(promt.getPaddingLeft(), 10, promt.getPaddingRight(), promt.getPaddingBottom());
        LinearLayout.LayoutParams llp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(promt, llp2);
        
        messageInput = new EditText(this);
        // Fixes the input at two lines of height.
        messageInput.setLines(2);
        LinearLayout.LayoutParams lp3 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(messageInput, lp3);

        LinearLayout buttons = new LinearLayout(this);
        LinearLayout.LayoutParams lp4 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        buttons.setLayoutParams(lp4);
        // Adds 10 pixels of space above the button row, leaving the other sides unchanged.
        buttons.setPadding(buttons.getPaddingLeft(), 10, buttons.getPaddingRight(), buttons.getPaddingBottom());

        Button yes = new Button(this);
        yes.setText(android.R.string.yes);
        yes.setOnClickListener(new CrashReportOkListener(this));
        // The yes and no buttons both have weight 1, so they split the row width equally.
        LinearLayout.LayoutParams lp5 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        buttons.addView(yes, lp5);

        Button no = new Button(this);
        no.setText(android.R.string.no);
        no.setOnClickListener(new CrashReportCancelListener(this));
        LinearLayout.LayoutParams lp6 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        buttons.addView(no, lp6);

        LinearLayout.LayoutParams lp7 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(buttons, lp7);

        setContentView(layout);

        if (2131296472 != 0) {
        	setTitle(R.string.error);
        }

        if (2130837570 != 0) {
            // The left icon is set after setContentView, for the feature requested at the top of
            // this method.
            getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_alert);
        } else {
            getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
        }
    }

}

package com.torromex.vksociallibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;

/**
 * Bar that slides in over the top bar with the result of an action: blue for success, red for
 * failure. Hidden until the first state is set.
 */
public class NotificationBar extends RelativeLayout {
    private TextView text;

    public NotificationBar(final Context context) {
        this(context, null);
    }

    public NotificationBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.notification_bar, this);

        text = (TextView) findViewById(R.id.text);
        setVisibility(INVISIBLE);
    }

    public void setState(boolean state, String text) {
        setBackgroundResource(state ? R.color.vk_blue : R.color.vk_red);
        this.text.setText(text);
        setVisibility(VISIBLE);
    }
}

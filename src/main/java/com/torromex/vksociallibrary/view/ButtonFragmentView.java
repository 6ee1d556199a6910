/*
 * Tab-style button that inflates its own layout holding an icon, a normal label, a selected label
 * and a selector view. The constructor caches the children and starts the button unselected.
 * setText keeps both labels identical, so select can switch which label is shown and toggle the
 * selector without changing the caption.
 */
package com.torromex.vksociallibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.R;

public class ButtonFragmentView extends RelativeLayout {
    private TextView text;
    private TextView textSelect;
    private ImageView image;
    private View selector;

    public ButtonFragmentView(final Context context) {
        this(context, null);
    }

    public ButtonFragmentView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonFragmentView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflates into this view first, so the findViewById calls below can find the children.
        inflate(getContext(), R.layout.button_fragment, this);

        image = (ImageView) findViewById(R.id.image);
        text = (TextView) findViewById(R.id.text);
        textSelect = (TextView) findViewById(R.id.text_select);
        selector = findViewById(R.id.selector);
        // Unselected start: the selector keeps its space (INVISIBLE), while the selected label
        // takes none (GONE).
        selector.setVisibility(INVISIBLE);
        textSelect.setVisibility(GONE);
    }

    public void setText(String text) {
        this.text.setText(text);
        this.textSelect.setText(text);
    }

    public void setImageId(int id) {
        image.setImageResource(id);
    }

    public void select(boolean select) {
        selector.setVisibility(select ? VISIBLE : INVISIBLE);
        textSelect.setVisibility(select ? VISIBLE : GONE);
        // Labels swap opposite to the selector: selected shows textSelect, and unselected shows
        // text.
        text.setVisibility(select ? GONE : VISIBLE);
    }
}

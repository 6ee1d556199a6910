/*
 * Builds a horizontal strip of a logo image, an expandable panel holding a countdown label and a
 * link icon, and a collapsed panel holding the same icon alone. Both panels start hidden. When the
 * expandable panel reports onClosed, it is hidden and the collapsed panel is shown and expanded in
 * its place. setupLayout runs its steps in dependency order: views first, then pixel dimensions,
 * then the layout params built from them, then margins and padding, then icons, text style and
 * backgrounds, and finally the views are nested.
 */
package com.dallero.sdk.View.Video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallero.sdk.View.Defined.CountdownTextView;
import com.dallero.sdk.View.Defined.Expandable.ExpandListener;
import com.dallero.sdk.View.Defined.Expandable.ExpandableLinearLayout;
import com.dallero.sdk.View.Defined.FitImageView;
import com.dallero.sdk.View.helper.DimensionUtils;
import com.dallero.sdk.core.Logger;
import com.dallero.sdk.util.CacheFiles;

public class ForceLinkView extends LinearLayout {

    private Context context;

    private LinearLayout container;

    private FitImageView logoView;
    private ImageView expandedIcon;

    private ImageView collapsedIcon;

    private CountdownTextView labelView;

    private ExpandableLinearLayout expandablePanel;
    private ExpandableLinearLayout collapsedPanel;


    private LinearLayout.LayoutParams iconParams;
    private LinearLayout.LayoutParams collapsedParams;
    private LinearLayout.LayoutParams collapsedIconParams;
    private LinearLayout.LayoutParams expandablePanelParams;
    private LinearLayout.LayoutParams expandedIconParams;
    private LinearLayout.LayoutParams labelParams;


    /**
     * Parsed with Color.parseColor for the backgrounds of both panels.
     */
    private final String backgroundColor = "#b33a3a3a";

    /**
     * Pixel sizes filled by initDimensions; until then they are zero, so every step that uses them
     * must come after it.
     */
    private int panelHeight,iconPadding,cornerRadius,mainIconSize,smallIconSize,mediumMargin,smallMargin,rowHeight;

    public ForceLinkView(Context context) {
        this(context, null);
    }

    public ForceLinkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        setupLayout();
    }

    /**
     * createViews must run before applyMargins and configureViews, which set padding and images on
     * the views. initDimensions must run before createLayoutParams and applyBackground, which read
     * the sizes.
     */
    private void setupLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        createViews();
        initDimensions();
        createLayoutParams();
        applyMargins();
        configureViews();
        assembleViews();
    }

    private void createViews() {
        container = new LinearLayout(context);
        logoView = new FitImageView(context);
        collapsedPanel = new ExpandableLinearLayout(context);
        collapsedIcon = new ImageView(context);
        expandablePanel = new ExpandableLinearLayout(context);
        expandedIcon = new ImageView(context);
        labelView = new CountdownTextView(context);
    }

    private void initDimensions() {
        // Each size is a dp value converted by DimensionUtils.dpToPx. cornerRadius also serves as
        // the collapsed icon's horizontal margin.
        iconPadding = DimensionUtils.dpToPx(context, 3);
        smallMargin = DimensionUtils.dpToPx(context, 5);
        mediumMargin = DimensionUtils.dpToPx(context, 8);
        cornerRadius = DimensionUtils.dpToPx(context, 10);
        smallIconSize = DimensionUtils.dpToPx(context, 16);
        rowHeight = DimensionUtils.dpToPx(context, 30);
        panelHeight = DimensionUtils.dpToPx(context, 40);
        mainIconSize = DimensionUtils.dpToPx(context, 56);
    }

    private void createLayoutParams() {
        iconParams = new LinearLayout.LayoutParams(mainIconSize, mainIconSize);
        // Both panels share the row height and wrap their width, so switching from one to the
        // other keeps the strip the same height.
        collapsedParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
        collapsedIconParams = new LinearLayout.LayoutParams(smallIconSize, smallIconSize);
        expandablePanelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
        expandedIconParams = new LinearLayout.LayoutParams(smallIconSize, smallIconSize);
        labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void applyMargins() {
        expandedIconParams.setMargins(smallMargin, smallMargin, mediumMargin, smallMargin);
        // The collapsed icon uses the corner radius as its left and right margin, which keeps the
        // lone icon clear of the rounded right corners.
        collapsedIconParams.setMargins(cornerRadius, smallMargin, cornerRadius, smallMargin);
        collapsedParams.bottomMargin = mediumMargin;
        expandablePanelParams.bottomMargin = mediumMargin;
        expandablePanelParams.gravity = Gravity.CENTER;
        collapsedParams.gravity = Gravity.CENTER;
        labelParams.gravity = Gravity.CENTER;
        collapsedIconParams.gravity = Gravity.CENTER;
        expandedIconParams.gravity = Gravity.CENTER;
        iconParams.gravity = Gravity.CENTER;

        // Both small icons get equal padding on every side inside their square params.
        expandedIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        collapsedIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }

    /**
     * Inside the expandable panel the label sits left of the icon. The strip runs logo, then
     * expandable panel, then collapsed panel, from left to right.
     */
    private void assembleViews() {
        expandablePanel.setOrientation(LinearLayout.HORIZONTAL);
        expandablePanel.addView(labelView, labelParams);
        expandablePanel.addView(expandedIcon, expandedIconParams);
        collapsedPanel.addView(collapsedIcon, collapsedIconParams);
        addView(logoView, iconParams);
        addView(expandablePanel, expandablePanelParams);
        addView(collapsedPanel, collapsedParams);
    }

    private void configureViews() {
        logoView.setAdjustViewBounds(true);
        expandedIcon.setAdjustViewBounds(true);
        collapsedIcon.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Both icons load the same cached force-link image, so the collapsed panel shows the icon
        // the expanded one had.
        expandedIcon.setImageURI(Uri.fromFile(CacheFiles.getFile(context, CacheFiles.FORCE_LINK_ICON)));
        collapsedIcon.setImageURI(Uri.fromFile(CacheFiles.getFile(context, CacheFiles.FORCE_LINK_ICON)));
        labelView.setTextColor(Color.parseColor("#FFFFFF"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        applyBackground();
        // Both panels start hidden, so only the logo shows until some caller changes a panel's
        // visibility.
        collapsedPanel.setVisibility(GONE);
        expandablePanel.setVisibility(GONE);
        expandablePanel.setListener(new ExpandListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                Logger.log("onAnimationEnd() called");
            }

            @Override
            public void onPreOpen() {

            }

            @Override
            public void onPreClose() {
                Logger.log("onPreClose() called");
            }

            @Override
            public void onOpened() {
                Logger.log("onOpened() called");
            }

            // The swap happens only when the close finishes, so the collapsed panel appears once
            // the expandable one is fully closed.
            @Override
            public void onClosed() {
                Logger.log("onClosed() called");
                expandablePanel.setVisibility(GONE);
                collapsedPanel.setVisibility(VISIBLE);
                collapsedPanel.expand();
            }
        });
    }

    public void applyBackground() {
        // setCornerRadii takes x and y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. These values leave both left corners square and round both right
        // corners by cornerRadius.
        float[] radius = {0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
        int color = Color.parseColor(backgroundColor);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radius);
        expandablePanel.setBackground(drawable);

        int collapsedColor = Color.parseColor(backgroundColor);
        // Each panel gets its own drawable instance with the same look, so the panels never share
        // one drawable's bounds or state.
        GradientDrawable collapsedDrawable = new GradientDrawable();
        collapsedDrawable.setColor(collapsedColor);
        collapsedDrawable.setCornerRadii(radius);
        collapsedPanel.setBackground(collapsedDrawable);
    }
}

/*
 * Builds the overlay controls for a video ad: a close icon top right, a mute icon top left, a
 * circular progress with countdown text bottom right, a centered loading spinner and a
 * ForceLinkView bottom left. The constructor runs three steps in a fixed order. createViews makes
 * the children and applies icons and theme colors, initLayouts works out each child's layout
 * params from theme sizes, and addChildViews attaches the views with those params. Nothing here
 * reacts to input or playback; the getters hand the child views to callers, who update them or
 * attach handlers.
 */
package com.dallero.sdk.View.Video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.View.Defined.CircleProgressLayout;
import com.dallero.sdk.View.Defined.CountdownTextView;
import com.dallero.sdk.View.helper.DimensionUtils;
import com.dallero.sdk.util.CacheFiles;
import com.dallero.sdk.util.ErrorReporter;
import com.dallero.sdk.util.theme.ThemeColors;

public class ControllerView extends RelativeLayout {

    private ImageView closeImage;
    private ImageView muteImage;
    private ProgressBar loadingBar;
    private CountdownTextView remainingTimeView;
    private CircleProgressLayout progressView;
    private LinearLayout progressContainer;
    private ForceLinkView forceLinkView;

    /**
     * One params object per child, all filled by initLayouts; addChildViews reads every one of
     * them, so none may still be null when it runs.
     */
    private RelativeLayout.LayoutParams closeParams;
    private RelativeLayout.LayoutParams muteParams;
    private RelativeLayout.LayoutParams remainingTimeParams;
    private RelativeLayout.LayoutParams loadingParams;
    private LinearLayout.LayoutParams progressParams;
    private LinearLayout.LayoutParams textParams;
    private LayoutParams forceLinkParams;

    private Context context;

    private String logTag = "ControllerView";


    public ControllerView(Context context) {
        this(context, null);
    }

    public ControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * createViews must come first because addChildViews needs both the views and the params;
     * reordering would pass null children or null params to addView.
     */
    public ControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        //setup view
        createViews();
        initLayouts();
        addChildViews();

    }

    private void initLayouts() {
        createTextParams();
        createProgressParams();
        createRemainingTimeParams();
        createCloseParams();
        createMuteParams();
        createLoadingParams();
        createForceLinkParams();
    }

    /**
     * Later children draw above earlier ones, so the force link view sits on top. The progress
     * circle and the countdown text go into their container before the container is placed with
     * remainingTimeParams.
     */
    private void addChildViews() {
        addView(closeImage, closeParams);
        addView(muteImage, muteParams);
        progressContainer.addView(progressView, progressParams);
        progressContainer.addView(remainingTimeView, textParams);
        addView(progressContainer, remainingTimeParams);
        addView(loadingBar, loadingParams);
        addView(forceLinkView, forceLinkParams);
    }

    private void createViews() {
        //create new views
        closeImage = new ImageView(context);
        muteImage = new ImageView(context);
        progressView = new CircleProgressLayout(context);
        loadingBar = new ProgressBar(context);
        forceLinkView = new ForceLinkView(context);
        remainingTimeView = new CountdownTextView(context);

        // customize remaining time
        remainingTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Color.parseColor throws IllegalArgumentException if the theme returns a string it cannot
        // parse, and that would stop construction.
        remainingTimeView.setTextColor(Color.parseColor(ThemeColors.getRemainingTimeColor(context)));
        remainingTimeView.setGravity(Gravity.CENTER);

        //create progress text container
        progressContainer = new LinearLayout(context);
        // Lays the progress circle and the countdown text side by side, centered in the container.
        progressContainer.setOrientation(LinearLayout.HORIZONTAL);
        progressContainer.setGravity(Gravity.CENTER);

        // Each icon has its own try block, so a missing close icon does not stop the mute icon
        // from loading. A failure is reported, and the view is still added with no image.
        try {
            //Set close image and mute image
            closeImage.setImageURI(Uri.fromFile(CacheFiles.getFile(context, CacheFiles.CLOSE_ICON)));
        } catch (Exception ex) {
            ErrorReporter.report(context, ex, logTag, "init");
        }
        try {
            muteImage.setImageURI(Uri.fromFile(CacheFiles.getFile(context, CacheFiles.MUTE_ICON)));
        } catch (Exception ex) {
            ErrorReporter.report(context, ex, logTag, "init");
        }

        createProgressDrawable();
    }

    private void createProgressDrawable() {
        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setColor(Color.parseColor(ThemeColors.getProgressBackgroundColor(context)));

        ShapeDrawable progress = new ShapeDrawable();
        progress.getPaint().setStyle(Paint.Style.FILL);
        progress.getPaint().setColor(Color.parseColor(ThemeColors.getProgressColor(context)));
        ClipDrawable progressBar = new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, progressBar});
        int ID_BACKGROUND = 0;
        int ID_PROGRESS = 1;
        layerDrawable.setId(ID_BACKGROUND, android.R.id.background);
        layerDrawable.setId(ID_PROGRESS, android.R.id.progress);
    }

    private void createCloseParams() {
        // The close button is a square whose side is the theme's close-button size converted from
        // dp to pixels, with the default margin on all four sides.
        int closeButtonHeight = DimensionUtils.dpToPx(context, ThemeColors.getCloseButtonSize(context));
        int padding = DimensionUtils.dpToPx(context, DimensionUtils.DEFAULT_MARGIN);

        closeParams = new RelativeLayout.LayoutParams(closeButtonHeight, closeButtonHeight);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // Start and end alignment rules exist only from API 17, so older releases rely on the
        // right-edge rule alone.
        if (Build.VERSION.SDK_INT >= 17)
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);

        closeParams.setMargins(padding, padding, padding, padding);
    }

    private void createMuteParams() {
        // The mute icon reuses the close-button size, so both top icons match; it mirrors the
        // close icon onto the left or start edge.
        int closeButtonHeight = DimensionUtils.dpToPx(context, ThemeColors.getCloseButtonSize(context));
        int padding = DimensionUtils.dpToPx(context, DimensionUtils.DEFAULT_MARGIN);

        muteParams = new RelativeLayout.LayoutParams(closeButtonHeight, closeButtonHeight);
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        muteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        if (Build.VERSION.SDK_INT >= 17)
            muteParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);

        muteParams.setMargins(padding, padding, padding, padding);
    }

    private void createRemainingTimeParams() {
        // Wraps its content and is pinned to the bottom-right corner; unlike the close icon, it
        // gets no end rule.
        remainingTimeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        remainingTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        remainingTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
    }

    private void createProgressParams() {
        // The progress circle is a square of the theme's progress size, with the default margin on
        // every side.
        int dim = DimensionUtils.dpToPx(context, ThemeColors.getProgressSize(context));
        progressParams = new LinearLayout.LayoutParams(dim, dim);
        int padding = DimensionUtils.dpToPx(context, DimensionUtils.DEFAULT_MARGIN);
        progressParams.setMargins(padding, padding, padding, padding);
    }

    private void createTextParams() {
        // Zero width with weight 1 lets the countdown text take whatever width the container has
        // left after the progress circle.
        textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        textParams.weight = 1;
    }

    private void createForceLinkParams() {
        // The force link view wraps its content in the bottom-left corner, with the default margin
        // on every side.
        forceLinkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        forceLinkParams.addRule(ALIGN_PARENT_LEFT, 1);
        forceLinkParams.addRule(ALIGN_PARENT_BOTTOM, 1);

        int margin = DimensionUtils.dpToPx(context, DimensionUtils.DEFAULT_MARGIN);
        forceLinkParams.setMargins(margin, margin, margin, margin);
    }

    private void createLoadingParams() {
        // The spinner reuses the progress size and is centered on both axes, so it covers the
        // middle of the overlay while loading.
        int loadingSize = DimensionUtils.dpToPx(context, ThemeColors.getProgressSize(context));
        loadingParams = new LayoutParams(loadingSize, loadingSize);
        loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    }

    /**
     * These getters return the same instances that were added in addChildViews, so changes made
     * through them show on screen directly.
     */
    public ProgressBar getLoading() {
        return loadingBar;
    }


    public ImageView getmClose() {
        return closeImage;
    }

    public ForceLinkView getmForceLinkView() {
        return forceLinkView;
    }

    public ImageView getmMute() {
        return muteImage;
    }

    public CircleProgressLayout getmProgress() {
        return progressView;
    }

    public CountdownTextView getmRemainingTime() {
        return remainingTimeView;
    }


}

/*
 * Wraps a full-screen Dialog that cannot be cancelled and shows a message with either a horizontal
 * or a circular progress bar. The Builder supplies colors and dp sizes, and its build call
 * constructs the helper. The helper inflates the layout, sizes the window to the screen, resets
 * both bars and then styles them from the Builder's fields. Each updateProgress call reveals the
 * bar for the chosen type, sets its values and text, and shows the dialog unless the activity is
 * finishing. The context must be an Activity, since it is cast to one for display metrics and the
 * finishing check.
 */
package com.aldaria.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaria.app.util.DensityUtil;
import com.vlawatch.citya.R;

/**
 * ProgressDialog加载框的帮忙类
 */

public class ProgressDialogHelper {

    /**
     * Created once in the constructor and reused for every update. It is never reassigned
     * afterward.
     */
    private Dialog dialog;
    private Context context;
    private Builder builder;

    private TextView messageView;
    private ProgressBar horizontalBar;
    private MCircularProgressBar circularBar;
    private RelativeLayout windowBackground;
    private RelativeLayout dialogViewBg;

    public ProgressDialogHelper(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;

        createDialog();
    }

    private void createDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's own layout params are dropped, and the window
        // size set below decides the dialog's extent.
        View dialogLayout = inflater.inflate(R.layout.mn_progress_bar_dialog_layout, null);
        dialog = new Dialog(context, R.style.MNCustomDialog);
        // 返回键不能取消
        dialog.setCancelable(false);
        // 禁止点击外部取消Dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogLayout);

        // 充满全屏
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Window width and height are set to the display's pixel size so the window background
        // covers the screen.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        dialog.getWindow().setAttributes(layoutParams);

        windowBackground = (RelativeLayout) dialogLayout.findViewById(R.id.dialog_window_background);
        dialogViewBg = (RelativeLayout) dialogLayout.findViewById(R.id.dialog_view_bg);
        messageView = (TextView) dialogLayout.findViewById(R.id.tvShow);
        horizontalBar = (ProgressBar) dialogLayout.findViewById(R.id.horizontalProgressBar);
        circularBar = (MCircularProgressBar) dialogLayout.findViewById(R.id.circularProgressBar);

        // 初始化
        horizontalBar.setVisibility(View.GONE);
        circularBar.setVisibility(View.GONE);
        horizontalBar.setProgress(0);
        horizontalBar.setSecondaryProgress(0);
        circularBar.setProgress(0);
        messageView.setText("");

        // Style is applied last, after all views have been found and reset.
        applyStyle();
    }

    private void applyStyle() {
        // 背景色
        windowBackground.setBackgroundColor(builder.windowBgColor);
        // 文字色
        messageView.setTextColor(builder.titleColor);

        // 弹窗背景
        GradientDrawable bgDrawable = (GradientDrawable) dialogViewBg.getBackground();
        bgDrawable.setColor(builder.viewBgColor);
        bgDrawable.setStroke(DensityUtil.dip2px(context, builder.strokeWidth), builder.strokeColor);
        bgDrawable.setCornerRadius(DensityUtil.dip2px(context, builder.cornerRadius));
        dialogViewBg.setBackground(bgDrawable);

        // ProgressBar
        GradientDrawable progressBgDrawable = new GradientDrawable();
        progressBgDrawable.setColor(builder.progressBgColor);
        progressBgDrawable.setCornerRadius(DensityUtil.dip2px(context, builder.progressCornerRadius));

        GradientDrawable progressSecondDrawable = new GradientDrawable();
        progressSecondDrawable.setColor(builder.progressBgColor);
        progressSecondDrawable.setCornerRadius(DensityUtil.dip2px(context, builder.progressCornerRadius));

        // Each ClipDrawable is anchored left and clips horizontally, so the level ProgressBar
        // gives it sets how much is drawn from the left edge.
        ClipDrawable progressSecondClipDrawable = new ClipDrawable(progressSecondDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setColor(builder.progressColor);
        progressDrawable.setCornerRadius(DensityUtil.dip2px(context, builder.progressCornerRadius));

        ClipDrawable progressClipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] progressDrawables = {progressBgDrawable, progressSecondClipDrawable, progressClipDrawable};
        LayerDrawable computeProgressDrawable = new LayerDrawable(progressDrawables);
        // Tagging layers with the platform ids lets ProgressBar find the background, secondary and
        // primary layers and set their levels. The layer order keeps progress drawn on top.
        computeProgressDrawable.setId(0, android.R.id.background);
        computeProgressDrawable.setId(1, android.R.id.secondaryProgress);
        computeProgressDrawable.setId(2, android.R.id.progress);

        horizontalBar.setProgressDrawable(computeProgressDrawable);
        ViewGroup.LayoutParams layoutParams = horizontalBar.getLayoutParams();
        // progressHeight is in dp and is converted to pixels before it becomes the bar's height.
        layoutParams.height = DensityUtil.dip2px(context, builder.progressHeight);
        horizontalBar.setLayoutParams(layoutParams);

        circularBar.setBackgroundColor(builder.progressBgColor);
        circularBar.setColor(builder.progressColor);
        circularBar.setProgressBarWidth(DensityUtil.dip2px(context, builder.circularWidth));
        circularBar.setBackgroundProgressBarWidth(DensityUtil.dip2px(context, builder.backgroundProgressWidth));
    }

    /**
     * 更新进度条
     *
     * @param progress   进度值
     * @param buffer     缓冲值
     * @param message    更新文字
     */
    public void updateProgress(int progress, int buffer, String message) {
        // Any progressType other than 0 selects the circular bar, which takes only progress, so
        // buffer is ignored there.
        if (builder.progressType == ProgressDialogHelper.Builder.PROGRESS_TYPE_HORIZONTAL) {
            if (horizontalBar.getVisibility() == View.GONE) {
                horizontalBar.setVisibility(View.VISIBLE);
            }
            // If the layout keeps ProgressBar's default max of 100, updateProgress(40, 70, text)
            // fills 40 percent with the progress color and 70 percent with the secondary layer.
            horizontalBar.setProgress(progress);
            horizontalBar.setSecondaryProgress(buffer);
        } else {
            if (circularBar.getVisibility() == View.GONE) {
                circularBar.setVisibility(View.VISIBLE);
            }
            circularBar.setProgress(progress);
        }
        messageView.setText(message);

        // Show is skipped while the activity is finishing, but the new values above are still
        // written to the views.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 更新进度和文字
     *
     * @param progress   进度值
     * @param message    更新文字
     */
    public void updateProgress(int progress, String message) {
        // Passes 0 as buffer, which clears any secondary progress on the horizontal bar.
        updateProgress(progress, 0, message);
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Holds style settings that applyStyle reads directly through package-private fields. Only
     * progressType has a setter here, so the other values keep the defaults set in the
     * constructor.
     */
    public static final class Builder {

        /**
         * Private, yet readable from the outer class because nested classes share access.
         */
        private static final int PROGRESS_TYPE_HORIZONTAL = 0;

        private Context context;

        int windowBgColor;
        int viewBgColor;
        float cornerRadius;
        float strokeWidth;
        int strokeColor;

        int titleColor;

        int progressBgColor;
        float progressCornerRadius;
        int progressColor;
        int progressType;

        // MCircularProgressBar
        int circularWidth;
        int backgroundProgressWidth;

        // HorizontalProgressBar
        int progressHeight;

        public Builder(Context context) {
            this.context = context;

            windowBgColor = context.getResources().getColor(R.color.mn_colorDialogWindowBg);
            viewBgColor = context.getResources().getColor(R.color.mn_colorDialogViewBg);
            strokeColor = context.getResources().getColor(R.color.mn_colorDialogWindowBg);
            titleColor = context.getResources().getColor(R.color.white);
            cornerRadius = 6f;
            strokeWidth = 0f;

            progressBgColor = context.getResources().getColor(R.color.mn_colorDialogProgressBarBgColor);
            progressColor = context.getResources().getColor(R.color.mn_colorDialogProgressBarProgressColor);
            progressCornerRadius = 2f;
            progressType = PROGRESS_TYPE_HORIZONTAL;

            circularWidth = 3;
            backgroundProgressWidth = 1;

            progressHeight = 4;
        }

        /**
         * 设置ProgressBar的类型
         *
         * @param type 0为水平进度条，其他为圆形进度条
         */
        public Builder setProgressType(int type) {
            progressType = type;
            return this;
        }

        /**
         * Each call creates a new helper and a new Dialog from the same settings.
         */
        public ProgressDialogHelper build() {
            return new ProgressDialogHelper(context, this);
        }
    }
}

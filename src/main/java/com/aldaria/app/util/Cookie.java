/*
 * Shows a sliding message banner. setOptions copies a CookieTips.CookieConfig into the inflated
 * icon, title, message and action views, then loads enter and exit animations chosen by gravity.
 * The end of the enter animation schedules the exit after duration milliseconds, and the end of
 * the exit schedules removal from the parent 200 ms later. Pressing the action button runs the
 * callback and starts the exit early. Both animations are loaded only in setOptions, so it must
 * run before the banner is shown; gravity also decides the padding and how onLayout places the
 * container.
 */
package com.aldaria.app.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vlawatch.citya.R;

final class Cookie extends LinearLayout {

    private ImageView iconView;

    private TextView titleView;

    private TextView messageView;

    private TextView actionView;

    private LinearLayout container;

    private Animation enterAnimation;

    private Animation exitAnimation;

    /**
     * Milliseconds the banner stays fully shown between the end of the enter animation and the
     * start of the exit; setOptions replaces it with config.duration.
     */
    private long duration = 2000;

    /**
     * Only BOTTOM selects the bottom slide animations and the padding; any other value gets the
     * top animations, and onLayout gives TOP its own bounds.
     */
    private int gravity = Gravity.BOTTOM;

    public Cookie(Context context) {
        this(context, null);
    }

    public Cookie(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Cookie(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // Inflates the layout into this view itself, so the findViewById calls below resolve
        // children of this banner.
        inflate(getContext(), R.layout.layout_cookie, this);

        container = (LinearLayout) findViewById(R.id.cookie);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        actionView = (TextView) findViewById(R.id.btn_action);
    }

    private void showAnimation() {
        // Bottom gravity slides in from the bottom; every other gravity slides in from the top.
        enterAnimation = AnimationUtils
                .loadAnimation(getContext(), gravity == Gravity.BOTTOM ? R.anim.slide_in_from_bottom : R.anim.slide_in_from_top);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The exit waits for duration after the entry completes, so the 2000 ms default
                // keeps the banner fully shown for two seconds.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startExitAnimation();
                    }
                }, duration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // setAnimation only attaches the animation, which runs the next time the view is drawn,
        // once the banner has a parent.
        setAnimation(enterAnimation);
    }

    /**
     * Loads the exit animation matching the gravity.
     */
    private void prepareExitAnimation() {
        // Loaded here so that startExitAnimation has an animation to play; startExitAnimation
        // later replaces this no-op listener.
        exitAnimation = AnimationUtils
                .loadAnimation(getContext(), gravity == Gravity.BOTTOM ? R.anim.slide_out_to_bottom : R.anim.slide_out_to_top);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Plays the exit animation and removes the view when it ends.
     */
    private void startExitAnimation() {
        // Replaces the no-op listener from prepareExitAnimation so that the end of the exit
        // triggers removal. exitAnimation must already have been loaded by setOptions.
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeFromParent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(exitAnimation);
    }

    /**
     * Detaches this view from its parent after a short delay.
     */
    private void removeFromParent() {
        // Removal waits 200 ms after the exit ends. The parent check turns a second removal into a
        // no-op, as when the action button has already started the exit and the timer starts it
        // again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent();
                if (parent != null) {
                    clearAnimation();
                    ((ViewGroup) parent).removeView(Cookie.this);
                }
            }
        }, 200);

    }

    public int getCookieGravity() {
        return gravity;
    }

    /**
     * @param config display options; ignored when null
     */
    public void setOptions(final CookieTips.CookieConfig config) {
        if (config != null) {
            duration = config.duration;

            // Gravity is stored before showAnimation and prepareExitAnimation run below, because
            // both pick their animation resources from it.
            gravity = config.layoutGravity;

            // The icon, title, message and action views change only when the config supplies a
            // value; otherwise they keep the visibility given by the layout.
            if (config.iconResId != 0) {
                iconView.setVisibility(VISIBLE);
                iconView.setBackgroundResource(config.iconResId);
            }

            if (!TextUtils.isEmpty(config.title)) {
                titleView.setVisibility(VISIBLE);
                titleView.setText(config.title);
                if (config.titleColor != 0) {
                    titleView.setTextColor(ContextCompat.getColor(getContext(), config.titleColor));
                }
            }

            // The title resource is applied after the title string, so when both are set the
            // resource text wins; the message follows the same order below.
            if (config.titleResId != 0) {

                titleView.setVisibility(VISIBLE);
                titleView.setText(config.titleResId);
                if (config.titleColor != 0) {
                    titleView.setTextColor(ContextCompat.getColor(getContext(), config.titleColor));
                }
            }

            if (!TextUtils.isEmpty(config.message)) {
                messageView.setVisibility(VISIBLE);
                messageView.setText(config.message);
                if (config.messageColor != 0) {
                    messageView.setTextColor(ContextCompat.getColor(getContext(), config.messageColor));
                }
            }

            if (config.messageResId != 0) {
                messageView.setVisibility(VISIBLE);
                messageView.setText(config.messageResId);
                if (config.messageColor != 0) {
                    messageView.setTextColor(ContextCompat.getColor(getContext(), config.messageColor));
                }
            }

            // The action button is shown only when it has both text and a callback.
            if(!TextUtils.isEmpty(config.actionText) && config.callback != null){
                actionView.setVisibility(VISIBLE);
                actionView.setText(config.actionText);
                actionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        config.callback.onClick();
                        // After the callback runs, the exit starts at once instead of waiting for
                        // the delayed one.
                        startExitAnimation();
                    }
                });
                if(config.actionColor != 0){
                    actionView.setTextColor(ContextCompat.getColor(getContext(), config.actionColor));
                }
            }

            if(config.backgroundColor != 0){
                container.setBackgroundColor(ContextCompat.getColor(getContext(), config.backgroundColor));
            }

            // Default padding on all four sides is added only for bottom gravity.
            int p = getContext().getResources().getDimensionPixelSize(R.dimen.default_padding);
            if(gravity == Gravity.BOTTOM){
                container.setPadding(p, p, p, p);
            }

            showAnimation();
            prepareExitAnimation();

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For TOP gravity the children are laid out from y 0 down to the container's measured
        // height, ignoring the given top and bottom; other gravities use the given bounds.
        if(gravity == Gravity.TOP){
            super.onLayout(changed, l, 0, r, container.getMeasuredHeight());
        }else{
            super.onLayout(changed, l, t, r, b);
        }
    }
}

package com.aldaria.app.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Builds and shows a Cookie tip.
 */
public class CookieTips {

    public interface OnActionClickListener {
        void onClick();
    }

    /**
     * The fields as Cookie.setOptions reads them; the comment gives what Cookie does with each.
     */
    static class CookieConfig {
        long duration = 2000;        // shown for this many ms
        int layoutGravity = Gravity.BOTTOM; // Gravity.TOP or BOTTOM
        int iconResId;               // icon drawable
        String title;                // title text
        int titleColor;              // title colour resource
        int titleResId;              // title string resource
        String message;              // message text
        int messageColor;            // message colour resource
        int messageResId;            // message string resource
        String actionText;           // action button text
        OnActionClickListener callback; // action button listener
        int actionColor;             // action colour resource
        int backgroundColor;         // background colour resource
    }

    public static class CookieBuilder {

        private final Activity context;

        private final CookieConfig config = new CookieConfig();

        public CookieBuilder(Activity activity) {
            this.context = activity;
        }

        /**
         * A drawable becomes the icon. A string resource (callers pass one first, as in
         * TipUtil.showTip(ctx, R.string.main_commind, R.string.x)) becomes the title. 0 and ids
         * that are no resource are ignored.
         */
        public CookieBuilder setIcon(int resId) {
            if (resId == 0 || context == null) {
                return this;
            }
            try {
                String type = context.getResources().getResourceTypeName(resId);
                if ("string".equals(type)) {
                    config.titleResId = resId;
                } else if ("drawable".equals(type) || "mipmap".equals(type) || "color".equals(type)) {
                    config.iconResId = resId;
                }
            } catch (Resources.NotFoundException e) {
                // not a resource, e.g. Toast.LENGTH_LONG: no icon
            }
            return this;
        }

        public CookieBuilder setTitle(String title) {
            config.title = title;
            return this;
        }

        public CookieBuilder setTitleColor(int colorResId) {
            config.titleColor = colorResId;
            return this;
        }

        public CookieBuilder setMessage(int stringResId) {
            config.messageResId = stringResId;
            return this;
        }

        public CookieBuilder setMessage(String message) {
            config.message = message;
            return this;
        }

        public CookieBuilder setMessageColor(int colorResId) {
            config.messageColor = colorResId;
            return this;
        }

        public CookieBuilder setBackgroundColor(int colorResId) {
            config.backgroundColor = colorResId;
            return this;
        }

        /** Gravity.TOP or Gravity.BOTTOM. */
        public CookieBuilder setGravity(int layoutGravity) {
            config.layoutGravity = layoutGravity;
            return this;
        }

        public CookieBuilder setDuration(long duration) {
            config.duration = duration;
            return this;
        }

        /**
         * A bottom tip goes into the content view, a top one into the decor view so it covers
         * the status bar area, as Cookie's layout expects. Nothing is shown for a finishing
         * activity.
         */
        public void show() {
            if (context == null || context.isFinishing()) {
                return;
            }
            Cookie cookie = new Cookie(context);
            cookie.setOptions(config);
            ViewGroup decorView = (ViewGroup) context.getWindow().getDecorView();
            ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);
            boolean bottom = cookie.getCookieGravity() == Gravity.BOTTOM;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, bottom ? Gravity.BOTTOM : Gravity.TOP);
            if (bottom && content != null) {
                content.addView(cookie, params);
            } else {
                decorView.addView(cookie, params);
            }
        }
    }
}

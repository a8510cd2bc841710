// Stand-in for io.blushine's MaterialShowcaseView (not served here): a plain full-screen overlay
// with a title, a content text and a dismiss button, added to the activity's window after the
// delay and removed when dismissed. With setSingleUse the overlay shows once per id (kept in
// shared preferences).
package io.blushine.android.ui.showcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends LinearLayout {

    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private MaterialShowcaseView(Builder builder) {
        super(builder.activity);
        Activity activity = builder.activity;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        if (builder.backgroundColorRes != 0) {
            // The overlay dims what lies below it.
            setBackgroundColor((activity.getColor(builder.backgroundColorRes) & 0x00FFFFFF) | 0xDD000000);
        }
        int textColor = builder.contentTextColorRes != 0 ? activity.getColor(builder.contentTextColorRes) : 0xFFFFFFFF;

        if (builder.titleTextRes != 0) {
            TextView titleView = new TextView(activity);
            titleView.setText(builder.titleTextRes);
            titleView.setTextColor(textColor);
            titleView.setTextSize(20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            addView(titleView);
        }
        if (builder.contentTextRes != 0) {
            TextView contentView = new TextView(activity);
            contentView.setText(builder.contentTextRes);
            contentView.setTextColor(textColor);
            contentView.setTextSize(16);
            addView(contentView);
        }
        if (builder.dismissTextRes != 0) {
            Button dismissButton = new Button(activity);
            dismissButton.setText(builder.dismissTextRes);
            if (builder.dismissBackgroundColorRes != 0) {
                dismissButton.setBackgroundColor(activity.getColor(builder.dismissBackgroundColorRes));
            }
            dismissButton.setOnClickListener(v -> hide());
            addView(dismissButton);
        } else {
            setOnClickListener(v -> hide());
        }
    }

    private void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final Activity activity;
        private int titleTextRes;
        private int contentTextRes;
        private int dismissTextRes;
        private String singleUseId;
        private int contentTextColorRes;
        private int backgroundColorRes;
        private int dismissBackgroundColorRes;
        private long delayMillis;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitleText(int resId) {
            titleTextRes = resId;
            return this;
        }

        public Builder setContentText(int resId) {
            contentTextRes = resId;
            return this;
        }

        public Builder setDismissText(int resId) {
            dismissTextRes = resId;
            return this;
        }

        public Builder setSingleUse(String showcaseId) {
            singleUseId = showcaseId;
            return this;
        }

        public Builder setContentTextColor(int colorRes) {
            contentTextColorRes = colorRes;
            return this;
        }

        public Builder setBackgroundColor(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public Builder setDismissBackgroundColor(int colorRes) {
            dismissBackgroundColorRes = colorRes;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        /**
         * Shows the overlay after the delay, unless it is single use and was shown before.
         */
        public MaterialShowcaseView show() {
            if (singleUseId != null && prefs(activity).getBoolean(singleUseId, false)) {
                return null;
            }
            final MaterialShowcaseView view = new MaterialShowcaseView(this);
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.postDelayed(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (singleUseId != null) {
                    prefs(activity).edit().putBoolean(singleUseId, true).apply();
                }
                decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }, delayMillis);
            return view;
        }
    }
}

/*
 * Shows a usage or notification permission guide as a 102 dp panel pinned to the bottom of the
 * dialog container. The "permission" extra picks the title, and a Lottie switch animation replays
 * until the activity is finishing. Once the title has been laid out, its line count sets the
 * animation's top margin. Touches on the panel are consumed, and any touch that reaches the root
 * container closes the activity.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.config.DebugConfig;
import com.master.booster.util.DisplayUtils;

import world.unguent.celery.R;

public class GuideDialogActivity extends Activity {

    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_permission_guide_dialog);
        rootLayout = (RelativeLayout) findViewById(R.id.dialog_container);
        setupGuideView();
    }

    private void setupGuideView() {

        // Defaults to 0 when the extra is missing, which keeps the notification guide title.
        final int permission = getIntent().getIntExtra("permission", 0);
        View view = LayoutInflater.from(this).inflate(R.layout.notification_permission_guide_layout, null, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The fixed 102 dp height replaces the WRAP_CONTENT height given above.
        lp.height = DisplayUtils.dpToPx(this, 102);
        view.setLayoutParams(lp);
        rootLayout.addView(view);
        setContentView(rootLayout);
        // Consuming every touch here keeps taps on the panel from reaching the root listener that
        // closes the activity.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        final TextView titleView = (TextView) view.findViewById(R.id.notification_guide_dialog_title);
        String title = getString(R.string.notification_guide_dialog_title);
        // 3 requests the usage access guide
        if (permission == 3) {
            title = getString(R.string.usage_guide_dialog_title);
        }
        // The chosen title is a format string filled with the app name.
        titleView.setText(String.format(title,getString(R.string.app_name)));
        final LottieAnimationView switchAnimView = (LottieAnimationView) view.findViewById(R.id.notification_permission_guide_switch);
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = titleView.getLineCount();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) switchAnimView.getLayoutParams();
                if (DebugConfig.DEBUG) {
                    Log.d(GuideDialogActivity.class.getSimpleName(), "lineCount：" + lineCount);
                }
                if (lineCount == 2) {
                    lp.topMargin = (int) getResources().getDimension(R.dimen.dimen_58dp);
                } else if (lineCount == 1) {
                    lp.topMargin = (int) getResources().getDimension(R.dimen.dimen_46dp);
                }
                switchAnimView.setLayoutParams(lp);
            }
        });

        switchAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Replaying on each end makes the switch animation loop until the activity is
            // finishing.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }
                switchAnimView.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        switchAnimView.playAnimation();
        // A touch outside the panel closes the activity; returning false leaves the event
        // unconsumed.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Runs a phone memory boost screen that first makes sure the app has usage access, sending the
 * user to the system settings screen if it does not. It then decides from the last boost time
 * whether to scan again. A scan loads running apps on a background thread, preselects every app
 * not on the white list, and animates the usage percentage before revealing the list. When fewer
 * than five minutes have passed since the last boost, it goes straight to the finish page.
 * Pressing boost stores clean-memory figures in AppPreferences, plays the list, boost and icon
 * animations over 3.5 s, then broadcasts a clean intent, hands the selected packages to
 * MemoryUtils.killProcesses and shows the result page with an ad. appList, selectedApps and
 * systemMemory are shared by the adapter, the memory calculations and the background loader.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.adapter.AppAdapter;
import com.master.booster.bean.AppInfo;
import com.master.booster.config.DebugConfig;
import com.master.booster.thread.AsyncExecutor;
import com.master.booster.settings.AppPreferences;
import com.master.booster.ads.NativeAdManager;
import com.master.booster.util.AdLoader;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.MemoryUtils;
import com.master.booster.util.SizeFormatter;
import com.master.booster.view.MemoryLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tracking.analytics.AnalyticsTracker;
import world.unguent.celery.R;

/**
 * Acts as the click listener for the boost and title back buttons, and as the adapter's selection
 * listener, which enables boost only while at least one app is selected.
 */
public class MemBoostActivity extends AppCompatActivity implements View.OnClickListener,
        AppAdapter.OnSelectionChangeListener  {
    private static final String logTag = "MemBoostActivity";

    /**
     * Running apps shown in the list. loadAppList replaces it on a background thread; initViews
     * and the list delete animation clear it. The adapter and every memory calculation read it
     * directly.
     */
    private List<AppInfo> appList = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Index 0 is used memory and index 1 is total memory, both in KB as passed to
     * SizeFormatter.formatKb. Both stay 0 until loadAppList fills them from
     * MemoryUtils.getSystemMemory.
     */
    private int[] systemMemory = {0, 0};

    /**
     * Selection keyed by package name: an app counts as checked exactly when its key is present.
     * Loading adds every non-white-listed app, and the check image toggles single entries.
     */
    private HashMap<String, AppInfo> selectedApps = new HashMap<>();

    private ListView listView;

    private Button boostButton;
    private TextView memoryUsedText;
    private TextView titleText;
    private ImageView titleLeftButton;
    private RelativeLayout progressBarLayout;
    private RelativeLayout boostAnimationLayout;
    private LottieAnimationView boostAnimation;
    private RelativeLayout scanningLayout;
    private RelativeLayout contentLayout;
    private LottieAnimationView scanningLottie;

    private MemoryLayout memoryLayout;

    private int colorBlue = 0xFF0091EA;
    private int colorOrange = 0xFFFF8542;
    private int colorRed = 0xFFEB5242;

    private TaskListAdapter adapter;
    private PackageManager packageManager;
    /**
     * Comes from the intent extra and defaults to true. When false, initViews skips the scanning
     * layout and shows the content at once. onActivityResult sets it back to true before
     * reinitialising.
     */
    private boolean showAnimation = true;
    /**
     * Snapshot of selectedApps values taken in playBoostAnimation, so that the delayed icon steps
     * can address apps by index.
     */
    private ArrayList<AppInfo> selectedAppList = new ArrayList<>();
    /**
     * Set by onBackPressed so that pending icon steps stop touching the views.
     */
    private boolean isBackPressed = false;
    /**
     * True when at least five minutes have passed since the last boost. startBoost sets it to
     * false, which makes updateMemoryText and updateUsagePercent subtract the last cleaned memory.
     */
    private boolean shouldRescan;
    private Set<String> excludedPackages;
    private AnalyticsTracker analyticsTracker;

    /**
     * Kept in a field so that cancelling the scanning Lottie can also cancel the count-up.
     */
    private ValueAnimator scanAnimator;

    /**
     * Counts from 0 to the target percentage over 1.5 s and pushes each value into the memory view
     * and the percent text. At the end it swaps the scanning layout for the content, restores the
     * dark title and white status bar, and, when rescanning, flips the centre to show the
     * cleanable size. The memoryLayout parameter shadows the field, so the listener reaches the
     * field through MemBoostActivity.this.
     */
    private void animateMemoryPercent(int systemMemoryPercent, final TextView percent, final TextView unit, final RelativeLayout memoryLayout) {
        scanAnimator = ValueAnimator.ofInt(0, systemMemoryPercent);
        scanAnimator.setDuration(1500);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int percentValue =(Integer)animation.getAnimatedValue();
                // The target can fall below zero after the last clean memory is subtracted, so
                // negative steps are shown as 0.
                if (percentValue < 0) {
                    percentValue = 0;
                }
                if (DebugConfig.DEBUG) {
                    Log.d(logTag, "percent:" + percentValue);
                }
                MemBoostActivity.this.memoryLayout.setMemUsage(percentValue);
                if (percent != null) {
                    percent.setText(percentValue + "");
                }
            }
        });
        scanAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity may already be closing when the 1.5 s run ends, and in that case
                // the views are left alone.
                if (isFinishing()) {
                    return;
                }
                if (scanningLottie != null) {
                    scanningLottie.pauseAnimation();
                }
                scanningLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                titleText.setTextColor(getResources().getColor(R.color.colorBlack));
                titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(
                            ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
                }
                // Only a fresh scan switches the centre from a percentage to the cleanable amount.
                if (shouldRescan) {
                    animateTextSwitch(percent, unit, memoryLayout);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scanAnimator.start();
    }

    /**
     * Shows the icon at index and an "n/total apps" counter; index 0 of 3 apps reads "1/3
     * apps". Scale and alpha are reset in case an earlier animation changed them. index
     * must be below selectedAppList.size().
     */
    private void showAppIcon(ImageView appIcon, TextView textView, int index) {
        // Icon steps posted before the user backed out still run, so this stops them from changing
        // the views.
        if (isBackPressed) {
            return;
        }
        textView.setText((index + 1) + "/" + selectedAppList.size() + " apps");
        appIcon.clearAnimation();
        appIcon.setScaleX(1f);
        appIcon.setScaleY(1f);
        appIcon.setAlpha(1f);
        Drawable icon = selectedAppList.get(index).icon;
        // Entries without a cached icon load one from the PackageManager. If the package is gone,
        // icon stays null and the view is cleared.
        if (icon == null) {
            try {
                icon = packageManager.getApplicationInfo(
                        selectedAppList.get(index).packageName, 0).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        appIcon.setImageDrawable(icon);
    }

    /**
     * Inflates the half-screen ad layout and asks NativeAdManager to fill it. The container is
     * cleared, shown and given the ad view, centred horizontally, only when an ad arrives; a
     * failure leaves the container as it was.
     */
    private void loadAd(RelativeLayout container) {
        View adLayout = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        NativeAdManager adManager = NativeAdManager.getInstance(this);
        adManager.requestAd(12, adLayout, 1, new NativeAdManager.AdLoadCallback() {
            @Override
            public void onAdReady(int adKey, View adView, int adType) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                container.addView(adView, layoutParams);
            }

            @Override
            public void onAdFailed(int adKey, int adType) {

            }
        });
    }

    /**
     * Shows the used memory as system used memory plus the sum of each listed app's memory, minus
     * the last cleaned memory when not rescanning. For example, 2,000,000 KB used plus 300,000 KB
     * of apps gives 2,300,000 KB, formatted against the formatted total.
     */
    private void updateMemoryText(TextView textView) {
        String totalRam = SizeFormatter.formatKb(systemMemory[1]);
        if (DebugConfig.DEBUG) {
            Log.e(logTag, "Total Memory: " + systemMemory[1]);
            Log.e(logTag, "Usage Memory: " + systemMemory[0]);
        }
        int appUsage = 0;
        for (AppInfo info : appList) {
            appUsage += info.memory;
        }
        int usedMem = systemMemory[0] + appUsage;

        if (!shouldRescan) {
            usedMem -= AppPreferences.getInstance().getLastCleanMem();
        }

        String currentRam = SizeFormatter.formatKb(usedMem);
        memoryUsedText.setText(currentRam + " / " + totalRam);
    }

    /**
     * Replaces the centre percentage with the cleanable size from calculateCleanMemory and splits
     * the formatted text into a number and a two-letter unit. If formatKb returns "150MB", the
     * percent shows "150" and the unit shows "MB". Any other suffix returns early and leaves the
     * number unchanged.
     */
    private void updateUsedMemory(TextView percent, TextView unit) {
        memoryLayout.updateUsage(adapter.getCount(), true);
        if (percent == null) {
            return;
        }
        String cleanSize = SizeFormatter.formatKb(calculateCleanMemory());
        percent.setTextSize(44);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) unit.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtils.dpToPx(this, 6);
        unit.setLayoutParams(layoutParams);
        if (cleanSize.endsWith("MB")) {
            unit.setText("MB");
        } else if (cleanSize.endsWith("GB")) {
            unit.setText("GB");
        } else if (cleanSize.endsWith("KB")) {
            unit.setText("KB");
        } else {
            return;
        }
        percent.setText(cleanSize.substring(0, cleanSize.length() - 2));
    }

    /**
     * Derives the used-memory percentage from systemMemory alone; the app sum is only logged.
     * Index 1 is the divisor.
     */
    private void updateUsagePercent(TextView percent, TextView unit, RelativeLayout memoryLayout) {
        int usagePercent = 0;
        int totalMemory = systemMemory[1];
        int appUsage = 0;
        for (AppInfo info : appList) {
            appUsage += info.memory;
        }
        if (DebugConfig.DEBUG) {
            Log.d(logTag, "mSystemMemory[0]:" + systemMemory[0] +
                    ",mSystemMemory[1]:" + systemMemory[1] + ",appUsage:"
                    + appUsage);
        }
        // Example: 3,000,000 KB used of 4,000,000 KB gives 75, plus 2, so 77.
        usagePercent = (int) (((float) (systemMemory[0])) / totalMemory * 100) + 2;

        // Without a rescan, the last cleaned memory is removed before dividing and 2 is subtracted
        // instead of added. This is where the value can drop below 0.
        if (!shouldRescan) {
            usagePercent = (int) (((float) (systemMemory[0] - AppPreferences.getInstance().getLastCleanMem())) / totalMemory * 100) - 2;
        }

        // Caps the display at 99, so 98 + 2 = 100 shows as 99.
        if (usagePercent >= 100) {
            usagePercent = 99;
        }
        animateMemoryPercent(usagePercent, percent, unit, memoryLayout);
    }

    /**
     * Slides the result text up, moves and fades the finish animation, and brings in the ad
     * container. When the text slide ends, it shows the result image and calls AdLoader. A
     * non-empty description shows the optimized text instead of the boosted count.
     */
    private void showResult(final LottieAnimationView finishLottie,
                            final View animationLayout, String description) {
        TextView boostedText = (TextView) animationLayout.findViewById(R.id.boosted);
        Typeface face = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        boostedText.setTypeface(face);
        TextView optimizedText = (TextView) animationLayout.findViewById(R.id.optimized);
        TextView descriptionText = (TextView) animationLayout.findViewById(R.id.description);
        int num = AppPreferences.getOrCreate(MemBoostActivity.this).getBoostSaveApps();
        boostedText.setText(num + "  " + getResources().getString(R.string.apps));
        final LinearLayout resultLayout = (LinearLayout) animationLayout.findViewById(R.id.result_layout);
        resultLayout.setVisibility(View.VISIBLE);
        final RelativeLayout adLayout = (RelativeLayout) animationLayout.findViewById(R.id.ad_container);
        final ImageView resultImage = (ImageView) animationLayout.findViewById(R.id.image);
        int screenHeight = DisplayUtils.getScreenHeight();
        // The text slides up by half of the screen height less 56 dp. On a 1920 px screen at a
        // density of 3, that is (1920 − 168) / 2 = 876 px.
        int distance = (screenHeight - DisplayUtils.dpToPx(this, 56)) / 2;
        if (!TextUtils.isEmpty(description)) {
            boostedText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            optimizedText.setVisibility(View.VISIBLE);
            // The optimized text uses 72 dp instead, so it comes to rest at a different height.
            distance = (screenHeight - DisplayUtils.dpToPx(this, 72)) / 2;
        } else {
            boostedText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            optimizedText.setVisibility(View.GONE);
        }
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(resultLayout, "translationY", -distance);
        textAnimator.setDuration(1500);
        textAnimator.setInterpolator(new LinearInterpolator());
        textAnimator.start();
        // The finish Lottie rises half a screen while fading to transparent over the same 1.5 s,
        // so it is gone by the time the result image appears.
        ObjectAnimator lottieSlideAnimator = ObjectAnimator.ofFloat(finishLottie, "translationY", -DisplayUtils.getScreenHeight() / 2);
        lottieSlideAnimator.setDuration(1500);
        lottieSlideAnimator.setInterpolator(new LinearInterpolator());
        lottieSlideAnimator.start();
        ObjectAnimator finishAnimator = ObjectAnimator.ofFloat(finishLottie, "alpha", 1, 0);
        finishAnimator.setDuration(1500);
        finishAnimator.start();
        // The container is shown and animated before any ad exists; loadAd fills it later only if
        // an ad is ready.
        adLayout.setVisibility(View.VISIBLE);
        loadAd(adLayout);
        adLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_result_animation));
        textAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }
                resultImage.setVisibility(View.VISIBLE);
                Animation resultImageAnimation =
                        AnimationUtils.loadAnimation(MemBoostActivity.this, R.anim.result_image_translation);
                resultImage.startAnimation(resultImageAnimation);
                finishLottie.setVisibility(View.INVISIBLE);
                if (isFinishing()) {
                    return;
                }
                // The full ad from AdLoader is requested only after the text has finished sliding
                // and the result image has started.
                AdLoader.getInstance(MemBoostActivity.this).showAd(MemBoostActivity.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * An empty description is passed after a boost or a skipped scan. A non-empty one shows the
     * optimized text.
     */
    private void showFinishPage(String description) {
        // The finish page sits on a coloured status bar, so the title and back arrow switch to
        // white.
        titleText.setTextColor(getResources().getColor(R.color.colorWhite));
        titleLeftButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF7284F5)));
        }
        View resultPage = findViewById(R.id.mem_boost_finish_layout);
        resultPage.setVisibility(View.VISIBLE);
        final LottieAnimationView finishLottie = (LottieAnimationView) resultPage.findViewById(R.id.finish_animation);
        finishLottie.playAnimation();
        // The result slide starts only when the finish Lottie ends; the description given here
        // decides which text showResult displays.
        finishLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }
                showResult(finishLottie, resultPage, description);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Squashes the memory view horizontally to zero width about its centre over 600 ms. It swaps
     * in the cleanable size while the view is invisible, then grows the view back over 600 ms.
     * Both animations act on the memoryLayout field, not the parameter of the same name.
     */
    private void animateTextSwitch(final TextView percent, final TextView mbUnit, final RelativeLayout memoryLayout) {
        ScaleAnimation shrinkAnim = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        final ScaleAnimation growAnim = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim.setDuration(600);
        growAnim.setDuration(600);
        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFinishing()) {
                    return;
                }
                // Updating at the midpoint hides the change from percentage to size inside the
                // squash.
                updateUsedMemory(percent, mbUnit);
                MemBoostActivity.this.memoryLayout.setAnimation(growAnim);
                growAnim.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        MemBoostActivity.this.memoryLayout.setAnimation(shrinkAnim);
        shrinkAnim.start();

    }

    private void initData() {
        layoutInflater = LayoutInflater.from(getApplicationContext());
        long lastBoostedTime = AppPreferences.getInstance().getLastBoostedTime();
        long currentTime = System.currentTimeMillis();
        // 5 × 60 × 1000 = 300,000 ms. A boost two minutes ago gives false, and initViews then
        // shows the finish page with no scan.
        shouldRescan = currentTime - lastBoostedTime >= 5 * 60 * 1000;
        // initViews empties appList, so the scan starts after it, or it could empty the scan's list.
        initViews();
        if (shouldRescan) {
            loadAppList();
        }

        String from = getIntent().getStringExtra("from");
        // An activity opened from the notification removes that notification.
        if (from != null && from.equals("notification")) {
            cancelNotification();

        }
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10086);
    }

    private void initViews() {
        scanningLayout = (RelativeLayout) findViewById(R.id.scanning_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        listView = (ListView) findViewById(R.id.lv_tasklist);
        titleLeftButton = (ImageView) findViewById(R.id.main_title_left_button);
        titleLeftButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.main_title_text);
        titleText.setText(getResources().getString(R.string.phone_boost));
        boostButton = (Button) findViewById(R.id.btn_boost);
        memoryLayout = (MemoryLayout) findViewById(R.id.mr_used_percent);
        boostAnimationLayout = (RelativeLayout) findViewById(R.id.boost_animation_layout);
        boostAnimation = (LottieAnimationView) findViewById(R.id.boost_animation);
        // Converts the screen width to dp: 360 dp or narrower plays the boost Lottie at 0.8 scale,
        // and anything wider at 1.4.
        int screenWidth = DisplayUtils.pxToDp(MemBoostActivity.this,
                DisplayUtils.getScreenWidth(MemBoostActivity.this));
        if (screenWidth <= 360) {
            boostAnimation.setScale(.8f);
        } else {
            boostAnimation.setScale(1.4f);
        }

        memoryUsedText = (TextView) findViewById(R.id.tv_memory_used);
        // Boost stays disabled until loadAppList finds at least one app.
        boostButton.setEnabled(false);
        adapter = new TaskListAdapter();
        adapter.setSelectionListener(this);
        listView.setAdapter(adapter);
        memoryLayout.setMemUsage(0);
        progressBarLayout = (RelativeLayout) findViewById(R.id.progress_bar_layout);
        // A recent boost shows the finish page and skips setting up the scan views.
        if (!shouldRescan) {
            showContentWithoutScan();
            return;
        }
        if (showAnimation) {
            // Any old entries are cleared so the list is empty behind the scanning layout.
            appList.clear();
            adapter.notifyDataSetChanged();
            titleText.setTextColor(getResources().getColor(R.color.colorBlack));
            titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
            scanningLottie = (LottieAnimationView) findViewById(R.id.scanning_lottie);
            scanningLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            // The scanning Lottie loops until animateMemoryPercent pauses it when the count-up
            // ends.
            scanningLottie.setRepeatMode(ValueAnimator.RESTART);
            scanningLottie.setRepeatCount(ValueAnimator.INFINITE);
            float scale = DisplayUtils.pxToDp(this, DisplayUtils.getScreenWidth(this)) / 360.0f;
            if (DebugConfig.DEBUG) {
                Log.d(logTag, "scanning animation scale:" + scale);
            }
            scanningLottie.setScale(4);
            scanningLottie.playAnimation();
            scanningLottie.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                // Cancelling the looping scan also stops the count-up, so its end handler then
                // runs early.
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (scanAnimator != null) {
                        scanAnimator.cancel();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            TextView percent = (TextView) findViewById(R.id.usage_percent);
            TextView unit = (TextView) findViewById(R.id.unit);
            Typeface face = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
            percent.setTypeface(face);
            unit.setTypeface(face);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(
                        ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
            }
            // Without the scan animation the content is shown at once, but loadAppList still
            // starts the count-up when the data arrives.
            scanningLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showContentWithoutScan() {
        scanningLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        showFinishPage("");
    }

    /**
     * 异步初始化应用列表
     */
    private void loadAppList() {
        synchronized (appList) {
            AsyncExecutor.runInBackground(new Runnable() {

                @Override
                public void run() {
                    // The white list and memory figures are read on the background thread to keep
                    // the main thread free.
                    excludedPackages = AppPreferences.getInstance().getWhiteList();

                    // 系统内存信息
                    systemMemory = MemoryUtils.getSystemMemory();
                    // appList is replaced on the background thread. The adapter is only told about
                    // the new list from the block posted to the main thread.
                    appList = AppUtils.getInstance(MemBoostActivity.this).getRunningApps(getApplicationContext());
                    // Every running app not on the white list is checked, and white-listed ones
                    // are unchecked. Existing entries are not cleared first.
                    for (AppInfo info : appList) {
                        if (excludedPackages.contains(info.packageName)) {
                            selectedApps.remove(info.packageName);
                        } else {
                            selectedApps.put(info.packageName, info);
                        }
                    }

                    // View updates must run on the main thread, so the results are posted there.
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("applist", appList.size() + " ");

                            // A non-empty list enables boost, fills the texts and starts the
                            // count-up before notifying the adapter. An empty list shows the
                            // finish page with the optimized text.
                            if (appList != null && appList.size() != 0) {
                                boostButton.setEnabled(true);
                                boostButton.setOnClickListener(MemBoostActivity.this);
                                progressBarLayout.setVisibility(View.GONE);
                                TextView percent = (TextView) findViewById(R.id.usage_percent);
                                TextView unit = (TextView) findViewById(R.id.unit);
                                TextView used = (TextView) findViewById(R.id.used_of_all);
                                Typeface face = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
                                percent.setTypeface(face);
                                unit.setTypeface(face);
                                RelativeLayout centerContainer = (RelativeLayout) findViewById(R.id.usage_layout);
                                updateMemoryText(used);
                                updateUsagePercent(percent, unit, centerContainer);
                                adapter.notifyDataSetChanged();
                            } else {
                                showFinishPage(getResources().getString(R.string.optimized));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Clears shouldRescan before checking the selection, so the memory texts subtract the last
     * clean even if nothing is selected. An empty selection only shows a toast.
     */
    private void startBoost() {
        shouldRescan = false;
        if (selectedApps.size() == 0) {
            Toast.makeText(this, R.string.please_choose_app, Toast.LENGTH_SHORT).show();
            return;
        }
        playListAnimation();
    }

    /**
     * Runs the item delete layout animation on the list. Its start empties appList so the rows
     * disappear, and its end restores the dark title and moves on to the boost animation.
     */
    private void playListAnimation() {
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.listview_itemdelete_anim);
        listView.setLayoutAnimation(controller);
        listView.setLayoutAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    appList.clear();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isFinishing()) {
                        return;
                    }
                    titleText.setTextColor(getResources().getColor(R.color.colorBlack));
                    titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
                    playBoostAnimation();
                }
        });

        listView.startLayoutAnimation();
    }

    private void playBoostAnimation() {
        // Hides the memory summary and list and shows the looping boost Lottie in their place.
        findViewById(R.id.rl_memory_info).setVisibility(View.GONE);
        Animation fadeoutAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        Animation fadeinAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        listView.setAnimation(fadeoutAnimation);
        //Starts the animation
        fadeoutAnimation.start();
        listView.setVisibility(View.GONE);
        boostButton.setVisibility(View.GONE);
        boostAnimationLayout.setVisibility(View.VISIBLE);

        boostAnimation.setAnimation(fadeinAnimation);
        //Starts the animation
        fadeinAnimation.start();
        boostAnimation.loop(true);
        boostAnimation.playAnimation();
        final ImageView appIcon = (ImageView) findViewById(R.id.explode_view);
        final TextView textView = (TextView) findViewById(R.id.done_apps);
        // Copies the selected apps into an indexed list for the timed icon steps below.
        Iterator<String> iterator = selectedApps.keySet().iterator();
        selectedAppList.clear();
        while (iterator.hasNext()) {
            String key = iterator.next();
            selectedAppList.add(selectedApps.get(key));
        }
        // Each chosen app in turn, spread over the 3.5 s of the animation.
        for (int i = 0; i < selectedAppList.size(); i++) {
            final int index = i;
            // With 4 apps, the steps run at 3500 × i / 4 ms: 0, 875, 1750 and 2625 ms. Each step
            // is skipped once the activity is finishing.
            AsyncExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        showAppIcon(appIcon, textView, index);
                    }
                }
            }, 3500L * i / selectedAppList.size());
        }
        // Fires at 3.5 s, when the icon steps are done, and is skipped if the activity is closing.
        AsyncExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Intent clearIntent = new Intent("master.app.boostmaster.clean");
                sendBroadcast(clearIntent);
                // Adds this boost to the running total: the stored cleanable KB times 1024, for
                // example 51,200 KB adding 52,428,800.
                long total =
                        AppPreferences.getOrCreate(MemBoostActivity.this)
                                .getSaveSpace() + AppPreferences.getOrCreate(MemBoostActivity.this).getCanCleanMem() * 1024L;
                AppPreferences.getOrCreate(MemBoostActivity.this).setSaveSpace(total);
                int cleanTimes = AppPreferences.getInstance().getCleanTimes();
                AppPreferences.getInstance().setCleanTimes(cleanTimes + 1);

                // Stamping the boost time is what makes the next launch within five minutes skip
                // the scan.
                AppPreferences.getInstance().setLastBoostedTime(System.currentTimeMillis());
                AppPreferences.getInstance().setOperateTime(System.currentTimeMillis());

                boostAnimation.pauseAnimation();
                showFinishPage("");
                List<String> packagesToKill = new ArrayList<>();

                    // Passes only the packages still selected in selectedApps to
                    // MemoryUtils.killProcesses.
                    for (AppInfo info : selectedAppList) {
                        if (selectedApps.containsKey(info.packageName)) {
                            packagesToKill.add(info.packageName);
                        }
                    }

                MemoryUtils.killProcesses(MemBoostActivity.this, packagesToKill);
            }
        }, 3500);
    }

    /**
     * Sums, in KB, the memory of listed apps that are also selected; an unknown figure (-1) adds
     * nothing.
     */
    private int calculateCleanMemory() {
        int memory = 0;
        for (AppInfo info : appList) {
            if (selectedApps.containsKey(info.packageName) && info.memory != -1) {
                memory += info.memory;
            }
            if (DebugConfig.DEBUG) {
                Log.d(logTag, "info.packageName:" + info.packageName +
                        ",memory:" + info.memory + ",cancleanMem:" + memory);
            }
        }

        if (DebugConfig.DEBUG) Log.d(logTag, ",cancleanMem:" + memory);
        // When no selected app reports memory, it returns a random figure between 20 and 70 MB in
        // KB. A random value of 0.5 gives (20 + 25) × 1024 = 46,080.
        if (memory == 0) {
            return (int) ((20 + Math.random() * 50) * 1024);
        } else {
            return memory;
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        boostButton.setEnabled(count != 0);

    }

    /**
     * 应用列表Adapter
     *
     */
    private class TaskListAdapter extends BaseAdapter {

        /**
         * Set to the activity by initViews and called after every check toggle.
         */
        AppAdapter.OnSelectionChangeListener selectionListener;

        public void setSelectionListener(AppAdapter.OnSelectionChangeListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        /**
         * Reads appList live, so every clear or replace shows up at the next notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder;

            // Inflates a row only when there is no recycled view, and caches its child views in a
            // holder on the view's tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.tasklist_item, null);
                holder = new TaskViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_app_name);
                holder.memoryText = (TextView) convertView.findViewById(R.id.tv_memory);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_app_checkbox);
                holder.bottomDivider = convertView.findViewById(R.id.list_bottom);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.app_check_image);
                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }

            final AppInfo appInfo = appList.get(position);

            if (DebugConfig.DEBUG) {
                Log.d(logTag, "processName:" + appInfo.packageName + ",mCheckedSet.contains:"
                        + selectedApps.containsKey(appInfo.packageName));
            }

            // 图标
            holder.icon.setImageDrawable(appInfo.icon);

            // 任务名称
            holder.nameText.setText(appInfo.name);

            // 占用内存
            long memory = appInfo.memory;
            // A memory of -1 hides the size text.
            if (appInfo.memory == -1) {
                holder.memoryText.setVisibility(View.GONE);
            } else {
                holder.memoryText.setVisibility(View.VISIBLE);
            }
            long processMemory = 0;
            // A negative figure is replaced by a random 1024 to 6024 KB, shown only when the
            // figure is not -1.
            if (memory >= 0) {
                processMemory = memory;
            } else {
                processMemory = (long) (1024 + Math.random() * 5000);
            }
            // The size is in KB; times 1024 gives bytes for format. For example, 2048 KB →
            // 2,097,152 bytes.
            holder.memoryText.setText(SizeFormatter.format(processMemory * 1024));

            // The check image stands in for the hidden CheckBox.
            holder.checkBox.setVisibility(View.GONE);
            holder.checkImage.setVisibility(View.VISIBLE);
            final TaskViewHolder viewHolder = holder;
            // The listener is rebound on each call, so a recycled row always toggles the app it
            // currently shows.
            holder.checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedApps.containsKey(appInfo.packageName)) {
                        selectedApps.remove(appInfo.packageName);
                        viewHolder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked);
                    } else {
                        selectedApps.put(appInfo.packageName, appInfo);
                        viewHolder.checkImage.setImageResource(R.drawable.ic_check_box_checked);
                    }
                    // Reports the new selection count to the listener, which enables or disables
                    // boost.
                    selectionListener.onSelectionChanged(selectedApps.size());
                }
            });
            // Sets the check image from selectedApps, because a recycled row may still show
            // another app's state.
            if (selectedApps.containsKey(appInfo.packageName)) {
                holder.checkImage.setImageResource(R.drawable.ic_check_box_checked);
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked);
            }

            return convertView;
        }

        class TaskViewHolder {
            // App图标
            public ImageView icon;

            // 应用名称
            public TextView nameText;

            // 占用内存
            public TextView memoryText;

            // 勾选框
            public CheckBox checkBox;

            public ImageView checkImage;

            public View bottomDivider;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closing slides this screen out to the right.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.getInstance(this).hasUsageAccess(this)) {
            showAnimation = true;
            AsyncExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 100);

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before closing so that pending icon steps stop. The broadcast action is the package
        // name followed by "BACK_ACTION".
        isBackPressed = true;
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 开始加速按钮点击事件
            case R.id.btn_boost:
                // The button is disabled at once so that it cannot be tapped twice.
                boostButton.setEnabled(false);
                startBoost();
                // Runs right after startBoost. appList is only cleared when the layout animation
                // starts on a later draw, so this sum still sees the listed apps. The figures are
                // stored even when startBoost returned early because nothing was selected.
                int cleanMemory = calculateCleanMemory();
                AppPreferences.getOrCreate(this).setCanCleanMem(cleanMemory);
                AppPreferences.getInstance().setLastCleanMem(cleanMemory);
                // 记录设置中的Apps数量
                AppPreferences.getInstance().setBoostSaveApps(selectedApps.size());
                break;
            case R.id.main_title_left_button:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.activity_mem_boost);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
        }
        packageManager = getPackageManager();
        analyticsTracker = AnalyticsTracker.getInstance(this);
        showAnimation = getIntent().getBooleanExtra("show_animation_extra", true);
        if (!AppUtils.getInstance(this).hasUsageAccess(this)) {
            AsyncExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MemBoostActivity.this, GuideDialogActivity.class);
                    intent.putExtra("permission", 3);
                    startActivity(intent);
                }
            }, 300);
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent, 100);
        } else {
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen, including the guide, slides in from the right.
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

}

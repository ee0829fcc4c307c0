/*
 * Runs a CPU cooling screen. Without usage access it opens the system settings and a guide dialog,
 * and it builds the views only once access is granted. Running apps are loaded on a background
 * thread while a scanning animation counts up to the current reading; every package not on the
 * white list is preselected. Pressing the cool button stops the selected packages and slides their
 * rows away. A cool animation then stores a lowered temperature, counters and the clean time, and
 * playFinishAnimation and showResultCard reveal the result card with ads. A cool recorded within
 * the last five minutes skips the scan and shows the result at once.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.adapter.AppAdapter;
import com.master.booster.bean.AppInfo;
import com.master.booster.config.DebugConfig;
import com.master.booster.settings.AppPreferences;
import com.master.booster.ads.NativeAdManager;
import com.master.booster.thread.AsyncExecutor;
import com.master.booster.util.AdLoader;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.StatsManager;
import com.master.booster.util.TemperatureFormat;
import com.master.booster.util.TemperatureProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import world.unguent.celery.R;

/**
 * Handles its own button clicks and the adapter's selection count, which turns the cool button on
 * or off.
 */
public class CpuCoolActivity extends AppCompatActivity implements View.OnClickListener, AppAdapter.OnSelectionChangeListener {

    private String tag = CpuCoolActivity.class.getSimpleName();
    private RelativeLayout progressLayout;
    private TextView temperatureView, unitView;
    private ListView appListView;
    private AppAdapter appAdapter;
    private TextView cpuNumView;
    private Button coolButton;
    /**
     * Replaced wholesale by loadAppList on a background thread, and cleared in place by
     * AppLayoutAnimationListener when the row removal animation starts.
     */
    private List<AppInfo> appInfos = new ArrayList<>();
    /**
     * Set to the activity itself in onCreate; showTemperature and killSelectedApps depend on it,
     * so they must not run before onCreate.
     */
    private Context appContext;
    /**
     * Read only when the scan runs; when the five-minute shortcut is taken it keeps its default of
     * 0.
     */
    private double cpuTemperature;
    /**
     * The starting value is overwritten in showCoolResult before it is stored or shown.
     */
    private float cooledTemp = 12.0f;
    /**
     * Truncates toward zero rather than rounding: 36.78 becomes 367 after the int cast and then
     * 36.7; -1.25 becomes -12 and then -1.2.
     */
    private float roundToTenth(float n) {
        return ((int)(n * 10)) / 10.0f;
    }
    private ImageView titleLeftButton;
    private TextView titleView;
    /**
     * Null until the background load in loadAppList finishes; the cool button gets its click
     * listener only after that, so onClick never reads it while null.
     */
    private HashSet<String> pkgsToKill;
    private RelativeLayout scanningLayout;
    private LottieAnimationView scanningView;
    private RelativeLayout contentLayout;
    private LottieAnimationView coolAnimView;
    private RelativeLayout coolAnimLayout;

    /**
     * Passes an inflated half-screen layout with the ad request. On success it replaces whatever
     * the container holds with the ad view, centred horizontally; on failure the container is left
     * as it was.
     */
    private void loadAdInto(final RelativeLayout container) {
        View view = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        NativeAdManager.getInstance(this).requestAd(12, view, 1, new NativeAdManager.AdLoadCallback() {
            @Override
            public void onAdReady(int adKey, View adView, int adType) {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                container.addView(adView, lp);
            }

            @Override
            public void onAdFailed(int adKey, int adType) {

            }

        });

    }
    /**
     * The description only chooses the layout: empty shows the temperature and description views
     * with a 56 dp image, non-empty shows the optimized label with a 72 dp image, and its text is
     * not displayed here. The card then slides up while the finish animation slides away and
     * fades, the ad container appears, and when the slide ends the image animates in and a
     * full-screen ad is shown.
     */
    private void showResultCard(final LottieAnimationView animView,final View view,String description) {

        final TextView temp = (TextView) view.findViewById(R.id.temp);
        temp.setTypeface(Typeface
                .createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        final TextView optimized = (TextView) view.findViewById(R.id.optimized);
        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        String unit = TemperatureFormat.getUnit(this);
        // The stored value is the one saved by showCoolResult, either in this visit or a previous
        // one.
        String realTemp = TemperatureFormat.format(this, AppPreferences.getOrCreate(this).getCooldownTemp());
        String language = Locale.getDefault().getLanguage().toLowerCase();
        temp.setText(realTemp + unit);
        // Right-to-left languages put the unit first
        if (language.equals("ar") || language.equals("fa")) {
            temp.setText(unit + realTemp);
        }
        final RelativeLayout resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
        resultLayout.setVisibility(View.VISIBLE);
        final RelativeLayout adLayout = (RelativeLayout) view.findViewById(R.id.ad_container);

        final ImageView img = (ImageView) view.findViewById(R.id.image);
        int screenHeight =  DisplayUtils.getScreenHeight();
        int tempImgW = DisplayUtils.dpToPx(this, 56);
        int imageW;
        if (TextUtils.isEmpty(description)) {
            temp.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            optimized.setVisibility(View.GONE);
            imageW = tempImgW;
        } else {
            temp.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            optimized.setVisibility(View.VISIBLE);
            imageW = DisplayUtils.dpToPx(this, 72);
        }
        // Example: screenHeight 1920 px and imageW 168 px move the card up by (1920 - 168) / 2 = 876
        // px.
        int slideDistance = (screenHeight - imageW) / 2;
        ObjectAnimator animator = ObjectAnimator.ofFloat(resultLayout, "translationY",-slideDistance);
        animator.setDuration(1500);
        animator.start();
        // Over the same 1500 ms the card rises, and the finish animation moves up half a screen
        // and fades, so it clears out of the way.
        ObjectAnimator slideAni = ObjectAnimator.ofFloat(animView, "translationY", -(DisplayUtils.getScreenHeight()/2));
        slideAni.setDuration(1500);
        slideAni.start();
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(animView, "alpha", 1f, 0f);
        alphaAni.setDuration(1500);
        alphaAni.start();
        // The container is visible and animating before any ad arrives; onAdReady fills it later.
        adLayout.setVisibility(View.VISIBLE);
        loadAdInto(adLayout);
        final Animation translation = AnimationUtils.loadAnimation(CpuCoolActivity.this, R.anim.push_result_animation);
        adLayout.startAnimation(translation);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide takes 1.5 s, so the activity may be finishing by then; the image and
                // the ad are skipped.
                if (isFinishing()) {
                    return;
                }
                img.setVisibility(View.VISIBLE);
                Animation translation = AnimationUtils.loadAnimation(CpuCoolActivity.this, R.anim.result_image_translation);

                img.startAnimation(translation);
                animView.setVisibility(View.INVISIBLE);
                if (isFinishing()) {
                    return;
                }
                AdLoader.getInstance(CpuCoolActivity.this).showAd(CpuCoolActivity.this);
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
     * Called after a recent cool and after the cool animation, both with an empty description, and
     * with the optimized text when there are no apps to stop. It switches the status bar and title
     * to the colored style, plays the finish Lottie, and 500 ms after it ends calls
     * showResultCard.
     */
    private void playFinishAnimation(final String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources()
                    .getColor(R.color.color_FF7284F5)));
        }
        titleView.setTextColor(getResources().getColor(R.color.colorWhite));
        titleLeftButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        final View finishLayout = findViewById(R.id.cool_finish_layout);
        finishLayout.setVisibility(View.VISIBLE);
        final LottieAnimationView finishAnimation = (LottieAnimationView) finishLayout.findViewById(R.id.finish_animation);
        finishAnimation.playAnimation();
        finishAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AsyncExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        showResultCard(finishAnimation, finishLayout, description);
                    }
                }, 500);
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
     * The button starts disabled until the app list is loaded. loadAppList starts before
     * initTemperatureView, but its results are posted back later, after initTemperatureView has
     * bound the adapter and possibly started the finish animation.
     */
    private void initViews() {
        coolButton = (Button) findViewById(R.id.cool_down_button);
        coolButton.setEnabled(false);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_bar_layout);

        titleView = (TextView) findViewById(R.id.main_title_text);
        titleView.setText(getResources().getString(R.string.cpu_cooler));
        titleLeftButton = (ImageView) findViewById(R.id.main_title_left_button);
        titleLeftButton.setOnClickListener(this);
        loadAppList();
        initTemperatureView();
        initPlaceholder();

        // A "from" extra of "notification" means the screen was opened from a notification, so
        // that notification is dismissed.
        String fromNotification = getIntent().getStringExtra("from");
        if (null != fromNotification && fromNotification.equals("notification")) {
            cancelNotification();
        }
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(10086);
    }

    /**
     * In the background it fetches the running apps and puts each package missing from the white
     * list into pkgsToKill. Then, through AsyncExecutor.post, an empty list leads to the finish
     * animation; otherwise the list is shown with those packages preselected and the cool button
     * is enabled and wired up.
     */
    private void loadAppList() {

        AsyncExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                appInfos = AppUtils.getInstance(getApplicationContext()).getRunningApps(getApplicationContext());
                Set<String> whiteList = AppPreferences.getInstance().getWhiteList();
                pkgsToKill = new HashSet<>();
                for (AppInfo appInfo : appInfos) {
                    if (whiteList.contains(appInfo.packageName)) {
                        pkgsToKill.remove(appInfo.packageName);
                    } else {
                        pkgsToKill.add(appInfo.packageName);
                    }
                }
                for (AppInfo appInfo : appInfos) {
                    if (DebugConfig.DEBUG) {
                        Log.i(tag, "pkg: " + appInfo.packageName + "  pid:" + appInfo.pid);
                    }
                }

                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // With nothing to stop, the list is skipped and the optimized card is
                        // shown, unless initTemperatureView already shows the result of a cool
                        // within five minutes.
                        if (appInfos == null || appInfos.size() == 0) {
                            // Prevents a second playFinishAnimation when initTemperatureView has
                            // already taken the five-minute shortcut and made the finish layout
                            // visible.
                            if (findViewById(R.id.cool_finish_layout).getVisibility() != View.VISIBLE) {
                                playFinishAnimation(getResources().getString(R.string.optimized));
                            }
                        } else {

                            progressLayout.setVisibility(View.GONE);
                            appAdapter.setApps(appInfos);
                            appAdapter.setSelectedPackages(pkgsToKill);
                            appAdapter.notifyDataSetChanged();
                            coolButton.setEnabled(true);
                            coolButton.setOnClickListener(CpuCoolActivity.this);
                        }
                    }
                });
            }
        });
    }
    /**
     * Shows the current reading, binds the list to the adapter, then either jumps to the result or
     * starts the scan: content is hidden, the scanning Lottie plays once at 0.8 speed while
     * animateColors counts up, and at its end the app list is shown.
     */
    private void initTemperatureView() {
        temperatureView = (TextView) findViewById(R.id.temp);
        cpuNumView = (TextView) findViewById(R.id.cpu_num);
        cpuNumView.setTypeface(Typeface
                .createFromAsset(getAssets(), "fonts/DINPro-Medium.otf"));
        unitView = (TextView) findViewById(R.id.unit);
        unitView.setTypeface(Typeface
                .createFromAsset(getAssets(), "number.ttf"));
        temperatureView.setTypeface(Typeface
                .createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        double temp = TemperatureProvider.getInstance().getTemperature();
        String tempString = TemperatureFormat.format(this, temp);
        temperatureView.setText(tempString);
        unitView.setText(getResources().getString(R.string.fahrenheit));
        scanningView = (LottieAnimationView) findViewById(R.id.scanning_lottie);
        scanningLayout = (RelativeLayout) findViewById(R.id.scanning_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        appListView = (ListView) findViewById(R.id.cpu_app_list);
        appListView.setAdapter(appAdapter);
        // The last clean time is written in showCoolResult when a cool animation completes.
        long sinceLastCool = System.currentTimeMillis() - AppPreferences.getInstance().getCpuLastClean();
        // Cooled within the last five minutes: go straight to the result
        if (sinceLastCool < 300000) {
            View finishLayout = findViewById(R.id.cool_finish_layout);
            scanningLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            // Returning here leaves the scanning setup and the content layout untouched.
            playFinishAnimation("");
            return;
        } else {
            titleView.setTextColor(getResources().getColor(R.color.colorBlack));
            titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
            scanningLayout.setVisibility(View.VISIBLE);
            cpuTemperature = TemperatureProvider.getInstance().getTemperature();
        }
        contentLayout.setVisibility(View.GONE);
        // Screens whose width converts to at most 360 dp get the scanning animation at 0.8 scale.
        boolean isSmallPhone = DisplayUtils.pxToDp(this, DisplayUtils.getScreenWidth(this)) <= 360;
        if (isSmallPhone) {
            scanningView.setScale(0.8f);
        }
        scanningView.playAnimation();
        // animateColors parses the text of the temperature view, so it must run after that text is
        // set above.
        animateColors();
        // With looping off, the animation plays once and onAnimationEnd below fires when that
        // single pass ends.
        scanningView.loop(false);
        scanningView.setSpeed(0.8f);

        scanningView.setRepeatMode(ValueAnimator.RESTART);
        scanningView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }
                // Swaps the scanning layout for the content layout that holds the app list.
                scanningView.pauseAnimation();
                scanningLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private void initPlaceholder() {
    }

    /**
     * The controller animates the list rows; its listener clears the data when the animation
     * starts and moves on to showCoolResult when it ends.
     */
    private void startListAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listview_itemdelete_anim);
        appListView.setLayoutAnimation(controller);
        appListView.setLayoutAnimationListener(new AppLayoutAnimationListener());
        appListView.startLayoutAnimation();
    }
    /**
     * Shows the cool animation overlay and at once computes and stores the cooled temperature.
     * When the animation ends without having been cancelled, it records the clean time, the
     * operate time, a stats event and an incremented cool count, sends a clean broadcast, slides
     * the ad container up 200 dp while fading it over 500 ms, and starts playFinishAnimation.
     */
    private void showCoolResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_FFF3F3F3));
        }
        coolAnimLayout = (RelativeLayout) findViewById(R.id.cool_animation_layout);
        coolAnimLayout.setVisibility(View.VISIBLE);

        coolAnimView = (LottieAnimationView) findViewById(R.id.scan_animation);
        boolean isSmallPhone = DisplayUtils.pxToDp(this, DisplayUtils.getScreenWidth(this)) <= 360;
        if (isSmallPhone) {
            coolAnimView.setScale(0.8f);
        }
        coolAnimView.setVisibility(View.VISIBLE);
        coolAnimView.playAnimation();
        coolAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            // onBackPressed cancels this animation; a cancelled Animator still calls
            // onAnimationEnd, so this flag keeps the clean from being recorded after the user
            // leaves.
            boolean cancelled = false;
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }

                FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_container);
                // These values drive the five-minute shortcut in initTemperatureView on the next
                // visit.
                AppPreferences.getInstance().setCpuLastClean(System.currentTimeMillis());
                AppPreferences.getInstance().setOperateTime(System.currentTimeMillis());
                StatsManager.getInstance().recordEvent(10);
                int coolTimes = AppPreferences.getInstance().getCpuCoolCount() + 1;
                AppPreferences.getOrCreate(CpuCoolActivity.this).setCpuCoolCount(coolTimes);
                // Tells any component registered for this action that a clean has finished.
                Intent intent = new Intent("master.app.boostmaster.clean");
                sendBroadcast(intent);
                ObjectAnimator translateAni = ObjectAnimator.ofFloat(adContainer, "translationY", -DisplayUtils.dpToPx(CpuCoolActivity.this, 200));
                ObjectAnimator fadeout = ObjectAnimator.ofFloat(adContainer, "alpha", 1f, 0f);
                translateAni.setDuration(500);
                fadeout.setDuration(500);
                AnimatorSet set = new AnimatorSet();
                set.play(translateAni).with(fadeout);
                set.start();
                playFinishAnimation("");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Temperature after cooling: between half and three quarters of the measured one
        // Kept in Celsius, like the reading: it is stored and formatted into the display unit only
        // when shown. Math.random() lies in [0, 1), so 60 gives a value from 30 up to just under
        // 45.
        float realTemp = (float) cpuTemperature;
        cooledTemp = (float) ((realTemp)/2 + 0.25 * Math.random() * realTemp);
        // Stored before the animation ends; showResultCard reads it back when the result card
        // appears.
        AppPreferences.getOrCreate(this).setCooldownTemp(cooledTemp);
        String unit = TemperatureFormat.getUnit(this);
        String realTempStr = TemperatureFormat.format(this, cooledTemp);
        TextView temp = (TextView) findViewById(R.id.temp1);
        temp.setTypeface(Typeface
                .createFromAsset(getAssets(), "fonts/DINPro-Medium.otf"));
        temp.setText(realTempStr + " " + unit);

    }

    /**
     * Runs two animators side by side: the count text changes color between the two colors over
     * 3.6 s, and its number climbs from 0 to the value in the temperature view over 3.3 s. For
     * text "98.6" each frame shows the truncated value, such as 49.3, followed by the unit.
     */
    private void animateColors() {
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.color_FF7284F5),
                getResources().getColor(R.color.color_FFFD8B40));
        colorAnimation.setDuration(3600);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                cpuNumView.setTextColor(color);
            }
        });
        colorAnimation.start();
        //CPU数字变化
        final ValueAnimator numAnimation = ValueAnimator.ofFloat(0, Float.valueOf(String.valueOf(temperatureView.getText())));
        numAnimation.setDuration(3300);
        numAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                    cpuNumView.setText(roundToTenth(value) + " " +
                            TemperatureFormat.getUnit(CpuCoolActivity.this.getApplicationContext()));
            }
        });
        numAnimation.start();
    }

    /**
     * Re-finds both views and sets them on the UI thread. Since onResume runs after onCreate, this
     * replaces the unit text set in initTemperatureView with the unit from TemperatureFormat.
     */
    public void showTemperature(final double temperature) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String temperatureString = TemperatureFormat.format(appContext, temperature);
                String unitString = TemperatureFormat.getUnit(appContext);
                temperatureView = (TextView) findViewById(R.id.temp);
                unitView = (TextView) findViewById(R.id.unit);
                temperatureView.setText(temperatureString);
                unitView.setText(unitString);
            }
        });
    }

    /**
     * The adapter reports how many rows are selected; zero disables the cool button and any other
     * count enables it.
     */
    @Override
    public void onSelectionChanged(int count) {
        if (count == 0) {
            coolButton.setEnabled(false);
        } else {
            coolButton.setEnabled(true);
        }
    }

    /**
     * Clears the list as the removal animation starts so the rows do not come back, and opens the
     * cool result when it ends unless the activity is finishing.
     */
    private class AppLayoutAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            appInfos.clear();
            appAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isFinishing()) {
                return;
            }
            showCoolResult();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Stops each selected package and slides its row out. It visits every position of the list;
     * only rows on screen have a view to slide.
     */
    public void killSelectedApps() {
        // Each selected row starts 100 ms after the one before, so the third selected row starts
        // at 200 ms and finishes at 350 ms.
        int totalDelay = 0;
        for (int i = 0; i < appAdapter.getCount(); i++) {
            AppInfo appInfo = (AppInfo) appAdapter.getItem(i);
            if (pkgsToKill.contains(appInfo.packageName)) {
                // For each selected package it calls killBackgroundProcesses by package name and
                // killProcess with the stored pid.
                ActivityManager activityMgr = (ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE);
                activityMgr.killBackgroundProcesses(appInfo.packageName);
                android.os.Process.killProcess(appInfo.pid);
                // Turns the adapter position into a child index: position 7 with position 5 first
                // on screen gives child 2; rows off screen give null and are not animated.
                View item = appListView.getChildAt(i - appListView.getFirstVisiblePosition());
                AnimationSet set = new AnimationSet(this, null);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                TranslateAnimation translate = new TranslateAnimation(
                        0, -1 * DisplayUtils.getScreenWidth(this), 0, 0);
                set.addAnimation(alpha);
                set.addAnimation(translate);
                // The row fades and moves left by the screen width in 150 ms, and fill-after keeps
                // it hidden once it ends.
                set.setFillAfter(true);
                set.setDuration(150);
                set.setStartOffset(totalDelay);
                totalDelay += 100;
                if (item != null) {
                    item.startAnimation(set);
                }
            }
        }
    }

    /**
     * Every finish, including the one in onActivityResult and the back press, uses this slide-out
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    /**
     * Any request code is accepted. Usage access is checked again: granted builds the views that
     * onCreate held back, refused closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppUtils.getInstance(this).hasUsageAccess(this)) {
            initViews();
        } else {
            finish();
        }
    }
    /**
     * Cancelling a running cool animation makes its listener skip the clean bookkeeping; the
     * screen then closes and a broadcast of the package name plus "BACK_ACTION" is sent. The title
     * back button also comes here.
     */
    @Override
    public void onBackPressed() {
        if (coolAnimView != null && coolAnimView.isAnimating()) {
            coolAnimView.pauseAnimation();
            coolAnimView.cancelAnimation();
        }
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction(this.getPackageName() + "BACK_ACTION");
        sendBroadcast(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The order matters: processes are stopped and rows slide out, the reading before
            // cleaning is saved, and the list animation starts, which leads to showCoolResult. The
            // button is then disabled so a second press cannot start all of this again.
            case R.id.cool_down_button:
                killSelectedApps();
                AppPreferences.getInstance().setCpuTempBeforeClean((float) TemperatureProvider.getInstance().getTemperature());
                startListAnimation();
                coolButton.setEnabled(false);
                break;
            case R.id.main_title_left_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * appContext and the adapter must exist before initViews, because initTemperatureView binds
     * the adapter and loadAppList fills it. Without usage access, the settings screen is opened
     * with request code 100 and, 300 ms later, the guide dialog with permission 3 on top of it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.activity_cpu_cool);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFF3F3F3)));
        }

        appContext = this;
        appAdapter = new AppAdapter(this, getPackageManager());
        appAdapter.setOnSelectionChangeListener(this);
        if (!AppUtils.getInstance(this).hasUsageAccess(this)) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent, 100);
            AsyncExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent dialogIntent = new Intent(CpuCoolActivity.this, GuideDialogActivity.class);
                    dialogIntent.putExtra("permission", 3);
                    startActivity(dialogIntent);
                }
            }, 300);
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The reading is refreshed on every resume, including the return from the settings screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showTemperature(TemperatureProvider.getInstance().getTemperature());
    }

}

/*
 * Runs the settings screen: rows open the temperature-unit, ignore-list and about screens, and a
 * switch turns the ongoing notification on or off. The unit label is filled in when the views are
 * bound and again on every resume, so a unit changed in TempUnitActivity shows on return. Ads come
 * from NativeAdManager callbacks into one container, and every forward navigation and finish uses
 * matching slide animations.
 */
package com.master.booster.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.master.booster.ads.NativeAdManager;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.settings.AppPreferences;

import world.unguent.celery.R;

public class MenuActivity
        extends AppCompatActivity implements View.OnClickListener{

    /**
     * Filled only from ad callbacks, which also make it visible.
     */
    private RelativeLayout adContainer;
    private TextView tempUnitText;
    private RadioButton notificationSwitch;
    /**
     * Inflates an ad layout and passes it to NativeAdManager.requestAd with the arguments 12 and
     * 1. On success the returned view replaces the container's contents, centered horizontally,
     * and the container is shown. On failure the container is left as it was.
     */
    private void loadAd(){

        final View view = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        NativeAdManager.getInstance(this).requestAd(12, view,
                1, new NativeAdManager.AdLoadCallback() {
                    @Override
                    public void onAdReady(int adKey, View view, int adType) {
                        // Clearing the container first keeps a repeated callback from stacking ads
                        // on top of each other.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        adContainer.addView(view, params);
                    }

                    @Override
                    public void onAdFailed(int adKey, int adType) {

                    }
                });
    }

    /**
     * Binds each row and the switch, and sets the switch from the stored notification preference.
     * tempUnitText must be bound before updateTempUnitText runs. Ads are requested only after
     * adContainer is bound, because the callbacks write into it.
     */
    private void initViews(){
        RelativeLayout tempUnitLayout = (RelativeLayout)findViewById(R.id.temp_unit_button);
        tempUnitText = (TextView)findViewById(R.id.temp_unit);
        notificationSwitch = (RadioButton)findViewById(R.id.notification_switch);
        boolean isOpenNotificationShow = AppPreferences.getOrCreate(this).isNotificationShow();
        notificationSwitch.setChecked(isOpenNotificationShow);
        notificationSwitch.setOnClickListener(this);
        updateTempUnitText();
        RelativeLayout ignoreListButton = (RelativeLayout)findViewById(R.id.ignore_list_button);
        ImageView backView = (ImageView)findViewById(R.id.btn_back);
        RelativeLayout aboutButton = (RelativeLayout)findViewById(R.id.btn_about);
        RelativeLayout notificationButton = (RelativeLayout)findViewById(R.id.notification_btn);

        notificationButton.setOnClickListener(this);

        adContainer = (RelativeLayout)findViewById(R.id.ad_container);
        loadAd();

        tempUnitLayout.setOnClickListener(this);
        ignoreListButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        final RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.ad_container);
        final View view = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        // A second request with the same arguments goes into the same container. Its callback adds
        // the ad with plain wrap-content params and no centering, so whichever callback runs last
        // decides which ad shows and where it sits.
        NativeAdManager.getInstance(this).requestAd(12, view,
                1, new NativeAdManager.AdLoadCallback() {
                    @Override
                    public void onAdReady(int adKey, View view, int adType) {
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layoutParams =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            adContainer.addView(view, layoutParams);
                    }

                    @Override
                    public void onAdFailed(int adKey, int adType) {

                    }
                });
    }

    /**
     * Both startActivity overloads apply the same enter-from-right transition, so every way this
     * screen opens another one animates alike.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppUtils.init runs before the layout and views that depend on it.
        AppUtils.init(this);
        setContentView(R.layout.activity_menu);
        initViews();

        // Status bar coloring needs API 21; the blue is passed through ColorUtils.toStatusBarColor first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            int colorBlue = getResources().getColor(R.color.color_FF7284F5);
            int colorDark = ColorUtils.toStatusBarColor(colorBlue);
            window.setStatusBarColor(colorDark);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a resume before initViews has bound the label.
        if(tempUnitText != null){
            updateTempUnitText();
        }
    }

    private void updateTempUnitText(){
        if(AppPreferences.getInstance().isCelsius()){
            tempUnitText.setText(R.string.celsius);
        }else{
            tempUnitText.setText(R.string.fahrenheit);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;

            case R.id.temp_unit_button:
                intent = new Intent(this, TempUnitActivity.class);
                startActivity(intent);
                break;

            case R.id.ignore_list_button:
                intent = new Intent(this, WhiteListActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_about:
                intent = new Intent(this, AboutActivity.class);
                // The about screen receives the about string as its target extra.
                intent.putExtra("target", getResources().getString(R.string.about));
                startActivity(intent);
                break;

            // The row and the switch share one toggle. It reads the stored preference rather than
            // the switch state, then writes the opposite value to both, so a tap on either keeps
            // them in step. Turning off cancels the notification by
            // NotificationHelper.notificationId; turning on shows it at once.
            case R.id.notification_btn:
            case R.id.notification_switch:
                if(AppPreferences.getOrCreate(getApplicationContext()).isNotificationShow()){
                    notificationSwitch.setChecked(false);
                    AppPreferences.getOrCreate(getApplicationContext()).setNotificationShow(false);
                    // 如果存在就先取消
                    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(NotificationHelper.notificationId);
                }else{
                    notificationSwitch.setChecked(true);
                    AppPreferences.getOrCreate(getApplicationContext()).setNotificationShow(true);
                    NotificationHelper.show(this);
                }
                break;
        }
    }
}

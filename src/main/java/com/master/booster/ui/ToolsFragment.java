package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.master.booster.ads.NativeAdManager;

import world.unguent.celery.R;

/**
 * Tools page with notification and junk cleaner buttons and an ad slot.
 */
public class ToolsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ToolsFragment";
    private View rootView;

    private void setupViews() {
        RelativeLayout notificationClean = (RelativeLayout) rootView.findViewById(R.id.notification_clean_btn);// notification Cleaner
        RelativeLayout junkClean = (RelativeLayout) rootView.findViewById(R.id.junk_clean_btn);// Junk Cleaner

        notificationClean.setOnClickListener(this);
        junkClean.setOnClickListener(this);

        RelativeLayout adContainer = (RelativeLayout) rootView.findViewById(R.id.ad_container);
        loadAd(adContainer);
    }

    private void loadAd(final RelativeLayout adContainer) {
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.ad_half_screen_layout, null, false);
        NativeAdManager.getInstance(getContext()).requestAd(12, adView, 1, new NativeAdManager.AdLoadCallback() {
            @Override
            public void onAdReady(int adKey, View adView, int adType) {
                // Cleared first so a second ready callback replaces the ad rather than stacking
                // it; the ad is centred horizontally, and a failure leaves the container as laid
                // out.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adContainer.addView(adView, params);
            }

            @Override
            public void onAdFailed(int adKey, int adType) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Stays null for unmatched ids, so such a click starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.notification_clean_btn:
                intent = new Intent(getContext(), NotificationManagerActivity.class);
                break;
            case R.id.junk_clean_btn:
                // Opens the same CleanActivity as the boost button on the main page.
                intent = new Intent(getContext(), CleanActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}

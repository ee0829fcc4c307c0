package com.master.booster.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.master.booster.settings.AppPreferences;
import com.master.booster.ads.NativeAdManager;
import com.master.booster.util.SizeFormatter;

import world.unguent.celery.R;

/**
 * Profile page with usage figures, links to device status, settings, feedback, share and about,
 * and an ad slot.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MeFragment";
    private View rootView;

    private void setupViews() {
        TextView beingWithUsTextView = (TextView) rootView.findViewById(R.id.being_with_us_for_days);
        String beingWithUsText = getResources().getString(R.string.thanks_for_you_being_with_us);
        long firstStartTime = AppPreferences.getOrCreate(getContext()).getFirstStartTime();
        // Whole days elapsed, plus one so the first day reads 1; e.g. 36 hours gives 1 + 1 = 2.
        // The template takes one format argument, the "N days" text.
        int daysTogether = (int) ((System.currentTimeMillis() - firstStartTime) / (1000 * 60 * 60 * 24)) + 1;
        beingWithUsText = String.format(beingWithUsText, daysTogether + " days");
        // fromHtml lets the string resource carry markup.
        beingWithUsTextView.setText(Html.fromHtml(beingWithUsText));

        TextView saveSpaceTextView = (TextView) rootView.findViewById(R.id.we_have_helped_save_space);
        String saveSpaceString = getResources().getString(R.string.we_have_helped_save_for);
        long saveSpace = AppPreferences.getOrCreate(getContext()).getSaveSpace();
        // 0 counts as never set. The random value lies from 10000 to just under 20000 and is
        // saved, so later visits show the same figure.
        if (saveSpace == 0) {
            saveSpace = (long) (Math.random() * 10000 + 10000);// Generate a random saved space the first time
            AppPreferences.getOrCreate(getContext()).setSaveSpace(saveSpace);
        }
        saveSpaceString = String.format(saveSpaceString, SizeFormatter.format(saveSpace) + "");
        saveSpaceTextView.setText(Html.fromHtml(saveSpaceString));

        RelativeLayout deviceStatus = (RelativeLayout) rootView.findViewById(R.id.my_device_status);// my device
        deviceStatus.setOnClickListener(this);

        LinearLayout settings = (LinearLayout) rootView.findViewById(R.id.setting_btn);// setting
        settings.setOnClickListener(this);

        LinearLayout feedback = (LinearLayout) rootView.findViewById(R.id.feedback_btn);// feedback
        feedback.setOnClickListener(this);

        LinearLayout share = (LinearLayout) rootView.findViewById(R.id.share_btn);// share to friends
        share.setOnClickListener(this);

        LinearLayout about = (LinearLayout) rootView.findViewById(R.id.about_btn);// about us
        about.setOnClickListener(this);


        RelativeLayout adContainer = (RelativeLayout) rootView.findViewById(R.id.ad_container);
        loadAd(adContainer);
    }

    private void loadAd(final RelativeLayout adContainer) {
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.ad_half_screen_layout, null, false);
        NativeAdManager.getInstance(getContext()).requestAd(12, adView, 1, new NativeAdManager.AdLoadCallback() {
            @Override
            public void onAdReady(int adKey, View adView, int adType) {
                // Cleared first so repeated ready callbacks do not stack ads; on failure the
                // container stays as laid out.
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

    private void sendFeedbackEmail() {
        // 反馈
        Intent data = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the choice to email apps; if none is installed,
        // startActivity throws ActivityNotFoundException and nothing opens.
        data.setData(Uri.parse("mailto:feedback@mail.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        data.putExtra(Intent.EXTRA_TEXT, "这是内容");
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void shareApp() {
        // share to friends
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share_content takes the package name as its one format argument.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_content), getActivity().getPackageName()));
        // createChooser shows the picker every time instead of a remembered default.
        startActivity(Intent.createChooser(intent, "分享"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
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
        // Feedback and share start their own activity, so intent stays null for them.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.my_device_status:
                intent = new Intent(getContext(), MyDeviceStatusActivity.class);
                break;
            case R.id.setting_btn:
                intent = new Intent(getContext(), MenuActivity.class);
                break;
            case R.id.feedback_btn:
                sendFeedbackEmail();//feedback
                break;
            case R.id.share_btn:
                shareApp();//share to friends
                break;
            case R.id.about_btn:
                intent = new Intent(getContext(), AboutActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}

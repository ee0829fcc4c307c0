/*
 * Runs the app's main screen: a two-page ViewPager (main page and tools) inside a DrawerLayout
 * whose side menu opens the settings, feedback, share, about and device-status actions. onCreate
 * sets up the status bar, makes a one-time home-screen shortcut request, binds the drawer and
 * pager, and registers two broadcast receivers. It then routes the launching intent's action, and
 * onNewIntent routes later intents the same way. The pager, the fragments list and the tools
 * button are shared state that page changes, the back key and both receivers update, and onDestroy
 * unregisters the receivers.
 */
package com.master.booster.ui;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.master.booster.config.DebugConfig;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.SizeFormatter;
import com.master.booster.util.StatusBarUtils;
import com.master.booster.settings.AppPreferences;

import java.util.ArrayList;

import world.unguent.celery.R;

public class MainActivity
    extends AppCompatActivity
    implements View.OnClickListener {

    private final static String TAG = MainActivity.class.getSimpleName();

    private FragmentManager fragmentManager;

    public DrawerLayout drawerLayout;

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    private int statusBarColor;

    private RefreshReceiver refreshReceiver;

    /**
     * Pages backing the pager adapter, in page order. Index 0 must stay a MainPageFragment because
     * BackReceiver casts it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private Button toolsButton;

    static {
        // Runs once when the class loads, so AppCompat can inflate vector drawables referenced
        // from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Maps an action built from the package name plus a suffix to a target. Three suffixes open
     * tool activities, one opens the notification manager, and the main suffix returns the pager
     * to page 0. A null or unmatched action does nothing. The main case uses viewPager and
     * toolsButton, so onCreate must call this only after initViewPager.
     */
    private void handleIntentAction(Intent intent){
        String action = intent.getAction();

        if(DebugConfig.DEBUG){
            Log.d(TAG, "notification action:" + action);
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_CLEAN")) {
            startActivity(new Intent(this, CleanActivity.class));
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_MEMBOOST")) {
            startActivity(new Intent(this, MemBoostActivity.class));
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_CPUCOOL")) {
            startActivity(new Intent(this, CpuCoolActivity.class));
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_MAIN")){
            viewPager.setCurrentItem(0);
            toolsButton.setVisibility(View.VISIBLE);

        }

        if (action != null && action.equals(getPackageName() + ".BOOST_NOTIFICATION")) {
            startActivity(new Intent(this, NotificationManagerActivity.class));
        }
    }

    /**
     * Binds the drawer views and its click targets, so it must run after setContentView; the
     * header statistics are filled here through updateOptimizeInfo.
     */
    private void initViews(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        TextView appTitle = (TextView)findViewById(R.id.menu_app_name);
        appTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Rubik-Medium.ttf"));
        LinearLayout drawerContent = (LinearLayout)findViewById(R.id.drawer_content);
        // Returning true consumes every touch on the drawer body, so touches don't pass to views
        // behind the drawer; the header and menu card below do the same.
        drawerContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        RelativeLayout drawerHeader = (RelativeLayout)findViewById(R.id.drawer_header);
        drawerHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        LinearLayout menuCardLayout = (LinearLayout)findViewById(R.id.menu_card_layout);
        menuCardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        updateOptimizeInfo();

        RelativeLayout deviceStatusButton = (RelativeLayout) findViewById(R.id.my_device_status);
        deviceStatusButton.setOnClickListener(this);

        LinearLayout settingButton = (LinearLayout)findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(this);

        LinearLayout feedbackButton = (LinearLayout)findViewById(R.id.feedback_btn);
        feedbackButton.setOnClickListener(this);

        LinearLayout shareButton = (LinearLayout)findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);

        LinearLayout aboutButton = (LinearLayout)findViewById(R.id.about_btn);
        aboutButton.setOnClickListener(this);

    }

    /**
     * Shows days since first start and a saved-space figure, both in the FjallaOne font. Days are
     * whole elapsed days plus one, so the first day reads 1. For example, 36 hours elapsed gives
     * 129600000 / 86400000 = 1, then 2, which is formatted with the plural string; exactly 1 uses
     * the singular string.
     */
    private void updateOptimizeInfo(){
        TextView optimizeTimeView = (TextView)findViewById(R.id.optimize_time) ;
        Typeface typeface = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        optimizeTimeView.setTypeface(typeface);
        TextView saveSpaceView = (TextView)findViewById(R.id.free_trash) ;
        saveSpaceView.setTypeface(typeface);

        long firstStartTime = AppPreferences.getOrCreate(this).getFirstStartTime();
        int days = (int)((System.currentTimeMillis() - firstStartTime)/(1000 * 3600 * 24));
        days++;
        String optimizedTime = days == 1 ? getResources().getString(R.string.one_day) :
                String.format(getResources().getString(R.string.days), days + "");
        optimizeTimeView.setText(optimizedTime);
        long saveSpace = AppPreferences.getOrCreate(this).getSaveSpace();

        //first time run app
        if(saveSpace == 0){
            // A stored zero means no figure exists yet. A random value in [10000, 20000) is saved
            // so later calls, including those from RefreshReceiver, show the same number.
            saveSpace = (long)(Math.random() * 10000 + 10000);
            AppPreferences.getOrCreate(this).setSaveSpace(saveSpace);
        }

        if(DebugConfig.DEBUG){
            Log.d(TAG, "optimized time days:" + days + ",saveSpace:" + saveSpace);
        }
        String saveSpaceText = SizeFormatter.format(saveSpace);
        saveSpaceView.setText(saveSpaceText);
    }

    /**
     * Requests a home-screen shortcut only once, tracked by a nonzero timestamp in preferences. On
     * API 26+ with pin support it asks ShortcutManager to pin a shortcut that relaunches this
     * activity with ACTION_VIEW. It then sends the launcher install broadcast on every API level
     * and records the time.
     */
    private void addShortcut()
    {
        //add shortcut once
        long addShortCutTime = AppPreferences.getInstance().getAddShortCutTime();

        if(DebugConfig.DEBUG){
            Log.d(TAG, "=====addShortcut:" + addShortCutTime);
        }

        // Any nonzero stored time means the request was already made.
        if(addShortCutTime != 0){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = ((ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE));

            if (shortcutManager.isRequestPinShortcutSupported()) {
                //创建快捷方式的intent
                Intent shortcutInfoIntent = new Intent(this, MainActivity.class);
                shortcutInfoIntent.setAction(Intent.ACTION_VIEW);
                ShortcutInfo info = new ShortcutInfo.Builder(this, "The only id")
                        .setIcon(Icon.createWithResource(this, R.mipmap.app_icon))
                        .setShortLabel(getResources().getString(R.string.app_name))
                        .setIntent(shortcutInfoIntent)
                        .build();

                // requestPinShortcut takes an IntentSender as its result callback, so a broadcast
                // PendingIntent is built to supply one.
                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                shortcutManager.requestPinShortcut(info,shortcutCallbackIntent.getIntentSender());

            }
        }

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The launch intent names this class explicitly, so the broadcast shortcut opens
        // MainActivity with ACTION_MAIN.
        intent.setClassName(this, this.getClass().getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.mipmap.app_icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        sendBroadcast(shortcut);

        // Recorded even when neither request path could run, so later calls stop at the early
        // return.
        AppPreferences.getInstance().setAddShortCutTime(System.currentTimeMillis());
    }

    /**
     * Handles the clean broadcast registered in registerReceivers. It flags each MainPageFragment
     * in the page list to show its ad, then refreshes the drawer statistics. A receiver registered
     * without a handler runs on the main thread, so touching views here is allowed.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            for(int i = 0; i < fragments.size(); i++){
                Fragment fragment = fragments.get(i);
                if(fragment instanceof MainPageFragment){
                    ((MainPageFragment)fragment).setShowAd(true);
                }
            }


            //set free trash
            updateOptimizeInfo();
        }
    }

    private BackReceiver backReceiver;
    /**
     * Set when a back broadcast arrives and passed to the main page. savedPage holds the page to
     * restore after the adapter is reattached.
     */
    private boolean fromBackAction = false;
    private int savedPage = 0;

    /**
     * Receives the broadcast whose action is the package name directly followed by BACK_ACTION,
     * with no dot, unlike the actions in handleIntentAction. It flags the main page to show an ad
     * and reattaches the adapter, which resets the pager. That is why the current page is saved
     * first and restored afterwards. The tools button is hidden only when page 1 is restored.
     */
    public class BackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String specifiedAction = context.getPackageName()+"BACK_ACTION";
            if(DebugConfig.DEBUG){
                Log.d(TAG, "receive action:" + action + ",specifiedAction:" + specifiedAction);
            }

            if(action.equals(specifiedAction)){
                fromBackAction = true;
                savedPage = viewPager.getCurrentItem();

                // The cast relies on page 0 being the MainPageFragment added first in
                // initViewPager.
                MainPageFragment fragment = (MainPageFragment)fragments.get(0);
                fragment.setShowAd(fromBackAction);
                fragments.set(0, fragment);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(savedPage);

                if(savedPage == 1){
                    toolsButton.setVisibility(View.GONE);
                }else{
                    toolsButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The refresh filter uses a fixed action string, while the back filter is built from the
     * package name, so senders must match each form exactly. The null checks in onDestroy cover a
     * destroy that happens before this ran.
     */
    private void registerReceivers(){
        //register fragment refresh receiver
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("master.app.boostmaster.clean");
        registerReceiver(refreshReceiver, filter);

        backReceiver = new BackReceiver();
        IntentFilter backFilter = new IntentFilter(getPackageName() + "BACK_ACTION");
        registerReceiver(backReceiver, backFilter);
    }


    /**
     * Builds the pager with the main and tools fragments, with page 0 selected. The adapter reads
     * the fragments list directly, so list order is page order and the list must be filled before
     * setAdapter.
     */
    private void initViewPager(){
        viewPager = (ViewPager)findViewById(R.id.main_content);
        toolsButton = (Button)findViewById(R.id.tools_btn);
        toolsButton.setOnClickListener(this);

        MainPageFragment mainPageFragment = new MainPageFragment();
        ToolsFragment toolsFragment = new ToolsFragment();
        MeFragment meFragment = new MeFragment();

        fragments.add(mainPageFragment);
        fragments.add(toolsFragment);

        // fragmentManager must already be assigned, which onCreate does before calling this
        // method.
        pagerAdapter = new MainPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        toolsButton.setVisibility(View.VISIBLE);

        // Only two pages exist. The drawer can be opened only on page 0, and it is locked closed
        // on the tools page, where the tools button is hidden.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 restores the main status-bar color and unlocks the drawer. Page 1 uses a
                // darkened blue from ColorUtils.toStatusBarColor. Setting the status-bar color
                // needs API 21.
                if(position == 0){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.setStatusBarColor(getResources().getColor(R.color.mainpage_bg_color));
                    }
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    toolsButton.setVisibility(View.VISIBLE);
                }else if(position == 1){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF7284F5)));
                    }
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    toolsButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * ACTION_SENDTO with a mailto URI offers only apps that handle mail links; the subject and
     * body are fixed text.
     */
    private void sendFeedbackMail(){
        Intent data=new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@mail.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        data.putExtra(Intent.EXTRA_TEXT, "这是内容");
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
            // No email app is installed: there is nothing to open.
        }
    }

    private void shareApp(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // share_content is formatted with the package name, and the chooser lets the user pick any
        // app that accepts plain text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_content), getPackageName()));
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.init(this);

        setContentView(R.layout.activity_main);

        boolean isNotificationEnable = AppUtils.isNotificationEnabled(this);

        if(DebugConfig.DEBUG){
            Log.d(TAG, "isNotificationEnable:" + isNotificationEnable);
        }

        if(isNotificationEnable){
            NotificationHelper.show(this);
        }

        fragmentManager = getSupportFragmentManager();

        initStatusBar();

        addShortcut();

        initViews();
        initViewPager();
        registerReceivers();

        Intent intent = getIntent();
        handleIntentAction(intent);
    }

    protected void initStatusBar(){
        statusBarColor = getResources().getColor(R.color.colorWhite);
        // Passes white and the drawer layout to StatusBarUtils.setup.
        StatusBarUtils.setup(this, (DrawerLayout)findViewById(R.id.drawer_layout), statusBarColor, 31);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    long lastBackPressTime = 0;
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
            toolsButton.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.mainpage_bg_color));
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                MainPageFragment.lastCleanedSize = 0;
                super.onBackPressed();
            }else{
                Toast.makeText(this, getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.setting_btn:
                intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.feedback_btn:
                sendFeedbackMail();
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.share_btn:
                shareApp();
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.about_btn:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.tools_btn:
                intent = new Intent(this, ToolsActivity.class);
                startActivity(intent);
                break;

            case R.id.my_device_status:
                intent = new Intent(this, MyDeviceStatusActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START);
                break;


            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Routes an intent delivered to the running instance through the same mapping. setIntent
        // is not called, so getIntent still returns the original launch intent.
        handleIntentAction(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(refreshReceiver != null){
            unregisterReceiver(refreshReceiver);
        }

        if(backReceiver != null){
            unregisterReceiver(backReceiver);
        }

    }

    /**
     * Position n maps to fragments.get(n), and the count follows the list size, so the list and
     * the adapter must change together.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}

/*
 * Runs the junk scan-and-clean screen. After both storage permissions are granted, initData builds
 * four trash groups with matching category slots, and initViews starts the shared TrashScanner
 * with this activity as listener, or shows the finished panel if a clean happened within the last
 * five minutes. Scan callbacks drive an animated size counter and the category sizes, and the end
 * of the scan, gated by a Lottie animation, calls showScanResult to filter the groups and fill the
 * expandable list. The clean button hands the checked items to the TrashCleaner returned by
 * startScan and plays a count-up, whose end stores counters and times in AppPreferences before
 * showCleanFinished and animateResult reveal the result and an ad. initData must run before
 * initViews, because initViews uses the scanner and the lists it creates.
 */
package com.master.booster.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.adapter.TrashListAdapter;
import com.master.booster.bean.JunkCategory;
import com.master.booster.bean.ProgressInfo;
import com.master.booster.config.DebugConfig;
import com.master.booster.settings.AppPreferences;
import com.master.booster.ads.NativeAdManager;
import com.master.booster.thread.AsyncExecutor;
import com.master.booster.trash.core.ScanProgressListener;
import com.master.booster.trash.core.ScanStateListener;
import com.master.booster.trash.core.TrashCleaner;
import com.master.booster.trash.core.TrashScanner;
import com.master.booster.trash.entity.group.ApkGroup;
import com.master.booster.trash.entity.group.AppCacheGroup;
import com.master.booster.trash.entity.group.TempFileGroup;
import com.master.booster.trash.entity.group.ThumbnailGroup;
import com.master.booster.trash.entity.group.TrashGroup;
import com.master.booster.trash.model.TrashModel;
import com.master.booster.trash.model.TrashType;
import com.master.booster.util.AdLoader;
import com.master.booster.util.AppUtils;
import com.master.booster.util.ColorUtils;
import com.master.booster.util.DisplayUtils;
import com.master.booster.util.SizeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import permission.runtime.request.helper.PermissionRequester;
import world.unguent.celery.R;

/**
 * Acts as its own click, adapter-change, scan-state and scan-progress listener, so every callback
 * lands in this one object and works on the same fields.
 */
public class CleanActivity extends AppCompatActivity implements View.OnClickListener, TrashListAdapter.OnDataChangedListener,ScanStateListener,ScanProgressListener{
    /**************************** junk scan ***********************/
    private List<TrashGroup> trashGroups = new ArrayList<>();
    private TrashScanner trashScanner;
    /**
     * Holds one JunkCategory per trash group, in the same index order as trashGroups; onTrashFound
     * writes sizes into it by the fixed indices 0 to 3.
     */
    private ArrayList<JunkCategory> categories;
    private RelativeLayout lottieLayout;
    private RelativeLayout mainContent;
    private LottieAnimationView scanAnimation;
    private LottieAnimationView cacheScanAnimation;
    private ImageView titleLeftButton;
    private TextView  titleText;
    /**************************** junk clean ***********************/
    private static final String TAG = "CleanActivity";
    private ExpandableListView expandableListView;
    private TrashListAdapter adapter;
    private int appBarHeight;
    private Button cleanButton;
    private RelativeLayout cleanLayout;
    private RelativeLayout cleanFinishedLayout;
    private TrashCleaner trashCleaner;
    /**
     * Set once the posted count-up in startCleanAnimation is built; onBackPressed cancels it if it
     * is still running.
     */
    private  ValueAnimator cleanAnimator;
    private LottieAnimationView cleanAnimation;
    private static DecimalFormat decimalFormat=new DecimalFormat("###");
    /**
     * Unit of the clean count-up, set when the count-up is built and read by each of its frames.
     */
    private String sizeUnit;
    private TextView trashSizeText;

    private TextView cleanSizeText;
    private AppPreferences settings;
    /**************************** junk clean end ***********************/
    private LayoutInflater inflater	;
    private ArrayList<Long> childSizes;
    /**
     * Per-group checked flags shared with the adapter. initData allocates 1000 slots per group
     * before any sizes are known, and showScanResult replaces each used row with one sized to its
     * group's items.
     */
    private boolean [][] checkedStates;
    /**
     * Keyed by group index; initData sets every entry to true, and the map is handed to each
     * adapter built here.
     */
    private HashMap<Integer, Boolean> groupStates;
    /**
     * Base length in ms; the clean count-up runs this plus 800, which is 3800 ms in total.
     */
    private int animationDuration=2000+1000;
    private boolean cleanRequested=false;
    private long scannedSize=0;
    /**
     * Latest progress report, refreshed by every posted progress runnable; the count-up chain in
     * updateTrashProgress resumes from it.
     */
    private ProgressInfo lastProgress=new ProgressInfo("",0,0);
    /**
     * Size from the newest report. When a count-up ends, it is compared with previousTrashSize to
     * decide whether another count-up is needed.
     */
    private long latestScannedSize=0;

    /**
     * Sets up the window, then starts the scan only when both storage permissions are held.
     * Otherwise, on Android 6.0 and later, it asks for them with request code 100 and leaves the
     * start to onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.activity_clean);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.mainpage_bg_color)));
        }
        settings = AppPreferences.getInstance();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initData();
            initViews();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionRequester.with(this).requestCode(100).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).request();
            }
        }

        // A launch from the clean notification carries from=notification, and that notification is
        // then removed.
        String from=getIntent().getStringExtra("from");
        if (from!=null&&from.equals("notification")){
            cancelCleanNotification();
        }
    }

    /**
     * Rechecks both permissions directly instead of reading grantResults, so the screen starts
     * whenever both are now held, whatever requestCode came back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initData();
            initViews();
        }
    }
    /**
     * Cancels the notification posted under id 10086; the id has to match the one used when it was
     * posted.
     */
    private void cancelCleanNotification() {
        NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(10086);
    }


    /**
     * Binds the views and, unless a clean finished less than five minutes ago, starts the scan
     * animations, the scanner and the first empty adapter. It relies on initData having created
     * trashScanner, categories, groupStates, childSizes and checkedStates.
     */
    private void initViews() {
        inflater=LayoutInflater.from(getApplicationContext());
        long lastTime=settings.getLastCleanedTime();
        long nowTime=System.currentTimeMillis();
        mainContent=findViewById(R.id.main_content);
        lottieLayout=findViewById(R.id.lottie_layout);
        scanAnimation=findViewById(R.id.scan_animation);
        cleanLayout=findViewById(R.id.clean_layout);

        titleLeftButton=findViewById(R.id.main_title_left_button);
        titleLeftButton.setOnClickListener(this);
        titleText=findViewById(R.id.main_title_text);
        titleText.setText(getResources().getString(R.string.junk_files));
        titleText.setTextColor(getResources().getColor(R.color.colorBlack));
        titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
        // 5*60*1000 is 300000 ms. For example, a clean 2 minutes ago (120000 ms) shows the
        // finished panel and returns, so none of the later views, the adapter or the scanner are
        // set up.
        if (nowTime-lastTime<5*60*1000){
            mainContent.setVisibility(View.GONE);
            cleanFinishedLayout=findViewById(R.id.clean_finished_layout);
            showCleanFinished(cleanFinishedLayout);
            return;
        }
        // The looping scanAnimation marks a scan in progress, because onScanProgressUpdate and
        // onBackPressed both test isAnimating on it.
        scanAnimation.playAnimation();
        scanAnimation.loop(true);
        scanAnimation.setSpeed(0.6f);
        trashSizeText=mainContent.findViewById(R.id.trash_size);
        Typeface typeface=Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        trashSizeText.setTypeface(typeface);

        // The text is faded once from one color to the other over 7 seconds.
        TextView scanningText=findViewById(R.id.scanning_trash);

        //color
        ValueAnimator animator =
                ValueAnimator.ofObject(new ArgbEvaluator(),getResources().getColor(R.color.color_FF7284F5),getResources().getColor(R.color.color_FFFD8B40) );
        //设置动画时间
        animator.setDuration(7000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int colorValue = (Integer) animation.getAnimatedValue();
                scanningText.setTextColor(colorValue);
            }
        });
        //执行动画
        animator.start();
        scanningText.setTypeface(typeface);

        // The end listener of this animation shows the result while the result panel is hidden;
        // onScanFinish calls showScanResult itself only when this animation has already stopped.
        cacheScanAnimation=findViewById(R.id.cache_scanning_animation);
        LottieAnimationView junkFilesScanAnimation=findViewById(R.id.residual_junk_files_scanning_animation);
        LottieAnimationView cleanMoreAnimation=findViewById(R.id.clean_more_scanning_animation);
        cacheScanAnimation.playAnimation();

        cacheScanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mainContent.getVisibility()==View.GONE){
                    showScanResult(cleanRequested);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        junkFilesScanAnimation.playAnimation();
        cleanMoreAnimation.playAnimation();

        expandableListView=(ExpandableListView)mainContent.findViewById(R.id.expandablaListView);
        cleanButton=(Button)mainContent.findViewById(R.id.main_clean_button);
        // View.findViewById also matches the view itself, so when the id is mainContent's own id
        // this keeps the same view.
        mainContent=(RelativeLayout)mainContent.findViewById(R.id.main_content);
        // Stays disabled until updateCleanButton sees a nonzero selection or the OK text.
        cleanButton.setEnabled(false);
        cleanButton.setTextColor(getResources().getColor(R.color.colorWhite));
        cleanButton.setOnClickListener(this);

        appBarHeight=getResources().getDimensionPixelOffset(R.dimen.app_bar_height);

        // Scanning starts here, with this activity receiving the state and progress callbacks. The
        // returned TrashCleaner is kept for showScanResult, the cancel dialog and the clean
        // button.
        trashCleaner= trashScanner.startScan(this,false,false);
        // This first adapter shows the empty categories and is built with false for the flag that
        // the result adapters pass as true.
        adapter=new TrashListAdapter(this,trashGroups,categories,groupStates,false,childSizes,checkedStates,cleanButton);

        adapter.setOnDataChangedListener(this);
        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        expandableListView.setAdapter(adapter);

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Group taps are handled here, and the handler returns true so the list's own toggle does
        // not run as well; expandGroup is called without animation.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)){
                    parent.collapseGroup(groupPosition);
                }else {
                    parent.expandGroup(groupPosition,false);
                }
                return true;
            }
        });
    }

    /**
     * Creates the scanner reference and the four groups in a fixed order; categories gets one
     * empty JunkCategory per group, and groupStates maps each index to true. trashGroups is
     * cleared first, so each call leaves exactly four groups.
     */
    private void initData() {
        categories=new ArrayList<JunkCategory>();
        groupStates=new HashMap<Integer,Boolean>();
        trashScanner=TrashScanner.getInstance();
        trashGroups.clear();
        // This order sets the group indices (0 app cache, 1 APK, 2 thumbnails, 3 temp files), and
        // onTrashFound addresses categories by the same positions.
        trashGroups.add(new AppCacheGroup());
        trashGroups.add(new ApkGroup());
        trashGroups.add(new ThumbnailGroup());
        trashGroups.add(new TempFileGroup());

        childSizes=new ArrayList<Long>();
        /**扫描之前，需要给每个category一个初始化值**/
        checkedStates = new boolean[trashGroups.size()][1000];
        for (int i=0;i<trashGroups.size();i++){
            JunkCategory junkCategory=new JunkCategory();
            categories.add(junkCategory);
            groupStates.put(i,true);
        }
    }

    /****************************扫描垃圾*****************************/
    @Override
    public void onScanStart() {
    }

    /**
     * Called for each progress report. The description goes to the scanning line, and the size may
     * start the animated counter; both go through AsyncExecutor posts.
     */
    @Override
    public void onScanProgressUpdate(String desc, int progress, long size){
        if (DebugConfig.DEBUG){
            Log.d(TAG,"onScanProgressUpdate desc:"+desc+",percent:"+progress+",size:"+size);
        }
        scannedSize=size;
        // progressInfo is a field, so the posted runnable below reads whichever report is stored
        // when it runs, which may be a newer one.
        progressInfo = new ProgressInfo();
        progressInfo.setDesc(desc);
        progressInfo.setPercent(progress);
        progressInfo.setSize(size);
        AsyncExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                final TextView scanningDataText = findViewById(R.id.scanning_data);
                scanningDataText.setText(desc);
            }
        },0);
        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
                latestScannedSize=size;
                lastProgress=progressInfo;
                // Only a growing size starts an update, and only while no count-up runs. Other
                // reports are kept in latestScannedSize and lastProgress and picked up by the chain
                // in updateTrashProgress.
                if(previousTrashSize<size&&scanAnimation.isAnimating()&&!sizeAnimating){
                    updateTrashProgress(progressInfo);
                }
            }
        });
    }
    /**
     * True while a count-up runs. It blocks new starts from onScanProgressUpdate, so reports queue
     * through lastProgress instead.
     */
    private boolean sizeAnimating=false;
    /**
     * Size the counter last showed; 0 means nothing has been shown yet and makes the next count-up
     * start at 0.
     */
    private long previousTrashSize=0;
    private ProgressInfo progressInfo;
    /**
     * Running total for category 2, which several trash types add to.
     */
    private long tempFileSize;
    /**
     * Shows the size of a report in scanningText. The first report, or an MB report after an MB
     * one, counts up over 2 s from the previous whole number; other units are set at once. Either
     * way previousTrashSize becomes this size. A finished count-up calls this again with
     * lastProgress while newer sizes have arrived or the report was below 100 percent.
     */
    private void updateTrashProgress(final ProgressInfo currentProgress) {
        if (DebugConfig.DEBUG){
            Log.d(TAG,"trashProgress:"+currentProgress.toString());
        }
        final long currentSize=currentProgress.getSize();
        final TextView scanningText = findViewById(R.id.scanning_trash);
        Typeface typeface=Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        scanningText.setTypeface(typeface);
        // For texts such as 12.4MB and then 30.9MB, both units are MB, so it counts 12 to 30. A
        // step from 900KB to 1.2MB changes unit and takes the else branch.
        if (previousTrashSize==0||(getSizeUnit(previousTrashSize).equals(getSizeUnit(currentSize))&&"MB".equals(getSizeUnit(currentSize)))){
            sizeAnimating=true;
            final String unit=getSizeUnit(currentSize);
            int startSize;
            if (previousTrashSize==0){
                startSize=0;
            }else {
                String previousSizeText=SizeFormatter.format(previousTrashSize);
                // Cuts the two-letter unit and truncates, so 12.4MB becomes 12.
                startSize= (int) Float.parseFloat(previousSizeText.substring(0,previousSizeText.length()-2));
            }
            String currentSizeText=SizeFormatter.format(currentSize);
            // Removes two characters for GB, MB or KB and one for B, then truncates toward zero,
            // so 30.9MB gives 30.
            int targetSize= (int) Float.parseFloat(currentSizeText.substring(0,currentSizeText.endsWith("GB")||currentSizeText.endsWith("MB")||currentSizeText.endsWith("KB")? currentSizeText.length()-2 :currentSizeText.length()-1));
            ValueAnimator sizeAnimator=ValueAnimator.ofInt(startSize,targetSize);
            sizeAnimator.setDuration(2000);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Integer frames go through padSizeValue, so 0 to 9 show as 0.0 to 9.0, while
                    // 10 and up show as plain integers.
                    String sizeValue=String.valueOf(sizeAnimator.getAnimatedValue());
                    sizeValue=padSizeValue(sizeValue);
                    scanningText.setText(sizeValue+unit);
                }
            });
            sizeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A closing screen ends the chain here and leaves sizeAnimating true, so no
                    // further count-up starts.
                    if (isFinishing()){
                        return;
                    }
                    sizeAnimating=false;
                    // Continues with the newest report while the scan has grown past the size this
                    // run counted to, or while the report that started the run was below 100. A
                    // run from a 100 percent report with nothing newer ends the chain.
                    if (latestScannedSize>previousTrashSize||currentProgress.getPercent()!=100){
                        updateTrashProgress(lastProgress);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            sizeAnimator.start();
        }else {
            // Sizes in GB, KB or B are written directly without counting; an MB size reached from
            // another unit matches none of these branches.
            if ("GB".equals(getSizeUnit(currentSize))){
                String unit=getSizeUnit(currentSize);
                // Strips the two-letter unit; padSizeValue then changes only a single-digit text,
                // such as 5 to 5.0.
                String sizeStr=SizeFormatter.format(currentSize).substring(0,SizeFormatter.format(currentSize).length()-2);
                sizeStr=padSizeValue(sizeStr);
                scanningText.setText(sizeStr+unit);
            }else if ("KB".equals(getSizeUnit(currentSize))){
                String unit=getSizeUnit(currentSize);
                String sizeStr=SizeFormatter.format(currentSize).substring(0,SizeFormatter.format(currentSize).length()-2);
                sizeStr=padSizeValue(sizeStr);
                scanningText.setText(sizeStr+unit);
            } else if ("B".equals(getSizeUnit(currentSize))){
                String unit=getSizeUnit(currentSize);
                // B has a one-letter unit, so only one character is cut.
                String sizeStr=SizeFormatter.format(currentSize).substring(0,SizeFormatter.format(currentSize).length()-1);
                sizeStr=padSizeValue(sizeStr);
                scanningText.setText(sizeStr+unit);
            }
        }


    // Recorded whether or not a count-up started, so the next unit check and size comparison use
    // this size.
    previousTrashSize=currentSize;
    }
    /**
     * Reads the unit from the suffix of SizeFormatter's text; anything not ending in GB, MB or KB
     * counts as B.
     */
    private String getSizeUnit(long size){
        String sizeText=SizeFormatter.format(size);
        if (sizeText.endsWith("GB")){
            return "GB";
        }else if (sizeText.endsWith("MB")){
            return "MB";
        }else  if (sizeText.endsWith("KB")){
            return "KB";
        }
        return "B";
    }
    /**
     * Appends .0 to a one-character text, so 7 becomes 7.0; longer text is returned unchanged. A
     * single non-digit character makes parseInt throw NumberFormatException.
     */
    private String padSizeValue(String sizeStr){
        if (sizeStr.length()==1) {
            sizeStr=Integer.parseInt(sizeStr)+".0";
        }
        return sizeStr;
    }
    @Override
    public void onScanStop() {
        if (DebugConfig.DEBUG){
            Log.d(TAG,"======onScanStop");
        }
    }

    /**
     * If the cache scan animation is still running, its end listener shows the result instead, so
     * the result panel waits for that animation.
     */
    @Override
    public void onScanFinish() {
        if (DebugConfig.DEBUG){
            Log.d(TAG,"=====onScanfinish");
        }
        if (!cacheScanAnimation.isAnimating()){
            showScanResult(cleanRequested);
        }
    }

    @Override
    public void onScanIdle() {

    }

    /**
     * Maps each trash type to a fixed category index and rebuilds the adapter on a copy of the
     * categories list. Category 2 sums several types through tempFileSize: a 2 MB thumbnail report
     * followed by a 1 MB log report gives 3 MB. The other indices take the reported size as given.
     */
    @Override
    public void onTrashFound(TrashType type, long size) {
        switch (type){
            case APP_MEM:
                categories.get(0).setChecked(true);
                categories.get(0).setSize(size);
                break;
            case EMPTY_FOLDER:
            case THUMBNAIL:
            case TEMP_FILE:
            case LOG_FILE:
                tempFileSize+=size;
                categories.get(2).setChecked(true);
                categories.get(2).setSize(tempFileSize);
                break;
            case APP_TRASH_FILE:
                categories.get(3).setChecked(true);
                categories.get(3).setSize(size);
                break;
            case APK_FILE:
                categories.get(1).setChecked(true);
                categories.get(1).setSize(size);
                break;
        }
        // The adapter is installed 1500 ms later. The posted runnable reads the adapter field when
        // it runs, so a later report can replace the adapter before an earlier post sets it.
        ArrayList<JunkCategory> junkCategories=new ArrayList<JunkCategory>(categories);
        adapter=new TrashListAdapter(this,trashGroups,junkCategories,groupStates,false,childSizes,checkedStates,cleanButton);
        adapter.setOnDataChangedListener(this);

        AsyncExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        },1500);
    }
    //扫描结束
    private void showScanResult(final boolean cleanClicked) {
        // Switches from the scanning layout to the result 2500 ms later, while the model is
        // prepared now. Empty groups are filtered out, checkedStates rows are rebuilt from each
        // item's checked flag, a result adapter is set, and all groups are expanded after 1500 ms.
        AsyncExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                lottieLayout.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.clean));
                scanAnimation.pauseAnimation();
                scanAnimation.cancelAnimation();
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFF5F5F5)));
                }
            }
        },2500);
        if (cleanClicked!=cleanRequested){
            return;
        }
        // Publishes the model's total to MainPageFragment's static field before any filtering.
        MainPageFragment.lastCleanedSize=trashCleaner.getModel().getTotalSize();
        final TrashModel model = trashCleaner.getModel();
        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Reads adapter.getTotalSize when the post runs, which uses whichever adapter is
                // current at that time.
                trashSizeText.setText(SizeFormatter.format(adapter.getTotalSize()));
                cleanButton.setText(getResources().getString(R.string.clean1)+"  "+SizeFormatter.format(adapter.getTotalSize()));
            }
        });
        // prepare must run before the groups apply the model's filter below.
        model.prepare();
        List<Integer> list=new ArrayList<>();
        for (int i=0;i<trashGroups.size();i++){
            TrashGroup group=trashGroups.get(i);
            group.applyFilter(model.getFilter());
            // Collects the indices of groups left empty after filtering, in ascending order.
            if (!group.hasItems()){
                list.add(i);
            }
        }
        if (!list.isEmpty()){
            List<TrashGroup> tempGroups =new ArrayList<TrashGroup>(trashGroups);
            // Removes from the highest index down, so the earlier indices stay valid; for example,
            // empty groups 1 and 3 leave the cache and thumbnail groups. The cast selects
            // remove(int) rather than remove(Object).
            for (int i=list.size()-1;i>=0;i--){
                tempGroups.remove((int)list.get(i));
            }
            if (DebugConfig.DEBUG){
                Log.d(TAG,"group.size:"+tempGroups.size());
            }
            // With no groups left, the list and the found header are hidden, the no-junk panel is
            // shown, and the button text becomes OK, which onClick treats as close.
            if (tempGroups.size()==0){
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        expandableListView.setVisibility(View.GONE);
                        cleanButton.setText(getResources().getString(R.string.ok));
                        RelativeLayout junkFoundLayout=(RelativeLayout)findViewById(R.id.junk_found);
                        junkFoundLayout.setVisibility(View.GONE);
                        RelativeLayout noJunkLayout=(RelativeLayout)findViewById(R.id.no_trash_content);
                        noJunkLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            adapter=new TrashListAdapter(CleanActivity.this,tempGroups,categories,groupStates,true,childSizes,checkedStates,cleanButton);
            adapter.setOnDataChangedListener(CleanActivity.this);

            // Row i gets exactly as many flags as group i of tempGroups has items, copied from
            // each item's isChecked. Rows beyond the kept groups keep their earlier arrays.
            for (int i=0;i<tempGroups.size();i++){
                checkedStates[i]=new boolean[tempGroups.get(i).getItems().size()];
                for (int j=0;j<tempGroups.get(i).getItems().size();j++){
                    checkedStates[i][j]=tempGroups.get(i).getItems().get(j).isChecked();
                }
            }
        }else {
            adapter=new TrashListAdapter(CleanActivity.this,trashGroups,categories,groupStates,true,childSizes,checkedStates,cleanButton);
            adapter.setOnDataChangedListener(CleanActivity.this);
            for (int i=0;i<trashGroups.size();i++){
                checkedStates[i]=new boolean[trashGroups.get(i).getItems().size()];
                for (int j=0;j<trashGroups.get(i).getItems().size();j++){
                    checkedStates[i][j]=trashGroups.get(i).getItems().get(j).isChecked();
                }
            }
        }
        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
                expandableListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Runs after setAdapter, so the button and the size text use the new adapter's
                // total.
                updateCleanButton();
            }
        });
        AsyncExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Expands every group of whichever adapter is current after 1500 ms.
                for (int i=0;i<adapter.getGroupCount();i++){
                    expandableListView.expandGroup(i);
                }
            }
        },1500);
        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    /**
     * Called by the adapter's data-change callback and after the result adapter is set. It
     * refreshes the size text and the button label from the adapter total.
     */
    @Override
    public void updateCleanButton() {
        long totalSize=adapter.getTotalSize();
        // The OK text of an empty result stays, so the button can still close the screen.
        if (!cleanButton.getText().toString().equals(getResources().getString(R.string.ok))) {
            cleanButton.setText(getResources().getString(R.string.clean1)+"  "+SizeFormatter.format(adapter.getTotalSize()));
        }
        trashSizeText.setText(SizeFormatter.format(adapter.getTotalSize()));
        // Enabled for a nonzero selection, or when the button reads OK so an empty result can
        // still be closed. A total of 0 with the clean text disables it.
        cleanButton.setEnabled(totalSize!=0||cleanButton.getText().toString().equals(getResources().getString(R.string.ok)));
    }

    /**
     * Asks whether to stop the scan. Cancel only closes the dialog, while OK cancels the cleaner
     * and switches to the result at once instead of after showScanResult's 2500 ms delay.
     */
    public  void  showCancelDialog(Context context ,String title,String message){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View tipView = LayoutInflater.from(context).inflate(R.layout.cancel_dialog_layout,null,false);
        TextView titleTxt = (TextView) tipView.findViewById(R.id.titleTV);
        TextView messageTxt = (TextView) tipView.findViewById(R.id.messageTV);
        titleTxt.setText(title);
        messageTxt.setText(message);
        TextView cancelBtn = (TextView) tipView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okBtn = (TextView) tipView.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                trashCleaner.cancel(true);
                showScanResult(cleanRequested);
                lottieLayout.setVisibility(View.GONE);
                scanAnimation.pauseAnimation();
                scanAnimation.cancelAnimation();
                mainContent.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFF5F5F5)));
                }
            }
        });
        dialog.setView(tipView);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
        win.setGravity(Gravity.CENTER);
        win.setAttributes(params);
        dialog.show();
    }

    /**
     * Every finish plays the left-enter and right-exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter,R.anim.activity_right_exit);
    }

    /**
     * Stops a running clean count-up first, and its cancel flag then blocks the finish
     * bookkeeping. During a scan, back opens the cancel dialog instead of leaving; otherwise the
     * activity closes and broadcasts the package name plus BACK_ACTION.
     */
    @Override
    public void onBackPressed() {
        if(cleanAnimator!=null&&cleanAnimator.isRunning()){
            cleanAnimator.pause();
            cleanAnimator.cancel();
        }
        if (scanAnimation!=null&&scanAnimation.isAnimating()){
            if (!isFinishing()){
                // padSizeValue changes only single-character strings, so these texts pass through
                // as they are unless they are one character long.
                showCancelDialog(this, padSizeValue(getResources().getString(R.string.cancel_scanning)), padSizeValue(getResources().getString(R.string.scanning_trash_files)));//是否取消扫描垃圾
            }
        }else {
            super.onBackPressed();
            Intent intent = new Intent();
            intent.setAction(getPackageName() + "BACK_ACTION");
            sendBroadcast(intent);
        }
    }

    /**
     * Every activity started from here plays the right-enter and left-exit transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter,R.anim.activity_left_exit);
    }
    /*******junk clean************/
    @Override
    public void onClick(View v) {
        // When the clean button reads OK, it closes the screen. Otherwise it hands the adapter's
        // checked items to the cleaner and replaces the result list with the clean layout and its
        // count-up.
        switch (v.getId()){
            case R.id.main_clean_button:
                if(cleanButton.getText().toString().equals(getString(R.string.ok))){
                    finish();
                    return;
                }
                cleanButton.setEnabled(false);
                mainContent.setVisibility(View.GONE);
                cleanLayout=findViewById(R.id.clean_layout);
                cleanLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.junk_files));
                cleanSizeText=cleanLayout.findViewById(R.id.trash_size);
                Typeface typeface=Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
                cleanSizeText.setTypeface(typeface);
                // Captured before cleaning; the end of the count-up adds this value to the
                // saved-space total.
                trashSize=adapter.getTotalSize();
                if (DebugConfig.DEBUG){
                    Log.d(TAG,"trashSize1111:"+trashSize);
                }
                // Cleaning starts before the animation, and the animation's end handler does not
                // wait for the cleaner.
                trashCleaner.clean(this, adapter.getCheckedItems());
                startCleanAnimation();

                break;
            case R.id.main_title_left_button:
                onBackPressed();
                break;
        }
    }
    private long trashSize;

    /**
     * Plays the clean Lottie animation and posts a count-up from 0 to the adapter total, in that
     * total's own unit, over 3800 ms. Unless cancelled, the count-up's end records the clean and
     * opens the finished panel 400 ms later.
     */
    private void startCleanAnimation(){
        cleanAnimation=cleanLayout.findViewById(R.id.clean_animation);
        cleanAnimation.playAnimation();
        cleanAnimation.addAnimatorListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AsyncExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                String sizeText=SizeFormatter.format(adapter.getTotalSize());
                // The formatted total is stored now, and the end handler stores it again before
                // animateResult reads it.
                settings.setCleanedTrashSize(sizeText);
                float targetSize;
                // For a text such as 45.6MB, the unit becomes MB and the target 45.6; a B text
                // loses only one character.
                if (sizeText.endsWith("GB")){
                    sizeUnit="GB";
                    targetSize= Float.parseFloat(sizeText.substring(0,sizeText.length()-2));
                }else if (sizeText.endsWith("MB")){
                    sizeUnit="MB";
                    targetSize= Float.parseFloat(sizeText.substring(0,sizeText.length()-2));
                }else  if (sizeText.endsWith("KB")){
                    sizeUnit="KB";
                    targetSize= Float.parseFloat(sizeText.substring(0,sizeText.length()-2));
                }else{
                    sizeUnit="B";
                    targetSize= Float.parseFloat(sizeText.substring(0,sizeText.length()-1));
                }
                cleanAnimator=ValueAnimator.ofFloat(0, targetSize);
                cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        String oneDecimalSizeStr=String.format(Locale.ENGLISH,"%.1f",cleanAnimator.getAnimatedValue());
                        // Values up to 1.0 get a leading 0, so 0.7 shows as 00.7 followed by the
                        // unit.
                        String paddedSizeStr=(float)cleanAnimator.getAnimatedValue()<=1.0f?"0"+oneDecimalSizeStr:oneDecimalSizeStr;
                        cleanSizeText.setText(paddedSizeStr+" " + sizeUnit);
                    }
                });
                cleanAnimator.addListener(new Animator.AnimatorListener() {
                    // Set by onAnimationCancel. Android calls onAnimationEnd after a cancel as
                    // well, so this flag is what keeps a cancelled count-up from recording a
                    // clean.
                    boolean cancelled=false;
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AsyncExecutor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DebugConfig.DEBUG){
                                    Log.d(TAG,"clean onAnimationEnd cleanAnimator.isRunning:"+cleanAnimator.isRunning());
                                }
                                if (!cancelled){
                                    if (isFinishing()){
                                        return;
                                    }
                                    // Counts cleans and operations in AppPreferences, each by one.
                                    int cleanTimes= AppPreferences.getInstance().getCleanTimes();
                                    cleanTimes++;
                                    AppPreferences.getInstance().setCleanTimes(cleanTimes);
                                    int operatorTimes=AppPreferences.getInstance().getOperatorTimes();
                                    operatorTimes++;
                                    AppPreferences.getInstance().setOperatorTimes(operatorTimes);
                                    settings.setCleanedTrashSize(SizeFormatter.format(adapter.getTotalSize()));
                                    // Adds the size captured at the click, so 100 MB saved before
                                    // plus 30 MB cleaned stores 130 MB.
                                    long saveSpace=settings.getSaveSpace()+trashSize;
                                    settings.setSaveSpace(saveSpace);
                                    Intent intent=new Intent("master.app.boostmaster.clean");
                                    sendBroadcast(intent);
                                    long last=System.currentTimeMillis();
                                    // initViews compares against this time to show the finished
                                    // panel for the next five minutes.
                                    settings.setLastCleanedTime(last);
                                    settings.setOperateTime(last);
                                    showCleanFinished(findViewById(R.id.clean_finished_layout));
                                }
                            }
                        },400);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled=true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (DebugConfig.DEBUG){
                            Log.d(TAG,"clean onAnimationEnd onAnimationRepeat");
                        }
                    }
                });
                cleanAnimator.setDuration(animationDuration+800);
                cleanAnimator.start();
            }
        },0);
    }

    /**
     * Switches the title and status bar to the finished colors and plays the finish animation,
     * whose end leads to animateResult. It runs both after a clean and from initViews when the
     * last clean is recent.
     */
    private void showCleanFinished(View cleanFinishedLayout) {
        /**当删除完后，标题需要改成“清理”**/
        titleText.setTextColor(getResources().getColor(R.color.colorWhite));
        titleText.setText(getResources().getString(R.string.clean));
        titleLeftButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF7284F5)));
        }
        cleanFinishedLayout.setVisibility(View.VISIBLE);
        final LottieAnimationView finishAnimation=(LottieAnimationView)cleanFinishedLayout.findViewById(R.id.finish_animation);
        finishAnimation.playAnimation();
        finishAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()){
                    finish();
                }
                animateResult(finishAnimation,cleanFinishedLayout);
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
     * Shows the stored cleaned size, slides the result text and the finish animation upward while
     * fading the animation out, and loads an ad into the ad container. When the text slide ends,
     * the result image animates in and AdLoader shows an ad unless the activity is finishing.
     */
    private void animateResult(final LottieAnimationView cleanAnimation, View resultLayout){
        TextView cleanData=(TextView)resultLayout.findViewById(R.id.clean_data);
        Typeface typeface=Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
        cleanData.setTypeface(typeface);
        String cleanedTrashSize=settings.getCleanedTrashSize();
        // When no size was stored, the fixed text 30.9MB is shown.
        if (TextUtils.isEmpty(cleanedTrashSize)){
            cleanedTrashSize="30.9MB";
        }

        // The stored text goes through Html.fromHtml, so it is parsed as HTML.
        cleanData.setText(Html.fromHtml(cleanedTrashSize));
        final LinearLayout resultTextLayout=(LinearLayout)resultLayout.findViewById(R.id.result_layout);
        resultTextLayout.setVisibility(View.VISIBLE);

        final RelativeLayout adRelativeLayout=(RelativeLayout)resultLayout.findViewById(R.id.ad_container);

        final ImageView resultImage=(ImageView)resultLayout.findViewById(R.id.image);

        // On a 1080 px screen at density 3, 56 dp is 168 px, so the text moves (1080-168)/2 = 456
        // px upward.
        int slideDistance=(DisplayUtils.getScreenWidth(this)-DisplayUtils.dpToPx(this,56))/2;
        ObjectAnimator resultSlide=ObjectAnimator.ofFloat(resultTextLayout,"translationY",-slideDistance);
        resultSlide.setDuration(1500);
        resultSlide.start();

        // Moves the animation up by half the screen width, 540 px on a 1080 px screen, while it
        // fades out over the same 1500 ms.
        ObjectAnimator animationSlide=ObjectAnimator.ofFloat(cleanAnimation,"translationY",-DisplayUtils.getScreenWidth(this)/2);
        animationSlide.setDuration(1500);
        animationSlide.start();
        ObjectAnimator alphaAnimator=ObjectAnimator.ofFloat(cleanAnimation,"alpha",1f,0f);
        alphaAnimator.setDuration(1500);
        alphaAnimator.start();
        adRelativeLayout.setVisibility(View.VISIBLE);
        loadAdInto(adRelativeLayout);
        Animation animation=AnimationUtils.loadAnimation(this,R.anim.push_result_animation);
        adRelativeLayout.startAnimation(animation);

        resultSlide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultImage.setVisibility(View.VISIBLE);
                Animation imageAnimation=AnimationUtils.loadAnimation(CleanActivity.this,R.anim.result_image_translation);
                resultImage.startAnimation(imageAnimation);
                // INVISIBLE keeps the space of the hidden animation in the layout.
                cleanAnimation.setVisibility(View.INVISIBLE);
                if(isFinishing())
                    return;
                AdLoader.getInstance(CleanActivity.this).showAd(CleanActivity.this);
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
     * Requests a native ad with key 12 and type 1, passing an inflated half-screen layout. On
     * success the returned view replaces the container's children, centered horizontally; on
     * failure the container keeps what it had.
     */
    private void loadAdInto(final RelativeLayout adRelativeLayout){ //创建Ad Layout
        View adContainer = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        NativeAdManager.getInstance(this).requestAd(12, adContainer, 1,new NativeAdManager.AdLoadCallback() {
            @Override
            public void onAdFailed(int adKey, int adType) {
                if (DebugConfig.DEBUG){
                    Log.d(TAG,"onAdLoadedError key:"+adKey);
                }
            }

            @Override
            public void onAdReady(int adKey, View view, int adType) {
                adRelativeLayout.removeAllViews();
                adRelativeLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adRelativeLayout.addView(view,layoutParams);

            }
        });
    }
}

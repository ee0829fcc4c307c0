/*
 * Tests the junk-file screen end to end. Files are laid under external storage and the activity
 * scans them. The test reads the grouped results from its TrashListAdapter, unchecks rows, cleans,
 * and checks what was deleted and recorded. Other tests cover the scan's progress text, an empty
 * result, the storage permission request, and the back button during and after the scan. The
 * scanned helper waits for the result view, so tests that need the scanning state build the
 * activity themselves and idle for a set time.
 */
package com.master.booster.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.master.booster.AppTest;
import com.master.booster.adapter.TrashListAdapter;
import com.master.booster.settings.AppPreferences;
import com.master.booster.trash.entity.group.TrashGroup;
import com.master.booster.trash.entity.group.TrashItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import world.unguent.celery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CleanActivityTest extends AppTest {

    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Writes a file of that many zero bytes and creates its parent directories, so the scan sees
     * an exact size.
     */
    private File lay(String path, int bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Waits, up to AppTest's 20-second limit, until the result content is visible, then runs two
     * more seconds of looper time and frames.
     */
    private CleanActivity scanned() {
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        idle(2000);
        return activity;
    }

    private TrashListAdapter adapter(CleanActivity activity) {
        return (TrashListAdapter) ((ExpandableListView) activity.findViewById(R.id.expandablaListView)).getExpandableListAdapter();
    }

    private List<String> names(TrashGroup group) {
        List<String> names = new ArrayList<>();
        for (TrashItem item : group.getItems()) {
            // Each item reads as file name and size, for example cache:1000 for an app's cache
            // directory.
            names.add(item.getFile().getName() + ":" + item.getSize());
        }
        return names;
    }

    @Test
    public void scanFindsEachKindInItsGroupAndCleaningDeletesTheCheckedOnes() throws Exception {
        // The installed app's label is set to Present, so its cache row can be checked to show the
        // label rather than the directory name.
        installApp("com.present.app");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.present.app").applicationInfo.nonLocalizedLabel = "Present";
        File cache = lay("Android/data/com.present.app/cache/c.bin", 1000);
        File residual = lay("Android/data/com.gone.app/files/f.dat", 600);
        File apk = lay("Download/game.apk", 2048);
        File thumbnail = lay("DCIM/.thumbnails/t.jpg", 300);
        File temp = lay("tmp/a.tmp", 400);
        File log = lay("logs/b.log", 500);
        // An empty directory counts as junk with size 0, while the mp3 under Music must stay out
        // of every group.
        File empty = new File(root, "empty");
        empty.mkdirs();
        File kept = lay("Music/song.mp3", 700);
        grantStorage();
        CleanActivity activity = scanned();

        TrashListAdapter adapter = adapter(activity);
        // Groups in order: app cache, apks, temporary-like files, and leftovers of the uninstalled
        // com.gone.app named by its package. The total is 1000 + 2048 + 300 + 400 + 500 + 0 + 600
        // = 4848 bytes.
        assertEquals(4, adapter.getGroupCount());
        assertEquals("[cache:1000]", names((TrashGroup) adapter.getGroup(0)).toString());
        assertEquals("[game.apk:2048]", names((TrashGroup) adapter.getGroup(1)).toString());
        List<String> tempLike = names((TrashGroup) adapter.getGroup(2));
        assertTrue(tempLike.containsAll(java.util.Arrays.asList("t.jpg:300", "a.tmp:400", "b.log:500", "empty:0")));
        assertFalse(tempLike.toString().contains("song"));
        assertEquals("[com.gone.app:600]", names((TrashGroup) adapter.getGroup(3)).toString());
        assertEquals(4848, adapter.getTotalSize());

        // an app cache row is named by its app
        FrameLayout parent = new FrameLayout(activity);
        assertEquals("Present", ((TextView) adapter.getChildView(0, 0, false, null, parent).findViewById(R.id.trash_name)).getText().toString());
        // keep the apk
        adapter.getChildView(1, 0, false, null, parent).findViewById(R.id.trash_check).performClick();
        Button clean = (Button) activity.findViewById(R.id.main_clean_button);
        // With the apk unchecked, 4848 − 2048 = 2800 bytes stay checked, shown as 2KB.
        assertEquals("CLEAN  2KB", clean.getText().toString());
        long savedBefore = AppPreferences.getInstance().getSaveSpace();
        clean.performClick();

        // Checked right after the click, with no idling, so the checked items are deleted
        // synchronously, before the finished card appears.
        assertFalse(cache.exists() || residual.exists() || thumbnail.exists() || temp.exists() || log.exists() || empty.exists());
        assertTrue(apk.exists() && kept.exists());
        View finished = activity.findViewById(R.id.clean_finished_layout);
        idleUntil(() -> finished.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        assertEquals("2KB", ((TextView) finished.findViewById(R.id.clean_data)).getText().toString());
        AppPreferences settings = AppPreferences.getInstance();
        assertEquals(1, settings.getCleanTimes());
        assertEquals(1, settings.getOperatorTimes());
        // The saved-space total grows by the exact 2800 bytes, while the card and button show the
        // rounded 2KB; the clean and operation counters each reach 1.
        assertEquals(savedBefore + 2800, settings.getSaveSpace());
        assertTrue(System.currentTimeMillis() - settings.getLastCleanedTime() < 60000);
        // The clean broadcast must have been sent, and afterwards a dialog appears once the looper
        // runs.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "master.app.boostmaster.clean".equals(intent.getAction())));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // opened again within 5 minutes: straight to the finished card
        CleanActivity again = Robolectric.buildActivity(CleanActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.clean_finished_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void aGroupOfOverAThousandItemsIsListed() throws Exception {
        // The test lays 1001 one-byte thumbnails, one more than a thousand. They are the only
        // junk, yet their group is at index 0, which shows that empty groups are left out.
        for (int i = 0; i < 1001; i++) {
            lay("DCIM/.thumbnails/t" + i + ".jpg", 1);
        }
        grantStorage();
        TrashListAdapter adapter = adapter(scanned());
        assertEquals(1001, adapter.getChildrenCount(0));
        assertEquals(1001, adapter.getTotalSize());
    }

    @Test
    public void scanningShowsTheSizeSoFarWithItsUnit() throws Exception {
        // 5 × 1024 = 5120 bytes; 2.5 s in, without waiting for the result, the scanning figure
        // already shows it.
        lay("Download/small.apk", 5 * 1024);
        grantStorage();
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        idle(2500);
        // one-digit figures are padded: 5KB reads 5.0KB
        assertEquals("5.0KB", text(activity, R.id.scanning_trash));
    }

    @Test
    public void withNothingFoundTheButtonReadsOkAndCloses() {
        grantStorage();
        CleanActivity activity = scanned();
        // With no files laid, the empty-state view replaces the list and the clean button turns
        // into OK.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_trash_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.expandablaListView).getVisibility());
        Button button = (Button) activity.findViewById(R.id.main_clean_button);
        assertEquals("OK", button.getText().toString());
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutStoragePermissionItAsksAndScansOnceGranted() {
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // Without the grant, the screen requests permissions with code 100 and stays on the
        // animation layout; Robolectric does not answer the request, so the result is passed in by
        // hand after granting.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lottie_layout).getVisibility());
        grantStorage();
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> activity.findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backWhileScanningAsksFirst() {
        grantStorage();
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // Back is pressed only once the scan animation is playing, so the scan is still running.
        idleUntil(((LottieAnimationView) activity.findViewById(R.id.scan_animation))::isAnimating);
        activity.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel keeps the scan going. Confirming instead stops the scan and shows the list of
        // what was found, without closing the screen.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing() || activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lottie_layout).getVisibility());
        assertNotNull(adapter(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAfterTheScanClosesAndTellsTheHomeScreen() {
        grantStorage();
        CleanActivity activity = scanned();
        // After a finished scan, back closes the screen at once; the last broadcast's action is
        // the package name with BACK_ACTION appended and no separator.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent last = shadowOf(activity.getApplication()).getBroadcastIntents().get(
                shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(activity.getPackageName() + "BACK_ACTION", last.getAction());
    }
}

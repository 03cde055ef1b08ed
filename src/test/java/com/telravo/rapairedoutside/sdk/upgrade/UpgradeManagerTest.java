/*
 * Drives UpgradeManager against a local UpgradeServer under Robolectric. Each test publishes or
 * withdraws releases on the server, runs a check, and then inspects the callback events, the
 * upgrade dialog's views, toasts, the downloaded file and the install intent. setUp gives every
 * test a fresh manager bound to a new activity, with a callback that appends each event to a
 * shared list. check() and showDialog() wait on that list before anything is inspected. Tests that
 * click the dialog's buttons rely on showDialog() having turned auto-install off first.
 */
package com.telravo.rapairedoutside.sdk.upgrade;

import static com.telravo.base.net.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telravo.base.net.HttpManager;
import com.telravo.rapairedoutside.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import standin.upgrade.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    /**
     * Every publish and withdraw in these tests uses this id.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    /**
     * Served as the APK body; the download test compares the saved file byte for byte against it.
     */
    private static final byte[] APK = "new apk bytes".getBytes(StandardCharsets.UTF_8);

    private UpgradeServer server;
    private Activity activity;
    private UpgradeManager manager;
    /**
     * Callbacks may arrive on other threads while the test thread polls this list through until(),
     * so a concurrent list is used. Entries look like result:true, error or complete.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = UpgradeServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the singleton so getInstance below builds a manager for this test's activity
        // instead of reusing one bound to an earlier test's activity.
        Field instance = UpgradeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = UpgradeManager.getInstance(activity);
        manager.setCallback(new UpgradeCallback() {
            public void onCheckResult(boolean hasUpdate) {
                events.add("result:" + hasUpdate);
            }

            public void onError() {
                events.add("error");
            }

            public void onComplete() {
                events.add("complete");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the live list once complete has arrived, so events added later still show in what
     * the caller holds.
     */
    private List<String> check() throws InterruptedException {
        events.clear();
        manager.checkUpdate();
        until(() -> events.contains("complete"));
        return events;
    }

    private Dialog showDialog() throws InterruptedException {
        manager.setAutoInstall(false);
        // Fails unless the check found an update, so callers only ever get a dialog when the
        // server offers something newer.
        assertEquals("[result:true, complete]", check().toString());
        manager.showUpgradeDialog(activity);
        // Runs whatever showUpgradeDialog posted to the main looper, so the dialog exists before
        // it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void offlineAndRejectedChecks() throws Exception {
        // With nothing published, the check reports error before complete.
        assertEquals("[error, complete]", check().toString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, complete is asserted straight after checkUpdate without waiting,
        // so this path calls back synchronously and sends neither result nor error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        events.clear();
        manager.checkUpdate();
        assertEquals("[complete]", events.toString());
    }

    @Test
    public void forcedReleaseShowsOnlyTheForceButtonAndCancelClosesTheOptionalDialog() throws Exception {
        // Publishes two releases, an older forced one and a newer optional one. The dialog shows
        // the force layout with the newer release's message, so the forced state and the notes
        // come from different releases.
        server.publish(APP_ID, "1.25.5", true, "安全更新", APK);
        server.publish(APP_ID, "1.26.0", false, "新功能", APK);
        Dialog forced = showDialog();
        assertEquals(View.VISIBLE, forced.findViewById(R.id.ll_force_upgrade).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.ll_option_upgrade).getVisibility());
        assertEquals("新功能", ((TextView) forced.findViewById(R.id.tv_upgrade_msg)).getText().toString());
        forced.dismiss();

        // With the forced release gone, only the optional one remains, so the dialog offers the
        // optional buttons.
        server.withdraw(APP_ID, "1.25.5");
        Dialog optional = showDialog();
        assertEquals(View.GONE, optional.findViewById(R.id.ll_force_upgrade).getVisibility());
        // Ok starts a download, then cancel closes the dialog while that download may still be
        // running.
        optional.findViewById(R.id.tv_ok_upgrade).performClick();
        optional.findViewById(R.id.tv_cancel_upgrade).performClick();
        assertFalse(optional.isShowing());
        // The download may still be on its way to OkHttp when cancel runs: wait until no worker holds it.
        okhttp3.Dispatcher dispatcher = HttpManager.getInstance().getOkHttpClient().dispatcher();
        until(() -> ((ThreadPoolExecutor) dispatcher.executorService()).getActiveCount() == 0 && dispatcher.runningCallsCount() == 0);
        // No installer was started, so the cancelled download never reached installation.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadWithMatchingMd5OpensTheInstaller() throws Exception {
        server.publish(APP_ID, "1.26.0", false, "新功能", APK);
        Dialog dialog = showDialog();
        dialog.findViewById(R.id.tv_ok_upgrade).performClick();
        // Right after ok, the progress row shows and ok is disabled, so a second tap can't start
        // another download.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_progress).getVisibility());
        assertFalse(dialog.findViewById(R.id.tv_ok_upgrade).isEnabled());

        // The dialog closes on its own when the download ends; only then are the progress text,
        // the intent and the file checked.
        until(() -> !dialog.isShowing());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progress_upgrade)).getText().toString());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a content URI for the saved file rather than a file path.
        assertEquals("content://com.telravo.repairedoutside.provider/external/download/1.26.0.apk", install.getDataString());
        File apk = new File(Environment.getExternalStorageDirectory(), "download/1.26.0.apk");
        assertEquals(new String(APK, StandardCharsets.UTF_8), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void md5MismatchAndFailedDownloadAreReported() throws Exception {
        server.publish(APP_ID, "1.26.0", false, "新功能", APK);
        Dialog dialog = showDialog();
        // Re-publishing the same version with other bytes after the check means the served bytes
        // now differ from those published when the dialog was built.
        server.publish(APP_ID, "1.26.0", false, "新功能", "other bytes".getBytes(StandardCharsets.UTF_8));
        dialog.findViewById(R.id.tv_ok_upgrade).performClick();
        until(() -> "文件下载异常".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After the release is withdrawn, the download request itself fails; ok becoming enabled
        // again marks the end of that attempt.
        server.withdraw(APP_ID, "1.26.0");
        dialog.findViewById(R.id.tv_ok_upgrade).performClick();
        until(() -> dialog.findViewById(R.id.tv_ok_upgrade).isEnabled());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("更新下载失败", ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString());
    }
}

/*
 * Checks how ForceUpdateAction and the update screens use DownloadManager. checkUpdate must open
 * the tip screen when there is no download, and the install screen when the recorded download
 * succeeded and its file is present. When that file is gone, it must open the tip again and remove
 * the request. The tip screen must start the download and pass the package size on to the progress
 * screen. The progress screen must finish at a full download and leave no thread running its code,
 * which polling() finds from the threads' stack traces.
 */
package com.velvonex.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.run.HostDownloadManager;
import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateActionTest {

    /**
     * Built afresh for each test, since JUnit creates a new instance for every test method.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by updateFinish; the paths checked here must leave it false.
     */
    private boolean finished;

    /**
     * Runs checkUpdate, idles the main looper for up to 10 s until the game starts an activity,
     * and returns that activity's class name.
     */
    private String screenAfterCheck() throws InterruptedException {
        ForceUpdateAction.checkUpdate(game, new ForceUpdateListener() {
            @Override
            public void updateFinish() {
                finished = true;
            }
        });
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @Test
    public void downloadStatusPicksTheUpdateScreen() throws Exception {
        // The server now offers an update; the finally block turns this off again for the other
        // tests.
        SdkServer.setUpdate(true);
        try {
            // never downloaded: the tip with the package to fetch
            assertEquals(ForceUpdateTipActivity.class.getName(), screenAfterCheck());
            DownLoadManager.getInstance(game).startDownload(game, "game.apk", SdkServer.BASE + "/stub/game.apk");
            // The id of the download is read back from the preferences under
            // FORCE_UPDATE_DOWNLOAD_ID.
            long id = SharedPreferencesHelper.getLong(game, "FORCE_UPDATE_DOWNLOAD_ID");
            DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));

            // Marked successful and given a real file at its destination, the download must lead
            // to the install screen.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            File apk = new File(Uri.parse(request.getDestination().toString()).getPath());
            apk.getParentFile().mkdirs();
            // createNewFile returns false when the file is left over from an earlier run, so an
            // existing file is accepted too.
            assertTrue(apk.createNewFile() || apk.exists());
            assertEquals(InstallTipActivity.class.getName(), screenAfterCheck());

            // the downloaded file is gone: the download is forgotten and the tip comes again
            assertTrue(apk.delete());
            assertEquals(ForceUpdateTipActivity.class.getName(), screenAfterCheck());
            // A request count of 0 in the shadow shows that the stale download was removed from
            // DownloadManager.
            assertEquals(0, shadowOf(dm).getRequestCount());
            // None of the paths above may end the update flow.
            assertFalse(finished);
        } finally {
            SdkServer.setUpdate(false);
        }
    }

    @Test
    public void tipStartsTheDownloadAndOpensTheProgressScreen() {
        // Granted before the screen starts, so the confirm click needs no permission step.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = SdkServer.BASE + "/stub/game.apk";
        Intent start = new Intent(game, ForceUpdateTipActivity.class)
                .putExtra(ForceUpdateTipActivity.PACKAGE_URL, url)
                .putExtra(ForceUpdateTipActivity.PACKAGE_SIZE, "20KB");
        ForceUpdateTipActivity tip = Robolectric.buildActivity(ForceUpdateTipActivity.class, start).setup().get();
        assertEquals("20KB", ((TextView) tip.findViewById(ResourceUtils.getId(tip, "jh_package_size"))).getText().toString());
        // Confirm must start the download, open the progress screen and finish the tip.
        tip.findViewById(ResourceUtils.getId(tip, "jh_confirm")).performClick();

        Intent progress = shadowOf(tip).getNextStartedActivity();
        assertEquals(ForceUpdateProcessActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("20KB", progress.getStringExtra(ForceUpdateProcessActivity.PACKAGE_SIZE));
        assertTrue(tip.isFinishing());
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = SharedPreferencesHelper.getLong(game, "FORCE_UPDATE_DOWNLOAD_ID");
        // The request under the stored id must carry the package url that the intent gave the tip.
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
    }

    @Test
    @Config(shadows = HostDownloadManager.class)
    public void progressScreenEndsWithItsPollingAtTheFullDownload() throws Exception {
        Field instance = DownLoadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Puts null in the static instance field, so an object from an earlier test is not reused.
        instance.set(null, null);
        DownLoadManager.getInstance(game).startDownload(game, "game.apk", SdkServer.BASE + "/stub/game.apk");
        long id = SharedPreferencesHelper.getLong(game, "FORCE_UPDATE_DOWNLOAD_ID");
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        // 20480 of 20480 bytes with a successful status: the download is complete before the
        // progress screen starts.
        request.setTotalSize(20480);
        request.setBytesSoFar(20480);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        ForceUpdateProcessActivity progress = Robolectric.buildActivity(ForceUpdateProcessActivity.class,
                new Intent(game, ForceUpdateProcessActivity.class).putExtra(ForceUpdateProcessActivity.PACKAGE_SIZE, "20KB")).setup().get();
        // Up to 5 s (100 × 50 ms), until the screen is finishing and no thread is running its
        // code.
        for (int i = 0; i < 100 && (!progress.isFinishing() || polling()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(progress.isFinishing());
        assertFalse("the progress screen's polling outlives it", polling());
    }

    private static boolean polling() {
        // True while any live thread has a frame in ForceUpdateProcessActivity or in one of its
        // nested or anonymous classes, whose names share that prefix.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(ForceUpdateProcessActivity.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}

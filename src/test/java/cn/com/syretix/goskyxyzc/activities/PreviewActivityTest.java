/*
 * Tests the live preview screen PreviewActivity against a Device object reached through the
 * device.ip property. The Device counts heartbeats and info requests and can trigger a photo by
 * itself. The first test covers photos from the button, from the device and from raw stream data,
 * then recording, VR mode, rotation, the gallery link and back. The second test follows the
 * heartbeat through an error restart and a pause. The third checks that a denied all-files access
 * opens its settings page.
 */
package cn.com.syretix.goskyxyzc.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.com.syretix.goskyxyzc.R;
import standin.Device;
import tv.danmaku.ijk.media.widget.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PreviewActivityTest {

    private Device device;

    @Before
    public void startDevice() throws Exception {
        System.setProperty("device.ip", "127.0.0.1");
        device = new Device();
    }

    @After
    public void stopDevice() throws Exception {
        // UdpTaskCenter is a shared singleton, so the heartbeat is switched off before the device
        // closes; otherwise it would keep sending into the next test.
        UdpTaskCenter.sharedCenter().setSendHeartBeat(false);
        device.close();
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 s, idling the main looper each time so posted toasts
     * appear.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static void assertPhotoSaved() {
        String toast = latestToast();
        assertTrue(toast, toast.startsWith("照片保存在：") && toast.contains("/MediaStream/Image/") && toast.endsWith(".jpg"));
        // substring(6) drops the six-character prefix checked above, leaving the saved file's
        // path, which must not be empty.
        assertTrue(new File(toast.substring(6)).length() > 0);
    }

    @Test
    public void previewTakesPhotosRecordsAndSwitchesModes() throws Exception {
        PreviewActivity activity = Robolectric.setupActivity(PreviewActivity.class);
        IjkVideoView video = activity.findViewById(R.id.video_view);
        ImageView record = activity.findViewById(R.id.img_button);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("start show", latestToast());
        // Exactly one info request is expected once the preview has started.
        waitFor(() -> device.heartbeats > 0 && device.infoRequests == 1);

        activity.findViewById(R.id.open_button).performClick();
        assertPhotoSaved();
        int toasts = ShadowToast.shownToastCount();
        device.takePhoto();
        // A photo requested by the device arrives asynchronously, so the test waits for exactly
        // one new toast.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertPhotoSaved();
        // Feeding the command bytes straight into the view saves a photo synchronously, making two
        // toasts in total with no wait.
        video.receiveData("TAKE PHOTO".getBytes("utf-8"));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        record.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("开始录像", latestToast());
        // While recording, the button shows vedioin, and it returns to vedio once recording stops.
        assertEquals(R.drawable.vedioin, shadowOf(record.getDrawable()).getCreatedFromResId());
        record.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("录像完成", latestToast());
        assertEquals(R.drawable.vedio, shadowOf(record.getDrawable()).getCreatedFromResId());
        // Stopping the recording must leave an .mp4 file in the video folder.
        assertTrue(new File(PreviewActivity.getVideoDirPath()).list()[0].endsWith(".mp4"));

        activity.findViewById(R.id.set_vr_mode_button).performClick();
        assertTrue(video.isVrMode());
        activity.findViewById(R.id.set_vr_mode_button).performClick();
        assertTrue(!video.isVrMode());
        // Each click adds 90 degrees, wrapping from 270 back to 0.
        for (int degree : new int[]{90, 180, 270, 0}) {
            activity.findViewById(R.id.set_video_rotation_button).performClick();
            assertEquals(degree, video.getVideoRotation());
        }

        activity.findViewById(R.id.set_video_rotation_180_button).performClick();
        // This button opens the gallery with type 0.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDFileActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra("type", -1));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** An error restarts playback; the second prepare keeps one heartbeat a second; pause stops it. */
    @Test
    public void heartbeatFollowsPlayback() throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        View progress = controller.get().findViewById(R.id.progressBar);
        ((IjkVideoView) controller.get().findViewById(R.id.video_view)).reportError(-10000, 0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());

        waitFor(() -> device.heartbeats > 0);
        int first = device.heartbeats;
        // Three real seconds at one beat a second, with slack for timing, allow 2 to 4 beats.
        Thread.sleep(3000);
        int beats = device.heartbeats - first;
        assertTrue("heartbeats in 3 s: " + beats, beats >= 2 && beats <= 4);

        controller.pause();
        // The 200 ms lets a beat already in flight land before the count is sampled.
        Thread.sleep(200);
        int stopped = device.heartbeats;
        Thread.sleep(2000);
        assertEquals(stopped, device.heartbeats);
    }

    @Test
    public void deniedStorageOpensItsSettingsScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Marks all-files access as denied for this app's uid, so the preview must start the
        // settings screen for this package at create.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PreviewActivity activity = Robolectric.setupActivity(PreviewActivity.class);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}

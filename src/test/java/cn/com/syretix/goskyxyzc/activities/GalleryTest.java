/*
 * Tests the on-device media browser SDFileActivity and its two viewers under Robolectric with
 * native graphics, so real JPEG encoding and decoding take place. Files are written under external
 * storage in MediaStream/Image and MediaStream/Movie, the folders the browser lists. Photos are
 * listed newest first by last-modified time. Tapping a photo opens ImagePlayer with the file URI
 * in a "path" extra, and the video tab lists mp4 files that open in VideoPlayer. The second test
 * covers a file sitting where a folder should be, a folder that was never created, and a path that
 * is not a URI.
 */
package cn.com.syretix.goskyxyzc.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.syretix.goskyxyzc.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Writes a real 8x8 JPEG so thumbnails and the viewer can decode it. The last-modified time is
     * the sort key: old at 1,000,000 ms and new at 2,000,000 ms puts new.jpg in row 0.
     */
    private static File jpeg(String name, long time) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "MediaStream/Image/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        f.setLastModified(time);
        return f;
    }

    private static TextView row(SDFileActivity a, int i) {
        ListView lv = a.findViewById(R.id.lv);
        // Builds the row straight from the adapter with no convertView, so rows can be read
        // without layout; the name's parent is the row view that gets clicked.
        return (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.moban_name);
    }

    @Test
    public void photosAndVideosListedAndOpened() throws Exception {
        jpeg("old.jpg", 1_000_000L);
        File newest = jpeg("new.jpg", 2_000_000L);
        File mp4 = new File(Environment.getExternalStorageDirectory(), "MediaStream/Movie/clip.mp4");
        mp4.getParentFile().mkdirs();
        // An empty file is enough, since only the listing and the path handed to the player are
        // checked.
        mp4.createNewFile();
        SDFileActivity a = Robolectric.setupActivity(SDFileActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 2 also shows the mp4 is not in the photo list.
        assertEquals(2, ((ListView) a.findViewById(R.id.lv)).getCount());
        assertEquals("old.jpg", row(a, 1).getText().toString());
        TextView first = row(a, 0);
        assertEquals("new.jpg", first.getText().toString());
        assertNotNull(((ImageView) ((View) first.getParent()).findViewById(R.id.moban_img)).getDrawable());
        ((View) first.getParent()).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.fromFile(newest).toString(), photo.getStringExtra("path"));
        ImagePlayer viewer = Robolectric.buildActivity(ImagePlayer.class, photo).setup().get();
        ImageView image = viewer.findViewById(R.id.videoView);
        // The viewer may load the image asynchronously, so this polls for up to about 5 s.
        for (int n = 0; n < 50 && image.getDrawable() == null; n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Width 8 matches the 8x8 bitmap, which shows the file itself was decoded.
        assertEquals(8, image.getDrawable().getIntrinsicWidth());

        // The same activity switches to the video list.
        a.findViewById(R.id.title_vdo).performClick();
        TextView video = row(a, 0);
        assertEquals("clip.mp4", video.getText().toString());
        ((View) video.getParent()).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(mp4.getPath(), shadow.getVideoPath());
        // START means the player began playback during setup.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        player.findViewById(R.id.bakimgsub).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void missingOrUnreadableFolderAndBadPathStayEmpty() throws Exception {
        // A plain file takes the Image folder's path, so the folder exists as a name but is not a
        // directory, and the Movie folder is never created; both tabs must list nothing.
        File notFolder = new File(Environment.getExternalStorageDirectory(), "MediaStream/Image");
        notFolder.getParentFile().mkdirs();
        notFolder.createNewFile();
        SDFileActivity a = Robolectric.setupActivity(SDFileActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) a.findViewById(R.id.lv)).getCount());
        a.findViewById(R.id.title_vdo).performClick();
        assertEquals(0, ((ListView) a.findViewById(R.id.lv)).getCount());
        // A path that is not a URI must leave the image empty without ending the screen, and back
        // must still finish it.
        ImagePlayer viewer = Robolectric.buildActivity(ImagePlayer.class,
                new Intent().putExtra("path", "no url")).setup().get();
        assertNull(((ImageView) viewer.findViewById(R.id.videoView)).getDrawable());
        viewer.findViewById(R.id.bakimgsub).performClick();
        assertTrue(viewer.isFinishing());
    }
}

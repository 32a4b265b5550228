/*
 * Lists the pictures or the videos saved under PreviewActivity.getHomePath() as thumbnails, newest
 * first, and switches between the two with a pair of tab views. The int type comes from the
 * launching Intent's "type" extra and is changed by the tabs; it picks the Image folder (0) or the
 * Movie folder (1) and the way each thumbnail is made. The first listing waits until the main
 * message queue goes idle, and each tab tap clears the adapter, shows the progress bar and lists
 * again. onInit reads and sorts the folder, inflateListView builds the thumbnails and a new
 * MyAdapter, and getBitmapFromFile decodes each file.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syretix.goskyxyzc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SDFileActivity extends Activity {
    private static final String TAG = "zhudm";
    private static final String SUNNY_PATH = "/mnt/sdcard/Download";
    /**
     * Sorted contents of the folder listed last, kept together with currentParent by onInit.
     */
    File[] currentFiles;
    File currentParent;
    ListView listView;
    MyAdapter adapter;
    private TextView pic, video;
    private ImageView back;
    /**
     * 0 selects pictures; onInit treats any other value as videos.
     */
    int type = 0;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        setContentView(R.layout.activity_list);
        listView = findViewById(R.id.lv);
        mProgressBar = findViewById(R.id.progressBarList);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pic = findViewById(R.id.title_pic);
        pic.setBackgroundColor(Color.LTGRAY);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to pictures and highlights this tab before reloading; the video tab
                // below mirrors it with type 1.
                type = 0;
                if (adapter!=null) {
                    adapter.clear();
                }
                pic.setBackgroundColor(Color.LTGRAY);
                video.setBackgroundColor(Color.WHITE);
                mProgressBar.setVisibility(View.VISIBLE);
                onInit();
            }
        });

        video = findViewById(R.id.title_vdo);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                if (adapter!=null) {
                    adapter.clear();
                }
                pic.setBackgroundColor(Color.WHITE);
                video.setBackgroundColor(Color.LTGRAY);
                mProgressBar.setVisibility(View.VISIBLE);
                onInit();
            }
        });

        // Defers the first listing until the main queue has no pending messages, so the screen can
        // be drawn before thumbnails are decoded.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                //return false, just call this function only one time;
                Log.i("IdleHandler", "queueIdle");
                onInit();
                return false;
            }
        });
    }

    /**
     * Runs on the main thread and decodes every thumbnail before it returns; when the folder is
     * missing, it only logs.
     */
    private void onInit(){
        Log.e("type",""+type);
        File root;
        if(type == 0){
            Log.e("type ","Image");
            root = new File(PreviewActivity.getHomePath(), "Image");
        }else {
            root = new File(PreviewActivity.getHomePath(), "Movie");
        }
        if (root.exists()) {
            currentParent = root;
            currentFiles = root.listFiles();
            // null when the folder cannot be read; it then lists as empty.
            if (currentFiles == null) {
                currentFiles = new File[0];
            }
            // newest first
            Arrays.sort(currentFiles, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    long i = (f2.lastModified() - f1.lastModified());
                    if (i > 0) {
                        return 1;
                    }
                    if (i == 0) {
                        return 0;
                    }
                    return -1;
                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }
            });
            inflateListView(currentFiles);
            Log.d(TAG, "onCreate: root exist");
        } else {
            Log.d(TAG, "onCreate: root not exist");
        }
    }

    private void inflateListView(File[] files) {
        // pathList gets one bitmap, possibly null, per matching name, while the adapter also
        // receives the whole files array, non-matching entries included.
        List<Object> pathList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            String pathString = files[i].getName();
            Log.e("pathString", pathString);
            // The match is anywhere in the name, so "a.jpg.txt" counts as a picture; the picture
            // test ignores case, but the ".mp4" test does not, so "A.MP4" is skipped.
            if (pathString.toLowerCase().contains(".jpg") || pathString.toLowerCase().contains(".jpeg")) {
                pathList.add(getBitmapFromFile(files[i].getPath(), 0));
            } else if (pathString.contains(".mp4")) {
                pathList.add(getBitmapFromFile(files[i].getPath(), 1));
            }
        }
        // Each load builds a new adapter that replaces the previous one on the list.
        adapter = new MyAdapter(SDFileActivity.this, R.layout.moban, pathList, files, type);
        adapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
        listView.setAdapter(adapter);
    }

    /**
     * Returns a full-size decode for type 0 and a single video frame for type 1; any other type,
     * or a failed read, gives null.
     */
    public static Bitmap getBitmapFromFile(String path, int type) {
        Bitmap bitmap = null;
        if (type == 0) {
            bitmap = BitmapFactory.decodeFile(path);
        } else if (type == 1) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(path);
                // With no time given, the retriever picks a representative frame itself.
                bitmap = media.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release() declares IOException on current SDKs.
                try {
                    // Runs whether or not reading succeeded, so the retriever is released on every
                    // path.
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}

/*
 * Binds a list of thumbnail bitmaps to gallery rows and keeps a parallel list of the matching
 * files, so that a row's position picks both its image and the file it opens. The constructor
 * filters the given files by extension into that list. getView reuses or inflates the row layout,
 * fills it, and sets a click listener that launches the image or video player for that file.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syretix.goskyxyzc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gallery rows: a thumbnail (may be null) and the file name; a tap opens ImagePlayer (type 0) or
 * VideoPlayer (type 1).
 */
public class MyAdapter extends ArrayAdapter<Object> {
    private int resource;
    /**
     * 0 selects ImagePlayer; any other value selects VideoPlayer.
     */
    private int type;
    private List<File> files = new ArrayList<>();

    public MyAdapter(Context context, int resource, List<Object> thumbnails, File[] files, int type) {
        super(context, resource, thumbnails);
        this.resource = resource;
        this.type = type;
        // Keeps only the files SDFileActivity made a thumbnail for, so row i is file i.
        for (File file : files) {
            String name = file.getName();
            // .jpg and .jpeg match ignoring case, but .mp4 only in lower case, and contains
            // matches the text anywhere in the name, not only at its end.
            if (name.toLowerCase().contains(".jpg") || name.toLowerCase().contains(".jpeg") || name.contains(".mp4")) {
                this.files.add(file);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final File file = files.get(position);
        ((ImageView) convertView.findViewById(R.id.moban_img)).setImageBitmap((Bitmap) getItem(position));
        ((TextView) convertView.findViewById(R.id.moban_name)).setText(file.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), type == 0 ? ImagePlayer.class : VideoPlayer.class);
                intent.putExtra("path", type == 0 ? Uri.fromFile(file).toString() : file.getPath());
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}

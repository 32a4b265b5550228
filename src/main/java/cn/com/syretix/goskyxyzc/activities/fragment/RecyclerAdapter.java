/*
 * Adapts a list of string-keyed maps to log rows. setDataList stores the rows and redraws them,
 * onCreateViewHolder inflates the row layout into a ViewHolder that caches its four views, and
 * onBindViewHolder fills those views from one map and starts a background image load. The same
 * imgs value is both loaded into the row and passed to ImagePlayer when the image is tapped.
 */
package cn.com.syretix.goskyxyzc.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syretix.goskyxyzc.R;
import cn.com.syretix.goskyxyzc.activities.ImagePlayer;
import cn.com.syretix.goskyxyzc.activities.ImageViewLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of the log list: member name ("id"), month and day ("mon", "day"), title ("name") and the
 * image at "imgs"; a tap on the image opens it in ImagePlayer.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private Context context;
    private List<Map<String, Object>> dataList = new ArrayList<>();

    public RecyclerAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
    }

    /**
     * Keeps a copy of the rows and redraws them all, so rows the caller adds later on another
     * thread only show with its next call.
     */
    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = new ArrayList<>(dataList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.logo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> map = dataList.get(position);
        // String.valueOf turns a missing key into the text "null", which is then used as the URL;
        // ImageViewLoad leaves the view unchanged when that URL cannot be loaded.
        final String imgs = String.valueOf(map.get("imgs"));
        holder.itemmember.setText(String.valueOf(map.get("id")));
        // Month and day are joined with 月 and 日; for mon 3 and day 14 the text is 3月14日.
        holder.itemdate.setText(map.get("mon") + "月" + map.get("day") + "日");
        holder.itemtitle.setText(String.valueOf(map.get("name")));
        // Each bind starts its own loading thread, which scales the image to 600 x 400 px with a
        // corner radius of 20.
        new ImageViewLoad().setImage(holder.itemimg, imgs, 600, 400, 20);
        // The listener is set again on every bind, so a recycled holder opens the URL of the row
        // it now shows.
        holder.itemimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePlayer.class);
                intent.putExtra("path", imgs);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemmember;
        private TextView itemdate;
        private TextView itemtitle;
        private ImageView itemimg;

        ViewHolder(View itemView) {
            super(itemView);
            itemmember = itemView.findViewById(R.id.itemmember);
            itemdate = itemView.findViewById(R.id.itemdate);
            itemtitle = itemView.findViewById(R.id.itemtitle);
            itemimg = itemView.findViewById(R.id.itemimg);
        }
    }
}

/*
 * Shows the user's nickname and avatar from the "weixin" preferences, plus a scrolling list of log
 * entries fetched nine at a time from the server. onActivityCreated sets up the RecyclerView and
 * then requests page 1; after that, the scroll listener asks for the next page each time scrolling
 * stops on the last item. Four pieces of state are shared between the UI thread and the request
 * thread: count (the next page number), hasMore (false once an empty page arrives), loading (a
 * request is in flight) and newDataList. newDataList gathers every row loaded so far and is handed
 * to the adapter after each page. An HTTP 403 sends the user to WxLoginActivity.
 */
package cn.com.syretix.goskyxyzc.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.syretix.goskyxyzc.AppSettings;
import cn.com.syretix.goskyxyzc.R;
import cn.com.syretix.goskyxyzc.activities.ImageViewLoad;
import cn.com.syretix.goskyxyzc.activities.LogoAdd2Activity;
import cn.com.syretix.goskyxyzc.activities.WxLoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoFragment extends Fragment {
    private ImageView logoimgurl;
    private TextView logoname;
    private ImageView logoaddbtu;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerAdapter mAdapter;
    /**
     * Grows across pages and is never cleared here, so the adapter always receives every row from
     * page 1 onward.
     */
    private ArrayList<Map<String, Object>> newDataList=new ArrayList<>();
    /**
     * Next page to request, counting from 1; it advances only after a page that returned rows.
     */
    private int count=1;
    /**
     * Cleared when a page comes back empty; after that the scroll listener sends no more requests.
     */
    private boolean hasMore=true;
    /**
     * True while a page request is on its way, so that reaching the bottom again does not ask for
     * the same page twice.
     */
    private volatile boolean loading=false;
    private static final String TAG = "LogoFragment";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载fragment布局
        return inflater.inflate(R.layout.logonew,null);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The nickname falls back to 昵称 when none has been saved in the "weixin" preferences.
        SharedPreferences pref =getActivity().getSharedPreferences("weixin", Context.MODE_PRIVATE);
        String nickName=pref.getString("nickName","昵称");
        String avatarUrl=pref.getString("avatarUrl","");
        Log.e(TAG,"nickName:"+nickName+"-----avatarUrl:"+avatarUrl);
        refreshLayout = getActivity().findViewById(R.id.refresh_layout);
        recyclerView = getActivity().findViewById(R.id.recycler_list);
        //设置RecyclerView样式
        initViews();
        this.logoimgurl=this.getActivity().findViewById(R.id.logoimgurl);
        new ImageViewLoad().setImage(this.logoimgurl,avatarUrl,200,200,0);
        this.logoname=getActivity().findViewById(R.id.logoname);
        this.logoname.setText(nickName);

        this.logoaddbtu=this.getActivity().findViewById(R.id.logoaddbtu);
        this.logoaddbtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LogoAdd2Activity.class);
                startActivity(intent);
            }
        });
        sendByOKHttp();
    }

    private void initViews() {
        refreshLayout = getActivity().findViewById(R.id.refresh_layout);
        recyclerView = getActivity().findViewById(R.id.recycler_list);

        layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        // Pull-to-refresh only hides the spinner; it neither clears the list nor reloads page 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                Log.e(TAG,"下拉刷新");
            }
        });

        //创建适配器
        mAdapter = new RecyclerAdapter(getActivity(),getActivity().getSupportFragmentManager());
        //绑定适配器
        recyclerView.setAdapter(mAdapter);
        //绑定布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // This listener drives paging by calling sendByOKHttp when the list comes to rest on its
        // last row.
        recyclerView.addOnScrollListener(new OnRecyclerScrollListener());

    }
    /**
     * Loads page count on a background thread, appends its rows to newDataList and refreshes the
     * adapter on the UI thread. It sets loading before the thread starts, so a second
     * bottom-of-list event that arrives meanwhile is ignored. The finally block clears loading on
     * every exit, including the 403 path, a body that fails to parse and a network IOException.
     */
    private void sendByOKHttp(){
        loading=true;
        // Taken here: once the tab is left, getActivity() is null on the request's thread.
        final FragmentActivity activity=getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client=new OkHttpClient();
                // Asks for page=count with limit=9. For example, after two pages that returned
                // rows, count is 3 and the request asks for page=3.
                String https=AppSettings.serverUrl()+"appLog/selectAppLog?page="+count+"&limit=9";
                SharedPreferences pref =activity.getSharedPreferences("weixin", Context.MODE_PRIVATE);
                // When no token has been saved, the string defaultname is sent in the token header
                // instead.
                String token=pref.getString("token","defaultname");
                Request request=new Request.Builder().url(https).addHeader("token",token).build();
                try {
                    Response response =client.newCall(request).execute();
                    // On HTTP 403 the response is closed and the login screen is started from this
                    // thread. No rows are added and count stays unchanged.
                    if (response.code()==403){
                        response.close();
                        Intent intent = new Intent(activity, WxLoginActivity.class);
                        activity.startActivity(intent);
                    }else{
                        String result=response.body().string();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                        } catch (JSONException e) {

                            e.printStackTrace();
                            return;
                        }
                        Log.e(TAG,"json: "+json.toString());
                        try {
                            int status=json.getInt("status");
                            // Only a body with status 200 is read; any other status leaves the
                            // list, count and hasMore untouched.
                            if (status==200){
                                JSONArray data=json.getJSONObject("data").getJSONArray("rows");
                                for (int i=0;i<data.length();i++){
                                    Map<String, Object> map=new HashMap<>();
                                    // The row key "id" holds the entry's memberName value.
                                    map.put("id",data.getJSONObject(i).getString("memberName"));
                                    // addTime is parsed as epoch milliseconds, and only the month
                                    // (1 to 12) and the day of the month are stored in the row.
                                    int[] m_time=StringToCalendar(data.getJSONObject(i).getString("addTime"));
                                    map.put("mon",m_time[1]);
                                    map.put("day",m_time[2]);
                                    map.put("name",data.getJSONObject(i).getString("title"));
                                    map.put("imgs",data.getJSONObject(i).getString("imgs"));
                                    newDataList.add(map);
                                }
                              // Worked example: page 1 returns 9 rows, so count becomes 2; page 2
                              // returns 4, so count becomes 3; page 3 returns 0, so hasMore turns
                              // false and no further page is requested. A short page still
                              // advances the counter; only an empty page stops paging.
                              if ( data.length()>0){
                                  count++;
                              } else{
                                  hasMore=false;
                              }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter receives the whole gathered list. The
                                        // position passed is the index of this page's first row:
                                        // after pages of 9 and 4 rows, the list holds 13 rows, so
                                        // the position is 13 - 4 = 9.
                                        mAdapter.setDataList(newDataList);
                                        mAdapter.notifyItemChanged(newDataList.size()-data.length(), newDataList);
                                    }
                                });

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    loading=false;
                }
            }
        }).start();
    }
    /**
     * Requests the next page when scrolling comes to rest with the last item visible. onScrolled
     * keeps lastVisibleItem current, and onScrollStateChanged compares it with the adapter's item
     * count once the list goes idle.
     */
    public class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {
        //当前RecyclerView显示出来的最后一个的item的index
        int lastVisibleItem = 0;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // 判断是否停止滚动并且已滚动到底部
            if (mAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {

                // 加载更多功能的代码
                Log.e(TAG,"滚动到底部了，可以进行数据加载等操作");
                // Skips the request once an empty page has been seen, or while an earlier request
                // is still running.
                if (hasMore && !loading){
                    sendByOKHttp();
                }


            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //获取最后一个可见view的位置
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        }
    }

    /**
     * Turns an epoch-millisecond string into a six-slot array: year, month (1 to 12) and day of
     * month, with the last three slots left at 0. If the string is not a number, the exception is
     * printed and the array comes back all zero, so callers get month 0 and day 0 rather than an
     * error. Calendar.getInstance() uses the device's default time zone, so the fields follow that
     * zone.
     */
    public static int[] StringToCalendar(String time){
        int[] times=new int[6];
        try {
            Date date = new Date(Long.parseLong(time));
            //把日期与日历关联起来
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            //获取日期中的年
            times[0] = c.get(Calendar.YEAR);
            //获取日期中的月，月份取值是从0-11
            times[1]= c.get(Calendar.MONTH)+1 ;
            //获取日期中的日
            times[2] = c.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }


}

/*
 * Shows the user's avatar and nickname from the "weixin" preferences, a link to MemberAddActivity
 * and a grid of members from the server's first page of up to nine rows. sendByOKHttp runs once
 * per onActivityCreated. It fetches the rows on a background thread and builds a SimpleAdapter
 * that maps each row's type to one of eight drawables and its name to text. It then attaches the
 * adapter and a click listener on the UI thread. The raw rows are kept in memlist so that a tapped
 * grid position can be turned back into the member's id, which is passed to MemberUpdateActivity.
 * Either an HTTP 403 or a JSON status of 403 opens the login screen.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.com.syretix.goskyxyzc.AppSettings;
import cn.com.syretix.goskyxyzc.R;
import cn.com.syretix.goskyxyzc.activities.ImageViewLoad;
import cn.com.syretix.goskyxyzc.activities.MemberAddActivity;
import cn.com.syretix.goskyxyzc.activities.MemberUpdateActivity;
import cn.com.syretix.goskyxyzc.activities.WxLoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {
    private ImageView myimgurl;
    private TextView myname;
    private GridView mygridView;
    private List<Map<String,Object>> dataList;
    private SimpleAdapter simpleAdapter;
    /**
     * Holds the rows of the last successful load. Grid position i matches memlist entry i, because
     * dataList is built from the same rows in the same order.
     */
    private JSONArray memlist=new JSONArray();
    private TextView addmember;
    private static final String TAG = "MyFragment";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载fragment布局
        return inflater.inflate(R.layout.my,null);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences pref =getActivity().getSharedPreferences("weixin", Context.MODE_PRIVATE);
        // The nickname falls back to 昵称 when none has been saved.
        String nickName=pref.getString("nickName","昵称");
        String avatarUrl=pref.getString("avatarUrl","");
        Log.e(TAG,"nickName:"+nickName+"-----avatarUrl:"+avatarUrl);
        this.myimgurl=getActivity().findViewById(R.id.myimgurl);
        new ImageViewLoad().setImage(this.myimgurl,avatarUrl,100,100,100);
        this.myname=getActivity().findViewById(R.id.myname);
        this.myname.setText(nickName);
        this.addmember=getActivity().findViewById(R.id.addmember);
        this.addmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), MemberAddActivity.class);
                startActivity(intent);
            }
        });
        this.mygridView=getActivity().findViewById(R.id.mygridview);
        sendByOKHttp();
    }


    /**
     * Requests only page 1 with limit 9; no further pages are requested from this tab. The network
     * call, JSON parsing and adapter building run on a new thread, and only the grid view calls
     * are posted back with runOnUiThread.
     */
    private void sendByOKHttp(){
        // Taken here: once the tab is left, getActivity() is null on the request's thread.
        final FragmentActivity activity=getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client=new OkHttpClient();
                SharedPreferences pref =activity.getSharedPreferences("weixin", Context.MODE_PRIVATE);
                // When no token has been saved, the string defaultname is sent in its place.
                String token=pref.getString("token","defaultname");
                Request request=new Request.Builder().url(AppSettings.serverUrl()+"appMember/page?page=1&limit=9").addHeader("token",token).build();
                try {
                    Response response =client.newCall(request).execute();
                    // There are two separate 403 checks: this one on the HTTP status, and one on
                    // the status field of the JSON body below. Either one opens WxLoginActivity.
                    if (response.code()==403){
                        response.close();
                        Intent intent = new Intent(activity, WxLoginActivity.class);
                        activity.startActivity(intent);
                    }else{
                        String result=response.body().string();
                        Log.e(TAG,"result: "+result);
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
                            if (status==200){
                                JSONArray data=json.getJSONObject("data").getJSONArray("rows");
                                // Replaced before the adapter is built, so tap positions and grid
                                // cells come from the same rows.
                                memlist=data;
                                int[] imgId = new int[]{R.drawable.img1, R.drawable.imge2, R.drawable.img3, R.drawable.img4,
                                        R.drawable.img5, R.drawable.img6, R.drawable.img7, R.drawable.img8};
                                dataList = new ArrayList<>();
                                for (int i = 0; i <data.length(); i++) {
                                    Map<String,Object> map = new HashMap<>();
                                    // The row's type picks a drawable at index type - 1: type 1
                                    // gives img1 and type 8 gives img8. This mapping covers types
                                    // 1 to 8.
                                    map.put("imgId",imgId[data.getJSONObject(i).getInt("type")-1]);
                                    map.put("text", data.getJSONObject(i).getString("name"));
                                    dataList.add(map);
                                }
                                //建立Adapter
                                String[] from = new String[]{"imgId","text"};
                                // The from and to arrays pair up by index: imgId fills the
                                // R.id.img view and text fills the R.id.text view in each
                                // mygridview_item cell.
                                int[] to = new int[]{R.id.img,R.id.text};
                                simpleAdapter = new SimpleAdapter(activity, dataList, R.layout.mygridview_item, from, to);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //主线程
                                        mygridView.setAdapter(simpleAdapter);

                                        // The listener reads memlist at tap time, so the id comes
                                        // from whichever rows were stored by the most recent
                                        // successful load.
                                        mygridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                try {
                                                    // Both the log line and the intent read the row's
                                                    // numeric id field. If that read throws
                                                    // JSONException, it is caught, the stack trace is
                                                    // printed and no screen opens.
                                                    Log.e("xc","i:"+position+"---"+memlist.getJSONObject(position).getInt("id"));
                                                    Intent intent = new Intent(getActivity(), MemberUpdateActivity.class);
                                                    intent.putExtra("id",memlist.getJSONObject(position).getInt("id"));
                                                    startActivity(intent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }
                                });
                            } else if (status==403){
                                // A 403 carried in the JSON body, even when the HTTP status was
                                // not 403, also leads to the login screen.
                                Intent intent = new Intent(activity, WxLoginActivity.class);
                                activity.startActivity(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

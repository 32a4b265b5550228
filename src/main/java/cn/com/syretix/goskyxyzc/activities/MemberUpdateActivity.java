package cn.com.syretix.goskyxyzc.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.syretix.goskyxyzc.AppSettings;
import cn.com.syretix.goskyxyzc.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Edits the member whose "id" extra it is given: loads it from appMember/info, shows its name and
 * type, and saves them with appMember/update.
 */
public class MemberUpdateActivity extends AppCompatActivity {
    private EditText membername;
    private Button membersave;
    private ImageView[] typeViews = new ImageView[8];
    private int type = 1;
    private int id;
    private static final String TAG = "MemberUpdateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberupdate);
        this.id = getIntent().getIntExtra("id", 0);
        this.membername = findViewById(R.id.membername);
        this.membersave = findViewById(R.id.membersave);
        int[] ids = new int[]{R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5, R.id.type6, R.id.type7, R.id.type8};
        for (int i = 0; i < 8; i++) {
            final int t = i + 1;
            typeViews[i] = findViewById(ids[i]);
            typeViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setType(t);
                }
            });
        }
        this.membersave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (membername.getText().toString().isEmpty()) {
                    Toast.makeText(MemberUpdateActivity.this, "请输入名称", Toast.LENGTH_LONG).show();
                } else {
                    RequestBody body = new FormBody.Builder().add("id", String.valueOf(id))
                            .add("name", membername.getText().toString()).add("type", String.valueOf(type)).build();
                    sendByOKHttp("appMember/update", body);
                }
            }
        });
        sendByOKHttp("appMember/info?id=" + id, null);
    }

    /**
     * Marks the chosen icon with a background and keeps its type.
     */
    private void setType(int t) {
        type = t;
        for (int i = 0; i < 8; i++) {
            typeViews[i].setBackgroundResource(i == t - 1 ? R.color.colorAccent : 0);
        }
    }

    /**
     * GETs the member's info when body is null and shows it; otherwise POSTs the body and finishes.
     */
    private void sendByOKHttp(final String call, final RequestBody body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = getSharedPreferences("weixin", 0);
                Request.Builder builder = new Request.Builder().url(AppSettings.serverUrl() + call)
                        .addHeader("token", pref.getString("token", "defaultname"));
                if (body != null) {
                    builder.post(body);
                }
                try {
                    Response response = new OkHttpClient().newCall(builder.build()).execute();
                    String result = response.body().string();
                    Log.e(TAG, "result: " + result);
                    final JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 200 && body != null) {
                        finish();
                    } else if (json.getInt("status") == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = json.optJSONObject("data");
                                membername.setText(data.optString("name"));
                                setType(data.optInt("type"));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

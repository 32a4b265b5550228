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
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Adds a member: a name and a type, the type picked from eight icons (type 1 to 8), posted to
 * appMember/add.
 */
public class MemberAddActivity extends AppCompatActivity {
    protected EditText membername;
    private Button membersave;
    private ImageView[] typeViews = new ImageView[8];
    protected int type = 1;
    private static final String TAG = "MemberAddActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberadd);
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
        setType(1);
        this.membersave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (membername.getText().toString().isEmpty()) {
                    Toast.makeText(MemberAddActivity.this, "请输入名称", Toast.LENGTH_LONG).show();
                } else {
                    save(membername.getText().toString());
                }
            }
        });
    }

    /**
     * Marks the chosen icon with a background and keeps its type.
     */
    protected void setType(int t) {
        type = t;
        for (int i = 0; i < 8; i++) {
            typeViews[i].setBackgroundResource(i == t - 1 ? R.color.colorAccent : 0);
        }
    }

    protected void save(final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = getSharedPreferences("weixin", 0);
                FormBody body = new FormBody.Builder().add("name", name).add("type", String.valueOf(type)).build();
                Request request = new Request.Builder().url(AppSettings.serverUrl() + "appMember/add")
                        .addHeader("token", pref.getString("token", "defaultname")).post(body).build();
                try {
                    Response response = new OkHttpClient().newCall(request).execute();
                    String result = response.body().string();
                    Log.e(TAG, "result: " + result);
                    if (new JSONObject(result).getInt("status") == 200) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

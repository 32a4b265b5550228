package cn.com.syretix.goskyxyzc.activities;

import android.os.Bundle;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Edits the member whose "id" extra it is given, on the add screen: loads it from appMember/info,
 * shows its name and type, and saves them with appMember/update.
 */
public class MemberUpdateActivity extends MemberAddActivity {
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.id = getIntent().getIntExtra("id", 0);
        sendByOKHttp("appMember/info?id=" + id, null);
    }

    @Override
    protected void save(String name) {
        RequestBody body = new FormBody.Builder().add("id", String.valueOf(id))
                .add("name", name).add("type", String.valueOf(type)).build();
        sendByOKHttp("appMember/update", body);
    }

    /**
     * GETs the member's info when body is null and shows it; otherwise POSTs the body and finishes.
     */
    private void sendByOKHttp(final String call, final RequestBody body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject json = callServer(call, body);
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

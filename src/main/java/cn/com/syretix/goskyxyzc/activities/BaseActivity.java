package cn.com.syretix.goskyxyzc.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.syretix.goskyxyzc.AppSettings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Has no body, so calling it shows nothing.
     */
    protected void showDialog() {
    }

    protected void dismissDialog() {
    }

    /**
     * Shows a short toast and also logs the text at error level; call from the UI thread.
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        Log.e("Tag-Base_showMessage", message);
    }

    /**
     * Calls the app's server with the stored token: a POST of body, or a GET when body is null.
     * Blocks, so call it off the UI thread. Returns the answer's JSON.
     */
    protected JSONObject callServer(String call, RequestBody body) throws Exception {
        Request.Builder builder = new Request.Builder().url(AppSettings.serverUrl() + call)
                .addHeader("token", getSharedPreferences("weixin", MODE_PRIVATE).getString("token", "defaultname"));
        if (body != null) {
            builder.post(body);
        }
        String result = new OkHttpClient().newCall(builder.build()).execute().body().string();
        Log.e("Tag-Base_callServer", call + ": " + result);
        return new JSONObject(result);
    }
}

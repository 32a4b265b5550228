/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent both pass the incoming intent to the
 * IWXAPI, which calls back onResp. A successful authorization response sends its code to the
 * server's login endpoint on a background thread, stores the returned fields and opens
 * MainActivity; any other response shows a failure toast. The activity finishes on every path, so
 * it stays open only while a login is being processed.
 */
package cn.com.syretix.goskyxyzc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.com.syretix.goskyxyzc.AppSettings;
import cn.com.syretix.goskyxyzc.activities.MainActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Where WeChat delivers its answer to the login request. A granted login's code is exchanged at
 * the server for token, nickName and avatarUrl, kept in the "weixin" preferences.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Needs both a success code and an auth response; a successful response of any other type
        // is treated as a failed login too.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            sendByOKHttp(((SendAuth.Resp) resp).code);
        } else {
            Toast.makeText(this, "微信登录失败", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void sendByOKHttp(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(AppSettings.serverUrl() + "login?code=" + code).build();
                try {
                    Response response = client.newCall(request).execute();
                    // getJSONObject and the getString calls throw if data or any of its three keys
                    // is missing, so nothing is stored and MainActivity is not opened.
                    JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                    Log.e(TAG, "data: " + data);
                    SharedPreferences.Editor editor = getSharedPreferences("weixin", MODE_PRIVATE).edit();
                    editor.putString("token", data.getString("token"));
                    editor.putString("nickName", data.getString("nickName"));
                    editor.putString("avatarUrl", data.getString("avatarUrl"));
                    // commit writes synchronously, so the values are saved before MainActivity
                    // starts.
                    editor.commit();
                    startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and failure, closing this activity.
                finish();
            }
        }).start();
    }
}

/*
 * Menu screen with two buttons that open SDFileActivity in image or video mode, above a looping
 * progress bar. onCreate wires the buttons and starts a Timer that advances the bar every 100 ms
 * through runOnUiThread. It also requests permissions, and starts WiFiListenerService when no
 * connection info is reported or the "isTrue" extra is nonzero. onDestroy cancels the timer so the
 * ticks stop with the activity.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.com.syretix.goskyxyzc.R;
import cn.com.syretix.goskyxyzc.activities.service.WiFiListenerService;

import java.util.Timer;
import java.util.TimerTask;

public class LoginoldActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private ProgressBar mProgressBar;
    private Button img_button;
    private Button video_button;
    int progress=0;
    String [] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent, so only a caller passing a nonzero value forces
        // the Wi-Fi service start below.
        int istrue = getIntent().getIntExtra("isTrue",0);
        setContentView(R.layout.activity_loginold);
        img_button=findViewById(R.id.img_button);
        video_button=findViewById(R.id.vedio_button);
        //绑定监听
        img_button.setOnClickListener(this);
        video_button.setOnClickListener(this);

        mProgressBar = findViewById(R.id.progressBarlogin);  //查找id
        timer = new Timer();
        timerTask= new TimerTask() {
            public void run() {
                // The TimerTask runs on the timer's own thread, so the bar is changed on the UI
                // thread instead.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Wraps the loop: the first pass shows 0 to 100 over 101 ticks (about 10.1
                        // s), then progress resets to 5, so each later pass runs 5 to 100 in 96
                        // ticks.
                        if(progress > 100) {
                            progress = 5;
                        }
                        mProgressBar.setProgress(progress);
                        progress++;
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 100);  //每100毫秒执行一次

        requestPermission();
        if (WIFIConnectionManager.getInstance(this).getWifiManager().getConnectionInfo() == null || istrue != 0){
            Toast.makeText(this, "未检测到WIFI连接", Toast.LENGTH_SHORT).show();
            Log.e("SSID", "WiFiListenerService null");
            startService(new Intent(this, WiFiListenerService.class));
        }
    }

    private void requestPermission() {
        // Runtime permission requests only exist from API 23 (M); earlier versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.CHANGE_WIFI_STATE}, 1);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int this_id=v.getId();   //当前按钮的id
        Log.e("button",this_id+"");
        // Both buttons open the same activity and differ only in the "type" extra (0 for images, 1
        // for video); any other id is ignored.
        switch (this_id){  //不同按钮不同点击事件
            case R.id.img_button:
            intent = new Intent(this, SDFileActivity.class);
            intent.putExtra("type",0);
            startActivity(intent);
                break;
            case R.id.vedio_button:
                Log.e("button","open_button");
                intent = new Intent(this, SDFileActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    Timer timer;
    TimerTask timerTask;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the periodic task and ends the timer's thread, so no more bar updates
        // are posted after the activity is gone.
        timer.cancel();
    }
}

/*
 * Runs the login screen: on open it shows a privacy dialog, it offers links to the service terms
 * and the privacy policy, and it lets the user tick an agreement radio button and start a WeChat
 * authorization request. The login button checks only radioButton.isChecked(). The radio button's
 * own click handler uses the radioid flag so the button can be turned on and off. The terms and
 * policy pages are both WhurlActivity, told apart by the "type" extra: "2" for terms and "3" for
 * policy, in the dialog and in the two text links alike.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.syretix.goskyxyzc.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxLoginActivity extends AppCompatActivity {
    private TextView ljdevicezc;
    private TextView ljdeviceys;
    private RadioGroup table_rg;
    private RadioButton radioButton;
    private ImageView login_button;
    private  IWXAPI api=null;
    /**
     * Mirrors the radio button's checked state, 0 for unchecked and 1 for checked. Its click
     * handler reads this to decide whether a tap checks or unchecks the button.
     */
    private int radioid=0;
    private static final String TAG = "WxLoginActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        this.ljdevicezc=findViewById(R.id.ljdevicezc);
        this.ljdeviceys=findViewById(R.id.ljdeviceys);
        this.table_rg=findViewById(R.id.table_rg);
        this.radioButton=findViewById(R.id.radiobutton);
        api= WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
        // Registers the app id with the WeChat SDK once, before the login button can call sendReq
        // on this same api instance.
        api.registerApp("YOUR_WX_APP_ID");
        // 用户隐私弹窗
        PrivateDialog.getInstance()
                .message("")
                .sure("同意")
                .cancel("退出应用")
                .setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
                    // Agreeing needs no action in this activity; the user simply stays on the
                    // login screen.
                    @Override
                    public void sureClick() {
                    }

                    // finishAffinity closes this activity and every activity below it in the same
                    // task, so declining the policy leaves the app.
                    @Override
                    public void cancelClick() {
                        // 退出则退出app
                        finishAffinity();
                    }

                    @Override
                    public void userClick() {
                        //查看服务条款触发
                        Intent intent = new Intent(WxLoginActivity.this, WhurlActivity.class);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    }

                    @Override
                    public void termsClick() {
                        //进入隐私政策
                        Intent intent = new Intent(WxLoginActivity.this, WhurlActivity.class);
                        intent.putExtra("type", "3");
                        startActivity(intent);
                    }
                }).create(this);
        login_button=findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is gated on the agreement radio being checked. When it is unchecked, only
                // a reminder toast is shown and no request is sent.
                if (radioButton.isChecked()){
                    showToast("正在微信登录中");
                    final SendAuth.Req req = new SendAuth.Req();
                    //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                    req.scope = "snsapi_userinfo";
                    //用于保持请求和回调的状态，授权请求后原样带回给第三方。
                    req.state = "test";
                    // Only sends the request to WeChat; nothing in this activity reads the
                    // authorization response.
                    api.sendReq(req);
                }else{
                    showToast("请勾选同意协议才可登录");
                }


            }

        });
        // Same target and type "2" as userClick in the privacy dialog, so the text link and the
        // dialog open the same terms page.
        this.ljdevicezc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Intent","ljdevicezc");
                Intent intent = new Intent(WxLoginActivity.this, WhurlActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });
        // Same target and type "3" as termsClick in the dialog, so both routes open the privacy
        // policy page.
        this.ljdeviceys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Intent","ljdeviceys");
                Intent intent = new Intent(WxLoginActivity.this, WhurlActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        });
        // Tapping a checked RadioButton does not uncheck it by itself, so this handler flips
        // radioid and sets the state by hand. The first tap goes from 0 to 1 and checks the
        // button. The second tap goes from 1 to 0, unchecks it and clears the group.
        this.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (radioid==1){
                            radioButton.setChecked(false);
                            table_rg.clearCheck();
                            radioid=0;
                        }else{
                            radioid=1;
                            radioButton.setChecked(true);
                        }
                    }
                });
    }

    /**
     * Shows a long toast; called from the click handlers on the UI thread.
     */
    public void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }
}

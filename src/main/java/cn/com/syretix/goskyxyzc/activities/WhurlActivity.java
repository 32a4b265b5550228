/*
 * Shows one of three fixed web pages inside a WebView, with a matching title, picked by the "type"
 * string extra of the launching intent. JavaScript and wide-viewport fitting are turned on before
 * the page loads, and the back image closes the screen.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.syretix.goskyxyzc.R;

public class WhurlActivity extends AppCompatActivity {
	private static final String TAG = WhurlActivity.class.getSimpleName();
	
	private ImageView bakimgsub;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hurl);
		// The extra may be absent, so type can be null; the equals calls are made on the literals
		// so a null type safely falls through to the last branch.
		String type = getIntent().getStringExtra("type");
		TextView title=findViewById(R.id.title);
		WebView wv=findViewById(R.id.webview); 
		final WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport with overview mode lays the page out at its declared viewport width and
		// then zooms out to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		if("1".equals(type)) {
			title.setText("连接教程");
			wv.loadUrl("https://app.vendor.example/jiaochen.html");
		}else if("2".equals(type)) {
			title.setText("用户协议");
			wv.loadUrl("https://app.vendor.example/yonghu.html");
		}else {
			title.setText("隐私协议");
            wv.loadUrl("https://app.vendor.example/yinshi.html");
		}
		bakimgsub=findViewById(R.id.bakimgsub);
		bakimgsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing returns to whichever activity launched this one.
				WhurlActivity.this.finish();
			}
		});

	}
	
	
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	
}

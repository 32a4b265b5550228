package cn.com.syretix.goskyxyzc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.com.syretix.goskyxyzc.R;

public class VideoPlayer extends Activity implements View.OnTouchListener {
  
	VideoView viv;
	MediaController mController;
	private ImageView bakimgsub;
	int progress = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		viv = findViewById(R.id.videoView);
		mController = new MediaController(this);
		//instantiate MediaController
		mController.show(5000);
		viv.setMediaController(mController);
		//set MediaController
		String path = getIntent().getStringExtra("path");
		// With no "path" extra, no video source is set before start is called.
		if(path != null)
		{

			viv.setVideoPath(path);

		}
		viv.requestFocus();
		viv.start();
		// A timeout of 0 keeps the controller visible until it is hidden explicitly. Posted so that
		// it runs once the video view is in the window and has a window token.
		viv.post(new Runnable() {
			@Override
			public void run() {
				mController.show(0);
			}
		});

		bakimgsub=findViewById(R.id.bakimgsub);
		bakimgsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VideoPlayer.this.finish();
			}
		});

	}
	protected void onPause() {
		super.onPause();
		// Saves the playback position so onResume can seek back to it. Progress starts at 0, so
		// the first resume seeks to the start.
		progress = viv.getCurrentPosition();
	}
	protected void onResume() {
		super.onResume();
		viv.seekTo(progress);
		viv.start();
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}

/*
 * Shows one image fetched from the URL in the "path" extra. onCreate starts a background thread
 * that opens and decodes the stream, then hands the bitmap to the UI thread to set on the image
 * view. A separate control closes the screen.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.syretix.goskyxyzc.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImagePlayer extends AppCompatActivity
{
   private ImageView bakimgsub;
   private ImageView imageView;

   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageplayer);
		imageView = findViewById(R.id.videoView);

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		// A null or malformed path throws here and is only logged, so the view stays blank.
		try {
			URL url = new URL(path);
			requestImg(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		bakimgsub = findViewById(R.id.bakimgsub);
		bakimgsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImagePlayer.this.finish();
			}
		});
	}

	private void requestImg(final URL imgUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = imgUrl.openStream()) {
					// decodeStream returns null for data it cannot decode, and that null then
					// clears the view.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					showImg(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	private void showImg(final Bitmap bitmap) {
		// Views may only be touched on the UI thread, so the bitmap is posted there from the
		// download thread.
		ImagePlayer.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
	}
}

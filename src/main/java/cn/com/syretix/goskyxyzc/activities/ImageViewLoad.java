package cn.com.syretix.goskyxyzc.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at a URL off the UI thread, scales it to width x height px, rounds its corners
 * by radius (0: none) and sets it on the UI thread. An empty or bad URL leaves the view as it is.
 */
public class ImageViewLoad {
    public void setImage(final ImageView imageView, final String url, final int width, final int height, final int radius) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        return;
                    }
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    final Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    new Canvas(shown).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(shown);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

/*
 * Lets the user type a title, pick an image through the system content picker and upload both as a
 * multipart form. The image view launches the picker with request code 1, onActivityResult stores
 * the returned Uri in imgUri and previews it, and the save button checks both inputs before
 * sendByOKHttp runs the upload on a background thread. imgUri is the state shared between the
 * picker result and the upload, so an upload can only start after a picture has been picked.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.syretix.goskyxyzc.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Adds a log entry: a title and a photo picked with the system picker, posted to appLog/add.
 */
public class LogoAdd2Activity extends BaseActivity {
    private EditText logotitle;
    private ImageView logoimg;
    private Button logosave;
    /**
     * Null until the picker returns a result; the save button refuses to upload while it is null.
     */
    private Uri imgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logoadd2);
        this.logotitle = findViewById(R.id.logotitle);
        this.logoimg = findViewById(R.id.logoimg);
        this.logosave = findViewById(R.id.logosave);
        this.logoimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 1 is the value onActivityResult checks, so the two must change
                // together.
                startActivityForResult(intent, 1);
            }
        });
        this.logosave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked before the image, so with both missing only the title
                // prompt shows.
                if (logotitle.getText().toString().isEmpty()) {
                    showMessage("请输入标题");
                } else if (imgUri == null) {
                    showMessage("请选择图片");
                } else {
                    sendByOKHttp(logotitle.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the earlier imgUri and its preview as
        // they were.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            imgUri = data.getData();
            logoimg.setImageURI(imgUri);
        }
    }

    private void sendByOKHttp(final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = getContentResolver().openInputStream(imgUri);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    // Copies the whole picked file into memory in 8192-byte chunks, stopping at
                    // the first read that returns no bytes.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("title", title)
                            .addFormDataPart("file", "logo.png", RequestBody.create(bytes.toByteArray(), MediaType.parse("image/*")))
                            .build();
                    // Only status 200 closes the screen; any other status or an exception leaves
                    // it open with the entered title and image.
                    if (callServer("appLog/add", body).getInt("status") == 200) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

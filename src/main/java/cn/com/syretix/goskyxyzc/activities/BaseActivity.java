package cn.com.syretix.goskyxyzc.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
        Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
        Log.e("Tag-Base_showMessage", message);
    }
}

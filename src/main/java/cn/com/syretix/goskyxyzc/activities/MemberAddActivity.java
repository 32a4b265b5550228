/*
 * Collects a member name and one of eight numbered types, then posts them as a form on a
 * background thread. The eight icon views sit in typeViews in layout order, and each click goes
 * through setType, which records the type and moves the highlight; save reads that type when it
 * builds the form. The fields and both methods are protected, so a subclass can reuse the screen,
 * fill it in and replace save.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.syretix.goskyxyzc.R;

import okhttp3.FormBody;

/**
 * Adds a member: a name and a type, the type picked from eight icons (type 1 to 8), posted to
 * appMember/add.
 */
public class MemberAddActivity extends BaseActivity {
    protected EditText membername;
    private Button membersave;
    /**
     * Index i holds the icon for type i + 1.
     */
    private ImageView[] typeViews = new ImageView[8];
    protected int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberadd);
        this.membername = findViewById(R.id.membername);
        this.membersave = findViewById(R.id.membersave);
        int[] ids = new int[]{R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5, R.id.type6, R.id.type7, R.id.type8};
        for (int i = 0; i < typeViews.length; i++) {
            // Copies the 1-based type into a final local, so each listener keeps its own value
            // rather than the loop counter.
            final int t = i + 1;
            typeViews[i] = findViewById(ids[i]);
            typeViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setType(t);
                }
            });
        }
        // Highlights the first icon at start, so the view matches the default type of 1.
        setType(1);
        this.membersave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (membername.getText().toString().isEmpty()) {
                    showMessage("请输入名称");
                } else {
                    save(membername.getText().toString());
                }
            }
        });
    }

    /**
     * Marks the chosen icon with a background and keeps its type.
     */
    protected void setType(int t) {
        type = t;
        for (int i = 0; i < typeViews.length; i++) {
            // Background 0 clears the highlight; for t = 3 only typeViews[2] gets the accent
            // color. A t outside 1 to 8 clears every icon but is still stored in type.
            typeViews[i].setBackgroundResource(i == t - 1 ? R.color.colorAccent : 0);
        }
    }

    protected void save(final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // type is read when the thread runs, so the form carries the type chosen at that
                // moment.
                FormBody body = new FormBody.Builder().add("name", name).add("type", String.valueOf(type)).build();
                try {
                    if (callServer("appMember/add", body).getInt("status") == 200) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

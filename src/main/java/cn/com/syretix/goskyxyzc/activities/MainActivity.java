package cn.com.syretix.goskyxyzc.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.syretix.goskyxyzc.R;
import cn.com.syretix.goskyxyzc.activities.fragment.CsFragment;
import cn.com.syretix.goskyxyzc.activities.fragment.HomeFragment;
import cn.com.syretix.goskyxyzc.activities.fragment.LogoFragment;
import cn.com.syretix.goskyxyzc.activities.fragment.MyFragment;

/**
 * Main screen with four tabs: home, log list, customer service and my. Only the chosen tab's
 * fragment is attached, and it is attached to the activity's content before its onActivityCreated,
 * where the fragments look up their views through the activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_logo),
                findViewById(R.id.tab_cs), findViewById(R.id.tab_my)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        if (savedInstanceState == null) {
            onClick(tabs[0]);
        }
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        int id = v.getId();
        if (id == R.id.tab_logo) {
            fragment = new LogoFragment();
        } else if (id == R.id.tab_cs) {
            fragment = new CsFragment();
        } else if (id == R.id.tab_my) {
            fragment = new MyFragment();
        } else {
            fragment = new HomeFragment();
        }
        for (TextView tab : tabs) {
            tab.setTextColor(tab == v ? getResources().getColor(R.color.colorPrimary) : Color.DKGRAY);
        }
        // The old page goes first, so the new one's lookups through the activity cannot find its views.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commitNow();
    }
}

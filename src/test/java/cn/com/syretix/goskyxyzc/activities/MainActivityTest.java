/*
 * Checks that MainActivity opens on its home page, whose two buttons start PreviewActivity and
 * WhurlActivity with type "1". Each tab must then show a view found only on its own page. After
 * returning home, the customer-service view must be gone, so pages replace one another rather than
 * stack.
 */
package cn.com.syretix.goskyxyzc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.syretix.goskyxyzc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnHomeWhoseButtonsOpenPreviewAndTutorialAndEachTabShowsItsPage() {
        // Points the app at a local address where no test server is started, so the tabs that load
        // data get no answers.
        System.setProperty("server.url", "http://127.0.0.1:9/");
        Activity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ljdevicebtu).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ljdevicelj).performClick();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(WhurlActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("1", tutorial.getStringExtra("type"));
        // Each pair is a tab id and a view that only that tab's page contains.
        int[][] tabPages = {{R.id.tab_logo, R.id.logoname}, {R.id.tab_cs, R.id.cs_btu},
                {R.id.tab_my, R.id.myname}, {R.id.tab_home, R.id.ljdevicelj}};
        for (int[] tabPage : tabPages) {
            main.findViewById(tabPage[0]).performClick();
            assertNotNull(main.findViewById(tabPage[1]));
        }
        // The last pair returned to home, so the customer-service button must be absent.
        assertNull(main.findViewById(R.id.cs_btu));
    }
}

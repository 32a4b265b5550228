/*
 * Tests WxLoginActivity, its privacy dialog and the WhurlActivity pages it links to. The dialog
 * text has clickable spans for the user agreement (type "2") and privacy policy (type "3").
 * Confirming closes the dialog and keeps the screen, while cancelling finishes it. The login
 * button needs the agreement radio checked first, and a second tap on the radio unchecks it.
 * WhurlActivity maps its type extra to a title and an HTML page.
 */
package cn.com.syretix.goskyxyzc.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import cn.com.syretix.goskyxyzc.R;

@RunWith(RobolectricTestRunner.class)
public class WxLoginActivityTest {
    /**
     * Kept in a field so opens() reads the started-activity queue of the activity built most
     * recently.
     */
    private Activity a;

    private void opens(String type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WhurlActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(type, i.getStringExtra("type"));
    }

    private void clickLink(Spanned text, String link, String type) {
        int at = text.toString().indexOf(link);
        // Calls the first clickable span covering the link text; passing a null view relies on the
        // span not using it.
        text.getSpans(at, at + link.length(), ClickableSpan.class)[0].onClick(null);
        opens(type);
    }

    @Test
    public void loginScreenWithPrivacyDialog() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        a = Robolectric.setupActivity(WxLoginActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView msg = d.findViewById(R.id.tv_sava_dialog_message);
        assertTrue(msg.getMovementMethod() instanceof LinkMovementMethod);
        clickLink((Spanned) msg.getText(), "《用户协议》", "2");
        clickLink((Spanned) msg.getText(), "《隐私政策》", "3");
        d.findViewById(R.id.tv_sava_dialog_confirg).performClick();
        assertFalse(d.isShowing());
        // Confirming only dismisses the dialog; the login screen stays open.
        assertFalse(a.isFinishing());

        a.findViewById(R.id.ljdevicezc).performClick();
        opens("2");
        a.findViewById(R.id.ljdeviceys).performClick();
        opens("3");
        RadioButton agree = a.findViewById(R.id.radiobutton);
        a.findViewById(R.id.login_button).performClick();
        assertEquals("请勾选同意协议才可登录", ShadowToast.getTextOfLatestToast());
        agree.performClick();
        assertTrue(agree.isChecked());
        a.findViewById(R.id.login_button).performClick();
        assertEquals("正在微信登录中", ShadowToast.getTextOfLatestToast());
        // A plain RadioButton stays checked when tapped again, so this uncheck comes from the
        // screen's own click handling.
        agree.performClick();
        assertFalse(agree.isChecked());

        // A fresh screen shows its own dialog, and cancelling it must finish the screen.
        a = Robolectric.setupActivity(WxLoginActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sava_dialog_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPagesShowTitleAndPage() {
        // Each row holds the type extra, the expected title and the page name; "x" stands for any
        // other type, which gets the third page.
        String[][] pages = {{"1", "连接教程", "jiaochen"}, {"2", "用户协议", "yonghu"}, {"x", "隐私协议", "yinshi"}};
        for (String[] p : pages) {
            a = Robolectric.buildActivity(WhurlActivity.class, new Intent().putExtra("type", p[0])).setup().get();
            assertEquals(p[1], ((TextView) a.findViewById(R.id.title)).getText().toString());
            assertEquals("https://app.vendor.example/" + p[2] + ".html",
                    shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
            a.findViewById(R.id.bakimgsub).performClick();
            assertTrue(a.isFinishing());
        }
    }
}

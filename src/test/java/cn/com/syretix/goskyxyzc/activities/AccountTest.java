/*
 * Drives the account screens under Robolectric against a local AppServer that each test starts on
 * a fresh port. The server.url property points at that server, so the app and these helpers reach
 * the same endpoints. The helpers call the server directly over OkHttp with the token kept in the
 * "weixin" preferences. This lets a test log in, seed log entries or members, and read back what a
 * screen posted. waitFor alternates real sleeps with main-looper idling, because replies arrive on
 * background threads while UI callbacks run on the shadowed looper. server.asked records every
 * request the server saw, and synchronizing on it is how tests keep a reply pending while they
 * act.
 */
package cn.com.syretix.goskyxyzc.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.syretix.goskyxyzc.AppSettings;
import cn.com.syretix.goskyxyzc.R;
import cn.com.syretix.goskyxyzc.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** Login result, log list, add log entry, my tab, add and edit member, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server with
     * empty data; ids such as member 1 and 2 in later tests depend on that.
     */
    private final AppServer server = new AppServer();

    @Before
    public void start() throws Exception {
        // Port 0 is requested and the bound port is read back with getPort, so the URL below
        // always matches the running server.
        server.start(0);
        // The base ends in a slash because call() appends relative paths such as "login?code=T"
        // straight onto AppSettings.serverUrl().
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * These are the same preferences the app fills at login; the tests read nickName and avatarUrl
     * from them and store the token here themselves.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("weixin", 0);
    }

    /**
     * Sends no token; it only checks that a URL handed out by the server really serves bytes.
     */
    private static byte[] get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** Calls the server as the app does, with the stored token; returns its "data". */
    private static JSONObject call(String path, RequestBody body) throws Exception {
        // Before any login the header falls back to "-", so every request still carries a token
        // header.
        Request.Builder b = new Request.Builder().url(AppSettings.serverUrl() + path).header("token", prefs().getString("token", "-"));
        // A null body makes this a GET, and anything else a POST. optJSONObject returns null when
        // "data" is missing, so assertNotNull on the result checks that the server served the
        // call.
        String json = new OkHttpClient().newCall((body == null ? b : b.post(body)).build()).execute().body().string();
        return new JSONObject(json).optJSONObject("data");
    }

    /**
     * Logs in the way the app does and stores the same two keys. Later assertions show that the
     * server's nickname ends with the code, so code T produces the name asserted on the log tab
     * and in memberName.
     */
    private static void login() throws Exception {
        JSONObject d = call("login?code=T", null);
        prefs().edit().putString("token", d.getString("token")).putString("nickName", d.getString("nickName")).commit();
    }

    /**
     * Each round sleeps 10 ms of real time so OkHttp threads can progress, then advances the main
     * looper 20 ms so posted callbacks and scroll animations run. After 1000 rounds, about 10 s of
     * wall time, the final call re-checks the condition and fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    /**
     * peek does not consume the intent, so waitFor can ask repeatedly; it returns null until
     * something has been started.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The intent WeChat sends back to the app for this answer. */
    private static Intent wechatAnswer(SendAuth.Resp resp) {
        // The response is serialized as the SDK would serialize it.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // A one-slot array lets the anonymous wrapper hand back the intent it catches.
        final Intent[] sent = new Intent[1];
        // The wrapper reports the WeChat package name and captures startActivity, so
        // MMessageActV2.send builds the real delivery intent without launching anything.
        Context wechat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(wechat, args);
        // If send did not go through the wrapper's startActivity, the intent is taken from the
        // application's started-activity queue instead.
        return sent[0] != null ? sent[0] : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loginAnswerKeepsTokenAndOpensMain() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "A";
        WXEntryActivity ok = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(resp)).setup().get();
        // The code exchange happens on the network, so the test waits for the activity to finish
        // rather than checking right after setup.
        waitFor(ok::isFinishing);
        assertEquals(MainActivity.class.getName(), started(ok));
        assertEquals("用户A", prefs().getString("nickName", null));
        // A non-null page shows that the token the activity stored is accepted by the server.
        assertNotNull(call("appMember/page?page=1&limit=9", null));
        // The avatar URL saved at login must serve a non-empty body.
        assertTrue(get(prefs().getString("avatarUrl", null)).length > 0);
        // The same response object is reused with code still "A", so the rejection that follows
        // can only come from the error code. The activity finishes at once, without a wait, and
        // shows the failure toast.
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(resp)).setup().get();
        assertTrue(cancelled.isFinishing());
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logTabPagesNineAtATimeAndNeedsLogin() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With no token stored, tapping the log tab must send the user to WxLoginActivity.
        main.findViewById(R.id.tab_logo).performClick();
        waitFor(() -> WxLoginActivity.class.getName().equals(started(main)));
        login();
        // Ten entries at nine per page give page 1 as t10 down to t2 and page 2 as t1 alone, since
        // the list is newest first.
        for (int i = 1; i <= 10; i++) {
            call("appLog/add", new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", "t" + i)
                    .addFormDataPart("file", "f.png", RequestBody.create(new byte[]{1}, null)).build());
        }
        // Leaving and re-entering the tab makes it load again, now with a token.
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_logo).performClick();
        RecyclerView list = main.findViewById(R.id.recycler_list);
        // Waiting for a child as well ensures the rows are laid out before child 0 is read.
        waitFor(() -> list.getAdapter().getItemCount() == 9 && list.getChildCount() > 0);
        assertEquals("用户T", ((TextView) main.findViewById(R.id.logoname)).getText().toString());
        assertEquals("t10", ((TextView) list.getChildAt(0).findViewById(R.id.itemtitle)).getText().toString());
        synchronized (server.asked) { // page 2 is still on its way when the bottom is reached again
            // Row 8 is the last row of page 1, so 8, 0, 8 reaches the bottom twice while page 2 is
            // held back, and only one page-2 request may result.
            for (int to : new int[]{8, 0, 8}) {
                list.smoothScrollToPosition(to);
                waitFor(() -> list.getScrollState() == 0 && list.findViewHolderForAdapterPosition(to) != null);
            }
        }
        // Leaving the synchronized block releases page 2, which adds its single row.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.smoothScrollToPosition(9);
        // Reaching row 9 triggers the page-3 request; row 9 must be t1, the oldest entry.
        waitFor(() -> server.asked.toString().contains("page=3") && list.findViewHolderForAdapterPosition(9) != null);
        assertEquals("t1", ((TextView) list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.itemtitle)).getText().toString());
        list.smoothScrollToPosition(0);
        waitFor(() -> list.getScrollState() == 0 && list.findViewHolderForAdapterPosition(0) != null);
        list.smoothScrollToPosition(9);
        waitFor(() -> list.getScrollState() == 0 && list.findViewHolderForAdapterPosition(9) != null);
        // Gives any extra page request time to reach the server before the counts are taken, so a
        // repeated load would show up as a count of 2.
        Thread.sleep(500);
        assertEquals(1, server.asked.stream().filter(a -> a.contains("page=2")).count());
        assertEquals(1, server.asked.stream().filter(a -> a.contains("page=3")).count());
    }

    @Test
    public void lateOrNotJsonAnswersLeaveTabsEmpty() throws Exception {
        login();
        // Collects a throwable from any thread, so a crash inside a background callback fails the
        // test instead of passing unseen.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Only the first throwable is kept.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = crash[0] == null ? e : crash[0]);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The log tab's request is held while the user switches to the my tab, so its answer lands
        // after the tab it belongs to is gone.
        synchronized (server.asked) { // the log page comes back after the user has left its tab
            main.findViewById(R.id.tab_logo).performClick();
            Thread.sleep(100);
            main.findViewById(R.id.tab_my).performClick();
        }
        // Continues only once the server has seen three requests in all, so the held reply has
        // been released.
        waitFor(() -> server.asked.size() == 3);
        Thread.sleep(300);
        // Sends each later app request under a none/ prefix, so the tabs get answers other than
        // the JSON they expect.
        System.setProperty("server.url", AppSettings.serverUrl() + "none/");
        for (int tab : new int[]{R.id.tab_logo, R.id.tab_my}) {
            // The count is read before the click, so the wait sees this tab's own request; the 300
            // ms sleep lets its answer be handled.
            int asked = server.asked.size();
            main.findViewById(tab).performClick();
            waitFor(() -> server.asked.size() > asked);
            Thread.sleep(300);
        }
        // Restores the previous handler before asserting, so a failure here does not leave the
        // test handler installed.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(crash[0]);
        assertEquals(0, ((GridView) main.findViewById(R.id.mygridview)).getCount());
    }

    @Test
    public void addLogEntryNeedsTitleAndPostsPhoto() throws Exception {
        login();
        LogoAdd2Activity add = Robolectric.setupActivity(LogoAdd2Activity.class);
        // Saving without a title must only show the toast and stay on the screen.
        add.findViewById(R.id.logosave).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.logoimg).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // The URI is shaped like a media-documents image, but its contents come only from the
        // supplier registered for it.
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(add.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(new byte[]{7, 8, 9}));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) add.findViewById(R.id.logotitle)).setText("晚饭");
        add.findViewById(R.id.logosave).performClick();
        waitFor(add::isFinishing);
        JSONObject row = call("appLog/selectAppLog?page=1&limit=9", null).getJSONArray("rows").getJSONObject(0);
        assertEquals("晚饭", row.getString("title"));
        assertEquals("用户T", row.getString("memberName"));
        // The image URL must serve exactly the three picked bytes, which shows the photo was read
        // from the content resolver and uploaded unchanged.
        assertArrayEquals(new byte[]{7, 8, 9}, get(row.getString("imgs")));
    }

    @Test
    public void myTabShowsMembersWithIconsAndTapEdits() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_my).performClick();
        // Unlogged, the my tab redirects to login.
        waitFor(() -> WxLoginActivity.class.getName().equals(started(main)));
        // The redirect intent is dropped so that getNextStartedActivity below returns the edit
        // intent and not this one.
        shadowOf(main).clearNextStartedActivities();
        login();
        call("appMember/add", new FormBody.Builder().add("name", "爸爸").add("type", "1").build());
        // This second member gets id 2 on the fresh server; type 3 must map to icon img3.
        call("appMember/add", new FormBody.Builder().add("name", "宝宝").add("type", "3").build());
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_my).performClick();
        GridView grid = main.findViewById(R.id.mygridview);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("宝宝", ((TextView) grid.getChildAt(1).findViewById(R.id.text)).getText().toString());
        ImageView icon = grid.getChildAt(1).findViewById(R.id.img);
        assertEquals(R.drawable.img3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The adapter row id passed is 0, so the id 2 checked in the intent must come from the
        // member's data.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberUpdateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("id", 0));
        // The edit intent was consumed above, so started() now peeks the add-member launch.
        main.findViewById(R.id.addmember).performClick();
        assertEquals(MemberAddActivity.class.getName(), started(main));
    }

    @Test
    public void addMemberNeedsNameAndPostsType() throws Exception {
        login();
        MemberAddActivity add = Robolectric.setupActivity(MemberAddActivity.class);
        add.findViewById(R.id.membersave).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.membername)).setText("奶奶");
        // Tapping type5 selects type 5, which the save must post as the member's type.
        add.findViewById(R.id.type5).performClick();
        add.findViewById(R.id.membersave).performClick();
        waitFor(add::isFinishing);
        // On a fresh server the only member is the new one, so row 0 is it.
        JSONObject row = call("appMember/page?page=1&limit=9", null).getJSONArray("rows").getJSONObject(0);
        assertEquals("奶奶", row.getString("name"));
        assertEquals(5, row.getInt("type"));
    }

    @Test
    public void editMemberShowsAndSavesItsValues() throws Exception {
        login();
        // As the first member on a fresh server this gets id 1, which is the id passed to the edit
        // screen.
        call("appMember/add", new FormBody.Builder().add("name", "爸爸").add("type", "2").build());
        MemberUpdateActivity edit = Robolectric.buildActivity(MemberUpdateActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        EditText name = edit.findViewById(R.id.membername);
        // The screen loads the member by id from the server, so the name appears only after the
        // reply.
        waitFor(() -> name.getText().toString().equals("爸爸"));
        // The stored type 2 shows as a background on its button.
        assertNotNull(edit.findViewById(R.id.type2).getBackground());
        name.setText("老爸");
        edit.findViewById(R.id.type4).performClick();
        edit.findViewById(R.id.membersave).performClick();
        waitFor(edit::isFinishing);
        JSONObject info = call("appMember/info?id=1", null);
        assertEquals("老爸", info.getString("name"));
        assertEquals(4, info.getInt("type"));
    }
}

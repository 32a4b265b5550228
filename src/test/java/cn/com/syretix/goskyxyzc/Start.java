/*
 * Starts AppServer with port 0 and reads back the port it actually uses, starts a Device, and
 * points the two AppSettings properties at them. It then creates MainActivity, renders its decor
 * view into a bitmap saved as a PNG, and walks the view tree printing visible text. The properties
 * are set before setupActivity so that every server or device call the app makes lands on the
 * local pair.
 */
package cn.com.syretix.goskyxyzc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.syretix.goskyxyzc.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;
import standin.Device;

/**
 * The start (see README): runs the launcher activity under Robolectric with the server and device
 * stand-ins on 127.0.0.1, saves the first screen as target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        AppServer server = new AppServer();
        server.start(0);
        Device device = new Device();
        // The URL ends in a slash because the app appends paths such as login?code= directly to
        // it.
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/");
        System.setProperty("device.ip", "127.0.0.1");
        Activity main = Robolectric.setupActivity(MainActivity.class);
        View root = main.getWindow().getDecorView();
        // setupActivity has already laid out the view, so the decor view's width and height are
        // set when the bitmap is sized.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png; the screen shows:");
        printTexts(root);
        device.close();
        server.stop();
    }

    private static void printTexts(View view) {
        // Only shown TextViews print their text. A TextView's own children are not visited, and
        // the children of a hidden group are still walked but fail isShown.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

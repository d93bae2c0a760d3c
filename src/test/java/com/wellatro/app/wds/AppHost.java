package com.wellatro.app.wds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric (its host) against the backend stand-in, from the
 * manifest's launcher, following each activity the app starts, then prints the view tree of the
 * screen it rests on and writes a screenshot. Not a surefire test (the name matches no *Test).
 * -Dguide=seen (later launches: splash, then the main screen), -Dpng=path.png (default
 * target/screen.png), -Dqualifiers=w411dp-h891dp (optional; the screen is w360dp-h720dp otherwise).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppHost {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(AppHost.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "AppHost: OK" : "AppHost: FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null) RuntimeEnvironment.setQualifiers(qualifiers);
        AppDriver.backend();
        App app = (App) RuntimeEnvironment.getApplication();
        if ("seen".equals(System.getProperty("guide"))) app.setFirstLaunch(false);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = AppDriver.start(
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        // follow the app until nothing new has started for 5 s (the splash counts down 3 s)
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 5_000) {
            AppDriver.settle();
            Activity next = AppDriver.follow(current);
            if (next != current) {
                current = next;
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("screen: " + current.getClass().getName());
        View decor = current.getWindow().getDecorView();
        dump(decor, "");
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + png);
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = " @" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]"
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}

package com.evladex.officetalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command (README): the host's part of a tap on the launcher icon, and no more. Starts the
 * manifest's MAIN/LAUNCHER activity in Robolectric, lets the app's own code run in real time (timers,
 * threads, server calls), starts each activity the app asks for, and saves a PNG of every screen reached
 * in target/screens. With -Dlaunch.email and -Dlaunch.password it types them on the login screen and taps
 * its button, as a person would. Runs only when asked for: mvn test -Dtest=Launcher -Dlaunch.seconds=N
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(tap, 0);
        tap.setClassName(app, launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 12);
        Activity current = start(tap);
        int shot = 0;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                save(current, new File(dir, (shot++) + "-" + current.getClass().getSimpleName() + ".png"));
                current = start(next);
                if (current instanceof LoginActivity && System.getProperty("launch.email") != null) {
                    ((EditText) current.findViewById(R.id.accountadd_email)).setText(System.getProperty("launch.email"));
                    ((EditText) current.findViewById(R.id.accountadd_password)).setText(System.getProperty("launch.password"));
                    save(current, new File(dir, (shot++) + "-" + current.getClass().getSimpleName() + ".png"));
                    current.findViewById(R.id.bt_login).performClick();
                }
            }
        }
        save(current, new File(dir, shot + "-" + current.getClass().getSimpleName() + ".png"));
    }

    private static Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, ri.activityInfo.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Launcher: starting " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher: saved " + file);
    }
}

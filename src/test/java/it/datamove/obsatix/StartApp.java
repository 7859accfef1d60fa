package it.datamove.obsatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): the app as a phone starts it, against the stub servers.
 * The launcher activity, its 3 s splash, then ActivityMain with its downloads. With
 * -Dactivity=NAME (an activity of the manifest, by simple or full name) and optional
 * -Dextras=KEY=VALUE,... (whole numbers go as int, true/false as boolean, the rest as text) the
 * main screen then starts that activity with those extras, as the app's own screens start it. It
 * prints the texts on the screen shown last and saves a PNG of its window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Activity shown = AppDriver.startApp();
        if (!name.isEmpty()) {
            shown.startActivity(intentFor(name, System.getProperty("extras", "")));
            shown = AppDriver.next(shown);
        }
        // a few seconds for the screen's own requests to come back
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle();
            AppDriver.sleep(50);
        }
        System.out.println("== " + shown.getClass().getName());
        for (String text : AppDriver.texts(shown)) System.out.println(text);
        System.out.println("== screenshot: " + AppDriver.screenshot(shown, new File("target/screen.png")).getAbsolutePath());
    }

    private static Intent intentFor(String name, String extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo found = null;
        for (ActivityInfo info : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) found = info;
        }
        if (found == null) throw new IllegalArgumentException("no activity " + name + " in the manifest");
        Intent intent = new Intent().setClassName(context, found.name);
        for (String pair : extras.split(",")) {
            if (pair.isEmpty()) continue;
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }
}

/*
 * Robolectric test that first checks that the manifest's application class and its first activity
 * with an intent filter can be loaded. It then starts the package's launch activity on a 1280x720
 * landscape screen and runs the main looper for one second. Last, it prints the visible texts and
 * named images and draws the window into target/launch.png.
 */
package com.tencent.qqconnect.tv.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Host-side launcher (stand-in for the TV's launcher): Robolectric creates the application from the manifest,
 * the package manager's launch intent names the first screen, which is built, shown, printed and drawn to
 * target/launch.png. It holds no behaviour of the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppLauncher {

    /** Says which class of the manifest is not in the build, before Robolectric fails on it. */
    @BeforeClass
    public static void checkManifestClasses() throws Exception {
        Properties config = new Properties();
        try (InputStream in = AppLauncher.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Element app = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest")))
                .getElementsByTagName("application").item(0);
        String pkg = config.getProperty("android_custom_package");
        NodeList activities = app.getElementsByTagName("activity");
        String launcher = null;
        for (int i = 0; i < activities.getLength() && launcher == null; i++) {
            Element activity = (Element) activities.item(i);
            // Any intent-filter counts here, not only the MAIN and LAUNCHER one that a real
            // launcher looks for. The activity actually started below comes from the package
            // manager's launch intent.
            if (activity.getElementsByTagName("intent-filter").getLength() > 0) {
                launcher = activity.getAttribute("android:name");
            }
        }
        for (String name : new String[] {app.getAttribute("android:name"), launcher}) {
            String cls = name.startsWith(".") ? pkg + name : name;
            try {
                Class.forName(cls);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("The app can't start yet: " + cls
                        + " is not in the build (see the exclude list in pom.xml).");
            }
        }
    }

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        System.out.println("Started " + cls.getName() + "; what it shows:");
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID) {
            System.out.println("  [image " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

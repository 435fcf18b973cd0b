package com.belbetix.fusefm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.Server;

/**
 * Starts the app as Android would, with Robolectric as the host: the stand-in server on the app's base_url port,
 * then the manifest's launcher activity and each activity it starts. Prints the texts that the screen shows and,
 * where Robolectric's native graphics exist (x86_64 and Macs, not Linux on Arm), saves it as target/screenshot.png.
 */
public class AppLauncher {

    /** Robolectric's native graphics library ships for these machines only. */
    static final boolean NATIVE_GRAPHICS = System.getProperty("os.arch").matches("amd64|x86_64")
            || System.getProperty("os.name").startsWith("Mac");

    public static void main(String[] args) throws Exception {
        if (NATIVE_GRAPHICS) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Server server = new Server(8080).start();
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void start() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            while (intent != null) {
                System.out.println("start " + intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
                if (!controller.get().isFinishing()) { // Android shows no activity that finishes in onCreate
                    controller.start().postCreate(null).resume().visible();
                }
                activity = controller.get();
                settle();
                do { // the app's own screens; a system one (a permission request) has no component here
                    intent = shadowOf(activity).getNextStartedActivity();
                } while (intent != null && intent.getComponent() == null);
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("screen of " + activity.getClass().getName() + ":");
            printTexts(screen);
            if (!NATIVE_GRAPHICS) {
                System.out.println("no screenshot: Robolectric's native graphics don't load on this machine");
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screenshot.png");
        }

        /** Lets the app's requests to the server come back. */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

/*
 * Starts StandInServer, then runs the app's launcher activity under Robolectric. It opens the
 * search tab's browse page and waits for that page to load. It then draws the whole window into a
 * PNG and prints each visible, non-empty text on it.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.android.AppTest;
import com.priviria.android.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.StandInServer;

/**
 * The start command: runs the app's launcher activity against the stand-in backend, writes
 * target/screenshot-main.png and prints the screen's visible text.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // the host's clock starts in 1970; the app reads today's date
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the package's launch intent, so no screen is named here;
        // setup runs the activity through create, start and resume.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // the search tab's browse page lists the industries from the backend
        activity.findViewById(R.id.qs_browser_imageview).performClick();
        ListView browse = (ListView) activity.findViewById(R.id.categorysearch_listview);
        // The browse list fills only after the backend answers, so drawing earlier would capture
        // an empty page.
        AppTest.waitFor("the search tab's data", () -> browse.getChildCount() > 0);

        View screen = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The bitmap is sized to the display metrics; drawing the decor view relies on the native
        // graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist or the
        // stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + launcher.getSimpleName() + " (target/screenshot-main.png)");
        printText(screen);
    }

    private static void printText(View view) {
        // Hidden or zero-size views are skipped together with all their children, so only
        // laid-out, shown text is printed, in depth-first order.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Renders one activity of the app for inspection and asserts nothing. The activity comes from a
 * system property or from the launcher intent and is driven through setup. It gets half a second
 * of main-looper time and is then drawn into a bitmap saved as PNG. Its shown texts, plus the
 * class of any activity it started, go to a text file and to stdout. collectTexts walks the view
 * tree depth-first and skips hidden branches.
 */
package keepcap.host;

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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * Starts the app under Robolectric: the manifest's launcher activity, or the one named by
 * -Dkeepcap.activity (e.g. .ui.AboutActivity), lets its posted work run for half a second and
 * writes its screen to target/screens/NAME.png and its visible texts to NAME.txt and stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An empty value means the launcher activity; a value starting with a dot is put after the
        // package name, so .ui.AboutActivity becomes the package name followed by
        // .ui.AboutActivity.
        String name = System.getProperty("keepcap.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        // getLaunchIntentForPackage returns null when the package declares no launcher activity,
        // and getComponent then throws. asSubclass throws ClassCastException for a class that is
        // not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advances the main looper's clock by 500 ms and runs everything posted up to that time,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; createBitmap throws if the layout left either side
        // at 0.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so only
        // the first started activity is reported.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) texts.append("(started ").append(next.getComponent().getClassName()).append(")\n");
        try (PrintWriter out = new PrintWriter(new File(dir, type.getSimpleName() + ".txt"), "UTF-8")) {
            out.print(texts);
        }
        System.out.println(type.getSimpleName() + " shows:\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false for a gone or invisible view, or one under such a parent, so a hidden
        // subtree is skipped whole.
        if (!view.isShown()) return;
        // Buttons and edit fields are TextViews too and are listed; empty texts add no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

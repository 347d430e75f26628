/*
 * Runs the app's start-up as one Robolectric test. Host starts the backoffice and Firebase,
 * WelcomeActivity is built from a launcher intent, and the activity it asks to start is built as
 * MainActivity. After Host.settle, the decor view is measured and laid out at 1080 by 1920. Its
 * visible texts are then printed in tree order and it is drawn into a PNG file. The backoffice is
 * stopped at the end, but only if nothing before that threw.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtadex.aicn.MainActivity;
import com.ixtadex.aicn.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backoffice.Backoffice;
import host.Host;

/**
 * The start: the stand-in backoffice on this machine, the host's steps, the launcher activity as
 * Android starts it, then what the start screen shows, printed and saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backoffice backoffice = Host.startBackoffice();
        Host.startFirebase();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Polls until WelcomeActivity has asked to start another activity. Peeking does not
        // consume the recorded intent, so getNextStartedActivity below still returns it.
        Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Robolectric only records started activities and does not launch them, so the recorded
        // intent is built into MainActivity by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.settle();

        View root = main.getWindow().getDecorView();
        // Measuring and layout are done here with exact sizes, because nothing else sizes the view
        // tree before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Start screen of " + main.getTitle() + ":");
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the working directory. try-with-resources
        // closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        backoffice.stop();
    }

    /**
     * Skips a view that is not VISIBLE together with all its children. It prints the text of every
     * non-empty TextView, buttons included, depth-first in child order. Every depth uses the same
     * indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }
}

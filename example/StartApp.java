/*
 * Starts the stub server on stubs/sample-data.json and launches LoadActivity with the launcher's
 * MAIN/LAUNCHER intent under Robolectric. It lets two seconds of main-looper time pass. If
 * LoadActivity started another screen by then, that screen is built from its intent. It then
 * prints the name of the screen reached and walks its view tree, printing each shown text, or the
 * hint in brackets for an empty field. The server is stopped after printing.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvazo.easyhome.activity.LoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the server replacement on stubs/sample-data.json, then LoadActivity
 * launched as the launcher does; after its 2 s, prints the screen reached and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start("stubs/sample-data.json");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the activity through create, start and resume, so anything LoadActivity
        // schedules on start is already queued.
        Activity screen = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
        // Advances the main looper's clock by two seconds, running every message posted for that
        // span, such as a delayed hand-off to the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Returns and consumes the intent LoadActivity passed to startActivity, or null if it
        // started none; the printed screen then stays LoadActivity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // The class named in the intent's component is loaded by name and set up with that
            // same intent, as Android would create it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Prints depth-first. A view that is not shown is skipped with all its children, since isShown
     * is false when the view or any ancestor is not visible.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets instead, when it has one; a TextView with
            // neither prints nothing.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

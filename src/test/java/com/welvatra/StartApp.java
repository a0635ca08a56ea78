/*
 * Launches MainActivity under Robolectric against a local StubServer and follows each activity it
 * starts. It then prints what the final screen and any open dialog show, and saves a screenshot.
 * On the map screen it also waits for markers and prints the camera and each visible marker. The
 * server is stopped in finally, whatever fails.
 */
package com.welvatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.welvatra.model.Vehicle;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Starts the app as a phone would (`mvn -q test -Dtest=StartApp`): the host's part only. It starts the
 * stand-in server, gives the device Play services, GPS in Madrid, the permissions and an address, launches
 * App and MainActivity, follows each started activity, prints what the screen holds and saves
 * target/start.png. Not matched by surefire's test patterns, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        StubServer server = StubServer.start();
        try {
            // Must run before MainActivity is built, because setup() creates, starts and resumes
            // it right away.
            Phone.setUp(true);
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("started " + activity.getClass().getSimpleName());
            // At most five hops, so activities that keep starting one another cannot loop forever;
            // the loop ends early once no activity is started.
            for (int i = 0; i < 5; i++) {
                Activity current = activity;
                // Lets posted work run first, so any start the current activity schedules has been
                // recorded.
                Phone.settle();
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // The intent is passed to the new activity, so its extras reach it.
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                System.out.println("started " + activity.getClass().getSimpleName());
            }
            if (activity instanceof MapsActivity) {
                GoogleMap map = Phone.map(activity, R.id.map);
                // Waits for at least one visible marker, then settles again so the camera position
                // printed is the final one.
                Phone.await("markers shown", () -> !Phone.visible(map).isEmpty());
                Phone.settle();
                System.out.println("camera " + map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom);
                for (Marker m : Phone.visible(map)) {
                    Object tag = m.getTag();
                    System.out.println("marker " + m.getTitle() + " at " + m.getPosition()
                            + (tag instanceof Vehicle ? " plate " + ((Vehicle) tag).getPlate() : ""));
                }
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root, "screen");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that is still open is printed.
            if (dialog != null && dialog.isShowing()) {
                printTexts(dialog.getWindow().getDecorView(), "dialog");
            }
            // createBitmap rejects a width or height of zero, which a view that was never laid out
            // would report, so each side is at least 1.
            Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // PNG ignores the quality setting; try-with-resources closes the file even if
            // compressing fails.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/start.png");
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the tree depth-first. A view that is not visible is skipped with its whole subtree, so
     * hidden text is not printed. Only non-empty text is printed, and each line is tagged with
     * where.
     */
    private static void printTexts(View view, String where) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(where + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), where);
            }
        }
    }
}

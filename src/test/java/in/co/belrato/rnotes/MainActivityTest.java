/*
 * Robolectric tests for MainActivity. The first test starts with no saved notes. It waits until
 * the app has loaded four sample notes and queued a start of MainActivity, delivers that intent to
 * the running instance, checks the list rows, and then opens the first note. The second test saves
 * one note first and expects no restart and a one-row list. `draw()` lays out a window at 480×800
 * and writes it to a PNG, so the screens can be looked at after a run.
 */
package in.co.belrato.rnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import in.co.belrato.bll.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * NATIVE graphics makes Bitmap and Canvas draw real pixels, so the PNG files from `draw()` show
 * the rendered screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void firstStartLoadsTheSampleNotesAndListsThem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // `peek` leaves the queued intent in place, so the `getNextStartedActivity()` call below
        // still receives it. `idleUntil` polls up to 500 times with 20 ms sleeps and fails with
        // "timed out".
        TestNotes.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(4, Global.MasterResearchNotes.size());

        // the sample load brings MainActivity forward, which shows the fresh notes
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
        // Hands the intent to the same activity instance through pause, new intent and resume,
        // instead of building a second MainActivity.
        controller.pause().newIntent(forward).resume();
        ListView list = (ListView) activity.findViewById(R.id.lv_notes);
        // Rows fill in after background work, so a count read straight away could still be 0.
        TestNotes.idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("sample_1001", Global.ResearchNotes.get(0).getNoteId());
        // A null `convertView` makes the adapter inflate and bind a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Global.ResearchNotes.get(0).getHeading(), ((TextView) row.findViewById(R.id.tv_heading)).getText().toString());
        assertEquals("2015", ((TextView) row.findViewById(R.id.tv_year)).getText().toString());

        // the launcher screen as a person sees it
        draw(activity, "target/launcher.png");

        // the first sample note, with its photo
        row.performClick();
        // The row click only queues the start of NoteActivity, so the test builds that activity
        // itself from the queued intent.
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        draw(note, "target/note.png");
        assertEquals(1, ((ViewGroup) note.findViewById(R.id.grd_photos)).getChildCount());
    }

    /**
     * Without the explicit measure and layout the views have no size and nothing is drawn. The
     * path is relative to the working directory, and `FileOutputStream` creates no missing parent
     * folders. The PNG quality value of 100 has no effect, because PNG is lossless.
     */
    private static void draw(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
    }

    @Test
    public void startWithNotesLoadsNoSamples() throws Exception {
        // The note is saved before the activity starts, so the app finds an existing note and adds
        // no samples.
        TestNotes.save("n1", "Alpha", 2015, "Ann", "history");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.lv_notes);
        TestNotes.idleUntil(() -> list.getAdapter().getCount() == 1);
        // A null here means no forwarding start was queued at all.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("Alpha", Global.ResearchNotes.get(0).getHeading());
    }
}

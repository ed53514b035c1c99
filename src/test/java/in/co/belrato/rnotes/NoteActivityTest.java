/*
 * Robolectric tests for NoteActivity over the three notes from `TestNotes.threeNotes()` (Alpha
 * 2015, Beta 2012, Gamma with no year). Each test presets the `Global` indexes to point at Alpha.
 * The tests expect the screen to show the note as saved on file, not as held in memory. Prev and
 * Next are expected to wrap around the list. The share and edit menu items are expected to start
 * intents built from the current note.
 */
package in.co.belrato.rnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {
    /**
     * Built inside each test after that test has changed and saved its note, and read through
     * `text()`.
     */
    private NoteActivity activity;

    @Before
    public void start() {
        TestNotes.threeNotes();
        // as a tap on the first row leaves them
        Global.CurrentNoteIndex = 0;
        // With three notes, the note before index 0 wraps to 2 and the note after it is 1.
        Global.PrevNoteIndex = 2;
        Global.NextNoteIndex = 1;
    }

    /**
     * Throws a ClassCastException if the id names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void readShowsTheSavedNoteAndPrevNextWalkTheListCircularly() throws Exception {
        ResearchNote alpha = Global.ResearchNotes.get(0);
        alpha.setContent("Saved content");
        // `set(0, …)` needs a new note's folio list to already hold a first entry.
        alpha.getFolios().set(0, "12");
        // `addPhoto` writes a 40×30 JPEG and saves the note, so the file now holds "Saved content"
        // and folio "12".
        TestNotes.addPhoto(alpha, "PHOTO_1.jpg");
        alpha.setContent("Content of Alpha"); // only the saved file counts
        activity = Robolectric.buildActivity(NoteActivity.class).setup().get();

        assertEquals("Alpha", text(R.id.tv_heading));
        // With only a year set, the date shows as "2015". The share test sets a month and gets
        // "3/2015".
        assertEquals("Date: 2015", text(R.id.tv_date));
        assertEquals("Saved content", text(R.id.tv_content));
        assertEquals("Reference: Title of Alpha, Ann", text(R.id.tv_reference));
        assertEquals("Folios: 12", text(R.id.tv_folios));
        // One chip for each tag, here history and archive.
        assertEquals(2, ((FlowLayout) activity.findViewById(R.id.fl_tags)).getChildCount());
        assertEquals(1, ((ExpandableHeightGridView) activity.findViewById(R.id.grd_photos)).getAdapter().getCount());

        // From index 0, Prev wraps to Gamma at index 2, whose neighbours are then 1 and 0. Next
        // twice then goes 2 → 0 → 1, which is Beta.
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals("Gamma", text(R.id.tv_heading));
        assertEquals(1, Global.PrevNoteIndex);
        assertEquals(0, Global.NextNoteIndex);
        activity.findViewById(R.id.btn_next).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("Beta", text(R.id.tv_heading));
    }

    @Test
    public void shareSendsTheSavedNoteWithItsPhoto() throws Exception {
        ResearchNote alpha = Global.ResearchNotes.get(0);
        // Month 3 and year 2015 turn into "Date: 3/2015" in the shared text.
        alpha.getNoteDate().setMonth(3);
        alpha.setContent("Content of Alpha");
        alpha.getFolios().set(0, "12");
        TestNotes.addPhoto(alpha, "PHOTO_1.jpg");
        activity = Robolectric.buildActivity(NoteActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Research Note:Alpha", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Alpha\nDate: 3/2015\n\nContent of Alpha\n\nReference: Title of Alpha, Ann\nFolios: 12\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The photo goes as a file URI under the Pictures folder.
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", photo.getScheme());
        assertTrue(photo.getPath().endsWith("/Pictures/PHOTO_1.jpg"));
    }

    @Test
    public void editFromTheMenuOpensTheEditorOnThisNote() {
        activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        // Next moves to Beta, so the editor must open on index 1 and not on Alpha.
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("mode"));
        assertEquals(1, Global.CurrentNoteIndex);
    }
}

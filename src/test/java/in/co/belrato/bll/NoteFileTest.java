/*
 * Covers reading and writing notes as files and as HTML, the text form of NDate, and the view
 * intents that Task starts. Notes are compared through their Gson JSON, so any field that differs
 * makes the strings differ.
 */
package in.co.belrato.bll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import in.co.belrato.rnotes.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoteFileTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every field is set, using ampersands, quotes, angle brackets, an apostrophe, blank lines and
     * text that already looks escaped (&lt;b&gt;). A round trip therefore matches only if escaping
     * and unescaping are exact.
     */
    private static ResearchNote fullNote() {
        ResearchNote note = new ResearchNote();
        note.setNoteId("h1");
        note.setHeading("Tom & \"Jerry\" <1>");
        note.setContent("Line one & <b> means &lt;b&gt;\n'two' > \"three\"\n\nend");
        note.getNoteDate().setDate(5);
        note.getNoteDate().setMonth(3);
        note.getNoteDate().setYear(2015);
        note.setFolios(Arrays.asList("12r", "13v"));
        note.setTags(Arrays.asList("war", "trade & tax"));
        Ref ref = note.getReference();
        ref.setTitleOfWork("Annals <vol>");
        ref.setAuthorName("O'Brien");
        ref.setVolumeNo("II");
        ref.setVolumeName("Later years");
        ref.setPageNo("44-45");
        ref.setYearOfPublication(1901);
        ref.setPublisher("Smith & Sons");
        return note;
    }

    /**
     * Gson writes all fields, so equal JSON means equal contents without ResearchNote needing an
     * equals method.
     */
    private static String json(ResearchNote note) {
        return new Gson().toJson(note);
    }

    @Test
    public void missingFileReadsEmptyAndLeavesTheNote() {
        assertEquals("", Utils.ReadFile(ctx, "nope"));
        ResearchNote note = new ResearchNote();
        note.setNoteId("nope");
        note.setHeading("Keep");
        String before = json(note);
        // Reading a missing id must leave the fields exactly as they were.
        note.readFromFile(ctx);
        assertEquals(before, json(note));
    }

    @Test
    public void htmlRoundTripGivesBackEveryField() {
        ResearchNote note = fullNote();
        Utils.saveToFile(note, ctx);
        // Only the id is set, so the HTML has to come from the file saved above; an unsaved id
        // gives "", as the next test shows.
        ResearchNote byId = new ResearchNote();
        byId.setNoteId("h1");
        String html = Utils.convertToHTML(ctx, byId);
        // Newlines are stripped from the HTML, yet the content's own line breaks must come back,
        // so they cannot be stored as raw newlines.
        ResearchNote back = Utils.convertHTMLToNote(ctx, "h1", html.replace("\n", ""));
        assertEquals(json(note), json(back));
    }

    @Test
    public void htmlOfUnsavedNoteIsEmpty() {
        ResearchNote note = new ResearchNote();
        note.setNoteId("unsaved");
        assertEquals("", Utils.convertToHTML(ctx, note));
    }

    @Test
    public void dateShowsOnlyGivenParts() {
        NDate date = new NDate();
        // Unset parts are left out: the year alone gives 2015, year and month give 3/2015, and all
        // three give 5/3/2015.
        assertEquals("", date.toString());
        date.setYear(2015);
        assertEquals("2015", date.toString());
        date.setMonth(3);
        assertEquals("3/2015", date.toString());
        date.setDate(5);
        assertEquals("5/3/2015", date.toString());
    }

    @Test
    public void openURLAndOpenFileSendViewIntents() throws Exception {
        // The activity only serves to record the intents that Task starts.
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Task.openURL("https://example.com/page?q=1", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL, query included, becomes the intent data unchanged.
        assertEquals("https://example.com/page?q=1", intent.getDataString());

        Task.openFile(activity, new File(Global.HOME_FOLDER, "notes.zip"));
        // The MIME type follows the .zip extension of the file.
        assertEquals("application/zip", shadowOf(activity).getNextStartedActivity().getType());
    }
}

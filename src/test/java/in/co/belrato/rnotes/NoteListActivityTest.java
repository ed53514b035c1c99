/*
 * Robolectric tests for NoteListActivity over the three notes from `TestNotes.threeNotes()`. Each
 * test waits until all three rows are listed. Small helpers do the repeated work: they bind fresh
 * rows, read the listed headings, take queued intents and answer dialogs. The tests check list
 * order and row contents. They check that taps and long presses set `Global.CurrentNoteIndex` with
 * wrapped neighbour indexes. They check filtering by author, year, tag chips and the filter
 * dialogs. They also check export to a .docx file, import from storage, and the about and quit
 * menu items.
 */
package in.co.belrato.rnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Task;
import in.co.belrato.bll.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {
    /**
     * Built fresh for each test in `start()`, after the notes are saved.
     */
    private NoteListActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        TestNotes.threeNotes();
        activity = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_notes);
        // The rows are loaded after background work, so the test waits for all three.
        TestNotes.idleUntil(() -> list.getAdapter().getCount() == 3);
    }

    /**
     * Each call inflates a new row bound to that position, so clicks act on the current adapter
     * contents.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the adapter's items, so the result follows whatever filter is in force.
     */
    private List<String> headings() {
        List<String> headings = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            headings.add(((ResearchNote) list.getAdapter().getItem(i)).getHeading());
        return headings;
    }

    /**
     * Removes the intent it returns. A second call gives the next queued start, or null when none
     * is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Ticks one option of the dialog the menu item opens and presses OK. It then idles the main
     * looper so the posted work runs before the test checks anything.
     */
    private AlertDialog choose(int menuItem, int option) {
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().setItemChecked(option, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void browseShowsEveryNoteInCatalogueOrder() {
        // Search is expected to start NoteListActivity itself again.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(NoteListActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The order follows the save order, not the year: Beta, from 2012, stays second.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), headings());
        View first = row(0);
        assertEquals("2015", ((TextView) first.findViewById(R.id.tv_year)).getText().toString());
        assertEquals("Ann", ((TextView) first.findViewById(R.id.tv_author)).getText().toString());
        FlowLayout chips = (FlowLayout) first.findViewById(R.id.fl_tags);
        assertEquals(2, chips.getChildCount());
        // Chips keep the saved tag order, so index 1 is archive.
        assertEquals("archive", ((TextView) chips.getChildAt(1)).getText().toString());
        // Gamma's year of 0 shows as an empty string.
        assertEquals("", ((TextView) row(2).findViewById(R.id.tv_year)).getText().toString());
    }

    @Test
    public void tappingARowOpensItsNoteAndLongPressEditsIt() {
        // From row 0, Prev wraps to 2 and Next is 1.
        row(0).performClick();
        assertEquals(NoteActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, Global.CurrentNoteIndex);
        assertEquals(2, Global.PrevNoteIndex);
        assertEquals(1, Global.NextNoteIndex);

        // From row 2, Prev is 1 and Next wraps to 0.
        row(2).performLongClick();
        Intent edit = nextStarted();
        assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("mode"));
        assertEquals(2, Global.CurrentNoteIndex);
        assertEquals(1, Global.PrevNoteIndex);
        assertEquals(0, Global.NextNoteIndex);
    }

    @Test
    public void tappingTheAuthorFiltersAndASingleNoteIsItsOwnNeighbour() {
        // Beta's author is Bob, the only note by him.
        row(1).findViewById(R.id.tv_author).performClick();
        assertEquals(Arrays.asList("Beta"), headings());

        // With one note listed, Prev and Next both point back at index 0.
        row(0).performClick();
        assertEquals(0, Global.PrevNoteIndex);
        assertEquals(0, Global.NextNoteIndex);
    }

    @Test
    public void tappingAYearOrATagChipFiltersTheList() {
        ((FlowLayout) row(2).findViewById(R.id.fl_tags)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("Alpha", "Gamma"), headings());

        // Clears the tag filter first, so the year filter alone picks Alpha, the only 2015 note.
        Utils.filterClearTags();
        row(0).findViewById(R.id.tv_year).performClick();
        assertEquals(Arrays.asList("Alpha"), headings());
    }

    /**
     * Clicks rows of a multi-choice dialog once its rows are shown (they take their ticks then).
     */
    private static void untick(AlertDialog dialog, int... positions) {
        ListView rows = dialog.getListView();
        // Binds every row before clicking, so the ticks are in place before the clicks toggle
        // them.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            rows.getAdapter().getView(i, null, rows);
        for (int position : positions)
            rows.performItemClick(null, position, position);
    }

    @Test
    public void filterDialogsSetAndClearTheFilter() {
        // Every tag starts ticked. With only trade left, only Beta matches.
        shadowOf(activity).clickMenuItem(R.id.action_filter_tags);
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        untick(tags, 0, 1); // history and archive off, trade stays
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beta"), headings());

        shadowOf(activity).clickMenuItem(R.id.action_filter_years);
        // Cancelling the year dialog must leave the tag filter alone, so Beta stays the only row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beta"), headings());

        shadowOf(activity).clickMenuItem(R.id.action_filter_tags);
        // Cancelling the tag dialog drops the tag filter, and all three notes come back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), headings());

        shadowOf(activity).clickMenuItem(R.id.action_filter_authors);
        AlertDialog authors = ShadowAlertDialog.getLatestAlertDialog();
        // Ann is row 0 of the author dialog. Bob is left, so only Beta is listed.
        untick(authors, 0); // Ann off
        authors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beta"), headings());
    }

    @Test
    public void exportToWordWritesEveryListedNoteAndOpensTheFile() throws Exception {
        // The ampersand and angle brackets check that the text is escaped in the XML.
        Global.ResearchNotes.get(0).setContent("78 marchers & <many> more");
        TestNotes.addPhoto(Global.ResearchNotes.get(0), "PHOTO_1.jpg");
        // Option 1 is the Word export.
        choose(R.id.action_export, 1);
        // Formatting with Locale.US keeps the date digits ASCII, so the name matches the file the
        // export writes for today.
        String name = "MyResearchNotes_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".docx";
        File docx = new File(Global.PUBLIC_DOC_FOLDER, name);
        // The export runs in the background and then queues a view intent for the file.
        TestNotes.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        assertEquals(docx.getPath(), view.getData().getPath());
        ZipFile zip = new ZipFile(docx);
        String document = read(zip, "word/document.xml");
        // Checks the headings, a year, the content, the tags joined with ", ", the "title, author"
        // reference and the photo's relationship id.
        for (String text : new String[]{"Alpha", "Beta", "Gamma", "2015", "Content of Beta", "history, archive",
                "Title of Alpha, Ann", "r:id=\"PHOTO_1\""})
            assertTrue(text, document.contains(text));
        // Parsing fails if a raw `&` or `<` was written. A match on the decoded text shows that
        // the content was escaped and is still intact.
        assertTrue(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                document.getBytes("UTF-8"))).getDocumentElement().getTextContent().contains("78 marchers & <many> more"));
        assertTrue(read(zip, "word/_rels/document.xml.rels").contains("Target=\"PHOTO_1.jpg\""));
        // The photo must be packed into the archive, not only referenced.
        assertTrue(zip.getEntry("word/PHOTO_1.jpg").getSize() > 0);
        zip.close();
    }

    /**
     * Reads a whole entry as UTF-8 text. A missing entry gives a null from `getEntry`, and the
     * read then fails.
     */
    private static String read(ZipFile zip, String entry) throws Exception {
        InputStream in = zip.getInputStream(zip.getEntry(entry));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    @Test
    public void importFromStorageListsTheNoteFilesAndClearsTheFilter() throws Exception {
        // The year filter leaves only Alpha listed. The import must clear it again.
        Task.doYearFilter(2015);
        assertEquals(1, Global.ResearchNotes.size());
        ResearchNote byHand = new ResearchNote();
        byHand.setNoteId("by_hand");
        byHand.setHeading("Delta");
        // Saved to file only, with no catalogue row, so only the import can add Delta to the
        // catalogue.
        Utils.saveToFile(byHand, RuntimeEnvironment.getApplication());

        // Option 0 imports the note files from storage.
        choose(R.id.action_import, 0);
        TestNotes.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The three notes plus Delta, all listed now that the filter is cleared.
        assertEquals(4, Global.ResearchNotes.size());
        assertTrue(Global.dh.getCatalog("by_hand").getCount() == 1);
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen is built from the queued intent so its text can be checked.
        assertEquals("Research Notes\nVersion 1.0", ((TextView) screen.findViewById(R.id.tv_about)).getText().toString());
    }

    @Test
    public void quitSendsTheHomeScreenIntent() {
        // Quitting is expected to send the home-screen intent: ACTION_MAIN with CATEGORY_HOME.
        shadowOf(activity).clickMenuItem(R.id.action_quit);
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}

/*
 * Tests the CATALOGUE table under Robolectric. It calls DBHelper directly, then checks the listing
 * order of ResearchNote.getList under Global.sortOrders, Utils.updateCatalogue on an existing
 * note, and Utils.syncFilesAndDB over a folder of note files. Results are checked through raw SQL
 * or through the ids and fields that getList returns.
 */
package in.co.belrato.bll;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import in.co.belrato.rnotes.TestNotes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Reads the first column of the first row as text and closes the cursor, so COUNT(*) comes
     * back as "1" or "0".
     */
    private static String one(Cursor c) {
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    private static String rows() {
        return one(Global.dh.query("SELECT COUNT(*) FROM CATALOGUE"));
    }

    private static List<String> ids() {
        List<String> ids = new ArrayList<String>();
        for (ResearchNote note : ResearchNote.getList())
            ids.add(note.getNoteId());
        return ids;
    }

    @Test
    public void catalogueCallsWorkOnTheDatabase() {
        DBHelper dh = Global.dh;
        dh.insertCatalog("a", "H1", 5, 3, 2015, "f1", "T", "Ann", "VName", "VNo", "p9", 1999, "Pub", "x,y");
        Cursor c = dh.getCatalog("a");
        c.moveToFirst();
        // The row lists the volume number before the volume name, though insertCatalog takes the
        // name first.
        assertEquals("a|H1|5|3|2015|f1|T|Ann|VNo|VName|p9|1999|Pub|x,y", String.join("|", rowOf(c)));
        c.close();
        dh.updateCatalog("a", "H2", 5, 3, 2015, "f1", "T", "Ann", "VName", "VNo", "p9", 1999, "Pub", "x,y");
        assertEquals("H2", one(dh.select("CATALOGUE", new String[]{"HEADING"}, "NOTE_ID=?", new String[]{"a"}, "")));

        ContentValues cv = new ContentValues();
        cv.put("NOTE_ID", "b");
        cv.put("HEADING", "Hb");
        dh.insert("CATALOGUE", cv);
        cv.put("HEADING", "Hb2");
        dh.update("CATALOGUE", cv, "NOTE_ID=?", new String[]{"b"});
        assertEquals("Hb2", one(dh.query("SELECT HEADING FROM CATALOGUE WHERE NOTE_ID='b'")));
        // Rows "a" and "b" are both present at this point.
        assertEquals(2, dh.listCatalogs().getCount());

        dh.delete("CATALOGUE", "NOTE_ID=?", new String[]{"b"});
        assertEquals("1", rows());
        dh.deleteCatalog("a");
        assertEquals("0", rows());
        // A row is put back so deleteDatabase has something to remove.
        dh.insert("CATALOGUE", cv);
        dh.deleteDatabase();
        assertEquals("0", rows());
    }

    private static List<String> rowOf(Cursor c) {
        List<String> row = new ArrayList<String>();
        for (int i = 0; i < c.getColumnCount(); i++)
            row.add(c.getString(i));
        return row;
    }

    @Test
    public void listCatalogsFollowsTheSortFlags() {
        TestNotes.save("a", "Zed", 2015, "Bob");
        TestNotes.save("b", "Alpha", 2015, "Bob");
        TestNotes.save("c", "Mid", 2015, "Ann");
        TestNotes.save("d", "Old", 2010, "Ann");
        // With the default flags the 2015 notes lead, Ann's before Bob's, and Bob's by heading
        // Alpha before Zed; the 2010 note comes last.
        assertEquals(Arrays.asList("c", "b", "a", "d"), ids());
        // sortOrders is shared static state, so the finally block restores the defaults for later
        // tests even when an assertion fails.
        try {
            Global.sortOrders.put(Constants.SORT_CRITERIA_YEAR, -1);
            Global.sortOrders.put(Constants.SORT_CRITERIA_AUTHOR, +1);
            assertEquals(Arrays.asList("d", "b", "a", "c"), ids());
        } finally {
            Global.sortOrders.put(Constants.SORT_CRITERIA_YEAR, +1);
            Global.sortOrders.put(Constants.SORT_CRITERIA_AUTHOR, -1);
        }
    }

    @Test
    public void updateCatalogueKeepsOneRowPerNote() {
        ResearchNote note = TestNotes.save("u1", "First", 2015, "Ann", "a");
        note.setHeading("Second");
        note.setTags(new ArrayList<String>(Arrays.asList("b", "c")));
        note.getReference().setVolumeNo("V1");
        note.getReference().setVolumeName("Vol name");
        // When the note's row is already there, this call updates it; a second insert would show
        // as two rows.
        Utils.updateCatalogue(note);
        assertEquals("1", rows());
        ResearchNote listed = ResearchNote.getList().get(0);
        assertEquals("Second", listed.getHeading());
        // Tags come back split from the comma-joined "b,c" text of the row.
        assertEquals(Arrays.asList("b", "c"), listed.getTags());
        assertEquals("V1", listed.getReference().getVolumeNo());
        assertEquals("Vol name", listed.getReference().getVolumeName());
    }

    @Test
    public void syncRebuildsTheCatalogueFromTheFiles() throws Exception {
        TestNotes.threeNotes();
        // The sync must drop this row, which has no file, pick up the hand-written file that has
        // only some fields, and skip readme.txt, which lacks the .rnote ending.
        Global.dh.insertCatalog("ghost", "No file", 0, 0, 2020, "", "", "", "", "", "", 0, "", "");
        FileWriter out = new FileWriter(new File(Global.HOME_FOLDER, "hand.rnote"));
        out.write("{\"noteId\":\"hand\",\"heading\":\"By hand\",\"noteDate\":{\"year\":2001},\"tags\":[\"x\"]}");
        out.close();
        new FileWriter(new File(Global.HOME_FOLDER, "readme.txt")).close();
        Utils.syncFilesAndDB(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("n1", "n2", "hand", "n3"), ids());
        // Position 2 is the hand-written note, whose heading comes from its JSON.
        assertEquals("By hand", ResearchNote.getList().get(2).getHeading());
    }
}

package in.co.belrato.rnotes;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.co.belrato.bll.Ref;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Utils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Notes made as the editor makes them (file and catalogue row), and waiting on the app's
 * background tasks.
 */
public class TestNotes {

    public static ResearchNote save(String id, String heading, int year, String author, String... tags) {
        ResearchNote note = new ResearchNote();
        note.setNoteId(id);
        note.setHeading(heading);
        note.setContent("Content of " + heading);
        note.getNoteDate().setYear(year);
        Ref ref = new Ref();
        ref.setTitleOfWork("Title of " + heading);
        ref.setAuthorName(author);
        note.setReference(ref);
        note.setTags(new ArrayList<String>(Arrays.asList(tags)));
        assertTrue(Utils.saveToFile(note, RuntimeEnvironment.getApplication()) && Utils.updateCatalogue(note));
        return note;
    }

    /**
     * Three notes, listed as Alpha (2015), Beta (2012), Gamma (no year), all shown.
     */
    public static void threeNotes() {
        save("n1", "Alpha", 2015, "Ann", "history", "archive");
        save("n2", "Beta", 2012, "Bob", "trade");
        save("n3", "Gamma", 0, "Ann", "archive");
        Utils.filterClear();
    }

    /**
     * Runs the main looper until done holds, while background work goes on.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}

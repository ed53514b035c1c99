package in.co.belrato.rnotes;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.Ref;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Utils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
     * Gives the note a photo file under Global.PICTURE_FOLDER, as the camera leaves it, and saves it.
     */
    public static void addPhoto(ResearchNote note, String fileName) throws IOException {
        File photo = new File(Global.PICTURE_FOLDER, fileName);
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        note.addPhoto(fileName);
        assertTrue(Utils.saveToFile(note, RuntimeEnvironment.getApplication()));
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

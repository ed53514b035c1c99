/*
 * Follows the settings item of the notes list's menu into DemoActivity, then presses that screen's
 * export button, unzip button and settings item. Results are checked through files on disk and log
 * lines under the tag MyRNote.
 */
package in.co.belrato.rnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import in.co.belrato.bll.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    /**
     * Uses a prefix match, since each message continues with text specific to the file or note.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyRNote"))
            if (item.msg.startsWith(start))
                return true;
        return false;
    }

    @Test
    public void settingsScreenExportsUnzipsAndLogsTheFirstNote() throws Exception {
        TestNotes.threeNotes();
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), settings.getComponent().getClassName());
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, settings).setup().get();

        demo.findViewById(R.id.btn_notetohtml).performClick();
        // The export finishes off the main thread. peek does not consume the intent, so
        // getNextStartedActivity below still returns it.
        TestNotes.idleUntil(() -> shadowOf(demo).peekNextStartedActivity() != null);
        File docx = new File(Global.PUBLIC_DOC_FOLDER, "MyResearchNotes.docx");
        assertEquals(docx.getPath(), shadowOf(demo).getNextStartedActivity().getData().getPath());
        // ZipFile throws if the docx is not a valid zip archive, which a docx has to be.
        new ZipFile(docx).close();

        demo.findViewById(R.id.btn_unzip).performClick();
        assertTrue(new File(Global.HOME_FOLDER, "sample_data.zip").exists());
        assertTrue(logged("File : sample_1001.rnote"));

        // On this screen the settings item logs converted HTML beginning with <html>.
        shadowOf(demo).clickMenuItem(R.id.action_settings);
        assertTrue(logged("Converted html: \n<html>"));
    }
}

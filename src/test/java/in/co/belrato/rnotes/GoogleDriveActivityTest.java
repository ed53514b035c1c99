/*
 * Tests GoogleDriveActivity's export and import of notes, with the Drive API pointed at a
 * temporary folder through the drive.folder system property. The folder is then inspected
 * directly. Each Drive item there has a sibling .properties file holding its title, description
 * and mimeType. The exported notes sit as HTML files in one subfolder titled My Research Notes,
 * with the note id as description. Tests reach the screen either from the notes list's
 * Export/Import choice or with a built intent, wait for its button to appear before pressing it,
 * and wait for each progress dialog to close before checking results.
 */
package in.co.belrato.rnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File drive;

    /**
     * Each test gets a new, empty folder. The property is cleared in tearDown so no later test
     * sees it.
     */
    @Before
    public void setUp() throws Exception {
        drive = tmp.newFolder("drive");
        System.setProperty("drive.folder", drive.getPath());
        TestNotes.threeNotes();
    }

    @After
    public void tearDown() {
        System.clearProperty("drive.folder");
    }

    @Test
    public void exportWritesOneHtmlFilePerNoteAndUpdatesThemInPlace() throws Exception {
        // Row 0 of the export choice leads to this screen with option "export".
        Intent intent = choose(R.id.action_export, 0);
        assertEquals(GoogleDriveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("export", intent.getStringExtra("option"));
        GoogleDriveActivity activity = open(intent, R.id.btn_export);

        // Export writes one HTML file per note, with the heading and content each in a classed
        // span.
        run(activity, R.id.btn_export);
        Map<String, String> files = driveFiles();
        assertEquals(new HashSet<>(Arrays.asList("n1", "n2", "n3")), files.keySet());
        assertTrue(files.get("n1").contains("<span class=\"heading\">Alpha</span>"));
        assertTrue(files.get("n1").contains("<span class=\"content\">Content of Alpha</span>"));

        // After n2 changes, the second export still leaves three files with n2's content updated,
        // so files are rewritten, not added.
        TestNotes.save("n2", "Beta revised", 2012, "Bob", "trade");
        run(activity, R.id.btn_export);
        files = driveFiles();
        assertEquals(3, files.size());
        assertTrue(files.get("n2").contains("<span class=\"content\">Content of Beta revised</span>"));
    }

    @Test
    public void exportTellsWhenANoteOrTheFolderListingFails() throws Exception {
        GoogleDriveActivity activity = open(intent("export"), R.id.btn_export);
        run(activity, R.id.btn_export);
        // A clean export shows no toast, so any later toast comes from the failures.
        assertNull(ShadowToast.getTextOfLatestToast());
        for (File f : myFolder().listFiles(f -> !f.getName().endsWith(".properties")))
            if (meta(f).getProperty("description").equals("n2"))
                assertTrue(f.delete() && f.mkdir()); // the Drive file can no longer be written
        run(activity, R.id.btn_export);
        assertEquals("Export to Google Drive failed", ShadowToast.getTextOfLatestToast());

        // The toast is cleared so the next check cannot pass on the earlier one.
        ShadowToast.reset();
        File folder = myFolder();
        for (File f : folder.listFiles())
            assertTrue(f.delete());
        assertTrue(folder.delete()); // listing the folder now fails
        run(activity, R.id.btn_export);
        assertEquals("Export to Google Drive failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenDisconnectsAndComingBackReconnects() throws Exception {
        ActivityController<GoogleDriveActivity> screen =
                Robolectric.buildActivity(GoogleDriveActivity.class, intent("export")).setup();
        // The client is a private field, so it is read by reflection.
        GoogleApiClient client = ReflectionHelpers.getField(screen.get(), "mGoogleApiClient");
        TestNotes.idleUntil(client::isConnected);
        // Stopping the screen disconnects the client, and restarting it connects it again.
        screen.pause().stop();
        assertFalse(client.isConnected());
        screen.restart().resume();
        TestNotes.idleUntil(client::isConnected);
    }

    @Test
    public void importBringsBackANoteMissingOnTheDevice() throws Exception {
        // Exports first so Drive holds n2, then removes n2 from the catalogue and the device and
        // rebuilds the lists.
        run(open(intent("export"), R.id.btn_export), R.id.btn_export);
        Global.dh.deleteCatalog("n2");
        assertTrue(new File(Global.HOME_FOLDER, "n2.rnote").delete());
        Utils.filterClear();

        // Row 1 of the import choice opens the screen with option "import".
        Intent intent = choose(R.id.action_import, 1);
        assertEquals("import", intent.getStringExtra("option"));
        GoogleDriveActivity activity = open(intent, R.id.btn_import);
        run(activity, R.id.btn_import);

        assertTrue(new File(Global.HOME_FOLDER, "n2.rnote").exists());
        // The note is back in the master list alongside the other two.
        assertEquals(3, Global.MasterResearchNotes.size());
        ResearchNote back = null;
        for (ResearchNote note : Global.MasterResearchNotes)
            if (note.getNoteId().equals("n2"))
                back = note;
        assertNotNull(back);
        // Reads the recreated file so the checks cover what import wrote, including the reference.
        back.readFromFile(activity);
        assertEquals("Beta", back.getHeading());
        assertEquals("Content of Beta", back.getContent());
        assertEquals("Bob", back.getReference().getAuthorName());
        assertEquals("Title of Beta", back.getReference().getTitleOfWork());
    }

    @Test
    public void retrieveTaskReadsAFileAndGivesNullForAMissingOne() throws Exception {
        GoogleDriveActivity activity = open(intent("export"), R.id.btn_export);
        run(activity, R.id.btn_export);
        // The only folder under root is My Research Notes, and its first child is an exported
        // note.
        DriveId folder = Drive.DriveApi.getRootFolder(null).listChildren(null).await()
                .getMetadataBuffer().iterator().next().getDriveId();
        Metadata file = Drive.DriveApi.getFolder(null, folder).listChildren(null).await()
                .getMetadataBuffer().iterator().next();

        String text = driveFiles().get(file.getDescription());
        // The task returns the file text with its line breaks removed.
        assertEquals(text.replace("\n", ""), read(activity, file.getDriveId()));
        for (File f : myFolder().listFiles())
            assertTrue(f.delete());
        // Once the file is gone, the task returns null rather than throwing.
        assertNull(read(activity, file.getDriveId()));
    }

    @Test
    public void unusableDriveShowsTheErrorDialog() throws Exception {
        // A plain file where a folder is expected makes the connection fail.
        System.setProperty("drive.folder", tmp.newFile("not-a-folder").getPath());
        GoogleDriveActivity activity = Robolectric.buildActivity(GoogleDriveActivity.class, intent("export")).setup().get();
        TestNotes.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection Failed, try later",
                ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        // The export button stays hidden when the connection fails.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_export).getVisibility());
    }

    /**
     * Opens the screen directly, skipping the list and its choice dialog.
     */
    private static Intent intent(String option) {
        return new Intent(RuntimeEnvironment.getApplication(), GoogleDriveActivity.class).putExtra("option", option);
    }

    /** Picks item index of the Export or Import choice dialog from the notes list's menu. */
    private static Intent choose(int menuItem, int index) throws InterruptedException {
        // The list shows a loading dialog when it starts, and the menu is used only after that
        // dialog closes. The dialog is held in a local because the wait reads it from a lambda.
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestNotes.idleUntil(() -> !loading.isShowing());
        shadowOf(list).clickMenuItem(menuItem);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().setItemChecked(index, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestNotes.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Waits until the button is shown, which in these tests marks a usable connection; the button
     * stays hidden after a failed one.
     */
    private static GoogleDriveActivity open(Intent intent, int button) throws InterruptedException {
        GoogleDriveActivity activity = Robolectric.buildActivity(GoogleDriveActivity.class, intent).setup().get();
        View view = activity.findViewById(button);
        TestNotes.idleUntil(() -> view.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Clicks Export or Import and waits until its progress dialog is gone. */
    private static void run(Activity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        // The latest dialog right after the click is this action's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestNotes.idleUntil(() -> !progress.isShowing());
    }

    private static String read(GoogleDriveActivity activity, DriveId id) throws Exception {
        // The task is an inner class, so it is built on the activity. The timeout makes a hung
        // read fail instead of blocking.
        return activity.new RetrieveDriveFileContentsAsyncTask(activity).execute(id).get(10, TimeUnit.SECONDS);
    }

    private File myFolder() throws Exception {
        // Exactly one folder is expected at the top of the Drive.
        File[] folders = drive.listFiles(File::isDirectory);
        assertEquals(1, folders.length);
        assertEquals("My Research Notes", meta(folders[0]).getProperty("title"));
        return folders[0];
    }

    /** The exported files' contents by description (note id); each is text/html, none repeated. */
    private Map<String, String> driveFiles() throws Exception {
        Map<String, String> files = new HashMap<>();
        for (File f : myFolder().listFiles(f -> !f.getName().endsWith(".properties"))) {
            Properties meta = meta(f);
            assertEquals("text/html", meta.getProperty("mimeType"));
            // put returns the earlier value for a repeated description, so assertNull fails on any
            // duplicate.
            assertNull(files.put(meta.getProperty("description"), new String(Files.readAllBytes(f.toPath()), "UTF-8")));
        }
        return files;
    }

    private static Properties meta(File item) throws Exception {
        Properties meta = new Properties();
        // The metadata sits beside each item, at the item's path plus .properties.
        try (InputStream in = new FileInputStream(item.getPath() + ".properties")) {
            meta.load(in);
        }
        return meta;
    }
}

/*
 * Drives EditNoteActivity under Robolectric through new and edit modes (chosen by the "mode"
 * extra), the save item with its validation toasts, and the tag and "what next" dialogs that
 * follow a save. It also covers the tag picker, camera photos, and leaving by cancel or back.
 * Every test starts from TestNotes.threeNotes, so a new note lands at index 3 of
 * Global.ResearchNotes. Clicks on dialog buttons are followed by idling the main looper, and saved
 * results are read back from the note file rather than from objects in memory.
 */
package in.co.belrato.rnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.ResearchNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditNoteActivityTest {
    private EditNoteActivity activity;

    @Before
    public void start() {
        TestNotes.threeNotes();
    }

    /**
     * Without a mode the screen starts a new note, while "edit" loads the note at
     * Global.CurrentNoteIndex. setup() runs the lifecycle through resume so the views exist.
     */
    private void open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNoteActivity.class);
        if (mode != null)
            intent.putExtra("mode", mode);
        activity = Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void write(String heading, String content, String author) {
        field(R.id.et_heading).setText(heading);
        field(R.id.et_content).setText(content);
        field(R.id.et_ref_author_name).setText(author);
    }

    /**
     * Returns the dialog the save opened. In these tests that is the tag dialog when the note has
     * no tags yet, and the what-next dialog when it has. A failed check shows only a toast, and
     * the returned value is then not used.
     */
    private AlertDialog save() {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling runs the work posted by the click before the test reads any state.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Marks one row of the single-choice list, then confirms. The rows as used below are 0 done, 1
     * new from the same source, 2 new, and 3 edit.
     */
    private void choose(AlertDialog whatNext, int option) {
        whatNext.getListView().setItemChecked(option, true);
        press(whatNext, AlertDialog.BUTTON_POSITIVE);
    }

    private void typeTag(AlertDialog tags, String tag) {
        ((EditText) tags.findViewById(R.id.et_tag_new)).setText(tag);
        press(tags, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * There is one child per tag shown on the note.
     */
    private int chips() {
        return ((FlowLayout) activity.findViewById(R.id.fl_tags)).getChildCount();
    }

    /**
     * Builds a fresh note filled from its file, so the checks see what was written, not what the
     * form holds.
     */
    private static ResearchNote saved(String noteId) {
        ResearchNote note = new ResearchNote();
        note.setNoteId(noteId);
        note.readFromFile(RuntimeEnvironment.getApplication());
        return note;
    }

    @Test
    public void newNoteNeedsHeadingAndContentAndATagThenIsSaved() {
        open(null);
        // The checks run in order: an empty heading is reported first, and missing content only
        // once a heading is there.
        save();
        assertEquals("Heading is mandatory", ShadowToast.getTextOfLatestToast());
        write("Delta", "", "Zed");
        save();
        assertEquals("Content is mandatory", ShadowToast.getTextOfLatestToast());
        write("Delta", "Line one\nLine two", "Zed");
        field(R.id.et_year).setText("2020");
        typeTag(save(), "fresh");

        // The new note is appended after the three seeded ones.
        ResearchNote note = saved(Global.ResearchNotes.get(3).getNoteId());
        assertEquals("Delta", note.getHeading());
        assertEquals("Line one\nLine two", note.getContent());
        assertEquals(2020, note.getNoteDate().getYear());
        assertEquals(Arrays.asList("fresh"), note.getTags());
        // There must be exactly one catalogue row for the new id.
        assertEquals(1, Global.dh.getCatalog(note.getNoteId()).getCount());
        assertEquals(3, Global.CurrentNoteIndex);
        // Saving also adds the note's year, author and tag to the filter value lists.
        assertTrue(Global.Years.contains(2020) && Global.Authors.contains("Zed") && Global.CategoryTags.contains("fresh"));

        choose(ShadowAlertDialog.getLatestAlertDialog(), 0); // done
        assertEquals(NoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whatNextChoicesStartTheNextNoteOrEditTheSavedOne() {
        open(null);
        write("Delta", "First", "Zed");
        typeTag(save(), "fresh");
        // Starting the next note from the same source clears the heading but keeps the reference
        // author.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 1); // new from same source
        assertEquals("", field(R.id.et_heading).getText().toString());
        assertEquals("Zed", field(R.id.et_ref_author_name).getText().toString());

        write("Epsilon", "Second", "Zed");
        // Epsilon has the tag carried over from Delta, so save goes straight to the what-next
        // dialog. Choosing edit keeps the form open on Epsilon.
        choose(save(), 3); // edit
        field(R.id.et_content).setText("Changed");
        choose(save(), 2); // new
        // The count is the three seeded notes plus Delta and Epsilon, so the second save of
        // Epsilon replaced it instead of adding a sixth note.
        assertEquals(5, Global.ResearchNotes.size());
        ResearchNote epsilon = saved(Global.ResearchNotes.get(4).getNoteId());
        assertEquals("Changed", epsilon.getContent());
        assertEquals(Arrays.asList("fresh"), epsilon.getTags());
        // Unlike option 1, a plain new note also clears the reference.
        assertEquals("", field(R.id.et_ref_author_name).getText().toString());
    }

    @Test
    public void editFillsTheFormFromTheFileAndSaveOverwritesTheSameNote() {
        // Index 1 of the seeded list is Beta, stored as n2.
        Global.CurrentNoteIndex = 1;
        open("edit");
        assertEquals("Beta", field(R.id.et_heading).getText().toString());
        assertEquals("2012", field(R.id.et_year).getText().toString());
        assertEquals("Bob", field(R.id.et_ref_author_name).getText().toString());
        assertEquals(1, chips());

        field(R.id.et_content).setText("Revised");
        // The note already has a tag, so no dialog is needed and the save writes the file at once.
        save();
        ResearchNote beta = saved("n2");
        assertEquals("Revised", beta.getContent());
        assertEquals(Arrays.asList("trade"), beta.getTags());
        assertEquals(1, Global.dh.getCatalog("n2").getCount());
        // Overwriting keeps the list at three notes.
        assertEquals(3, ResearchNote.getList().size());
    }

    @Test
    public void tagDialogAddsTickedAndTypedTags() {
        open(null);
        activity.findViewById(R.id.btn_edit_tag).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.lv_tags);
        // There is one row per known tag.
        assertEquals(3, rows.getAdapter().getCount());
        ((CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.chk_selection)).setChecked(true);
        // Typing a tag that is already known adds a chip but no new entry to CategoryTags.
        typeTag(dialog, "archive"); // a known tag, typed
        assertEquals(2, chips());
        assertEquals(3, Global.CategoryTags.size());

        // This menu item opens the same tag dialog as the button.
        shadowOf(activity).clickMenuItem(R.id.action_tag);
        typeTag(ShadowAlertDialog.getLatestAlertDialog(), "fresh");
        assertEquals(3, chips());
        // An unknown typed tag is appended to the value list with its flag set to 1.
        assertEquals("fresh", Global.CategoryTags.get(3));
        assertEquals(1, (int) Global.SelectedTags.get(3));

        activity.findViewById(R.id.btn_edit_tag).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        rows = (ListView) dialog.findViewById(R.id.lv_tags);
        ((CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.chk_selection)).setChecked(false);
        // Unticking the row and confirming with an empty field removes that chip and adds nothing.
        press(dialog, AlertDialog.BUTTON_POSITIVE); // nothing typed
        assertEquals(2, chips());
    }

    @Test
    public void cameraPhotoJoinsTheGridIsSavedAndCanBeViewedOrDeleted() throws Exception {
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so the capture intent resolves.
        // MediaProvider below is installed under MediaStore.AUTHORITY before the activity starts.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        open(null);
        shadowOf(activity).clickMenuItem(R.id.action_camera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The activity names the output file up front as EXTRA_OUTPUT, inside PICTURE_FOLDER.
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(Global.PICTURE_FOLDER, photo.getParent());
        FileOutputStream out = new FileOutputStream(photo); // the camera app's part
        out.write(new byte[]{1, 2, 3});
        out.close();
        // Returning RESULT_OK for the same request makes the photo join the grid.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        GridView grid = (GridView) activity.findViewById(R.id.grd_photos);
        assertEquals(1, grid.getAdapter().getCount());

        write("Delta", "With a photo", "Zed");
        // Negative in the tag dialog skips tagging, and the note is still saved.
        press(save(), AlertDialog.BUTTON_NEGATIVE); // no tag: saved all the same
        // Only the file name is stored, not the full path.
        assertEquals(Arrays.asList(photo.getName()), saved(Global.ResearchNotes.get(3).getNoteId()).getPhotos());

        grid.performItemClick(null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // View Original
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(photo.getPath(), view.getData().getPath());

        grid.performItemClick(null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL); // Delete
        assertEquals(0, grid.getAdapter().getCount());
    }

    /**
     * The system's media store, as much of it as a camera intent with a file:// output asks for:
     * the scan of that file gives back the file's own Uri.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cancelReturnsToTheNoteAndBackDropsTheChanges() {
        open(null);
        // Cancel opens NoteActivity; a later back press shows the toast and finishes the screen.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertEquals(NoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals("Changes cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

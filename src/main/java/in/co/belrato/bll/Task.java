/*
 * Collects the app's UI actions as static helpers that activities call. doMenuTask maps an
 * options-menu item id to an activity launch, a dialog or a share intent, and the dialog builders
 * drive export, import, post-save choices and the tag, author and year filters. The filter code
 * shares state with Global: SelectedTags, SelectedAuthors and SelectedYears hold a 1 or 0 flag at
 * the same index as the matching entry in CategoryTags, Authors and Years, and Utils.filterList is
 * called after the flags are written to rebuild the visible list. Dialog results reach the caller
 * only through CallbackInterface.onCompleted after a button press, so follow-up work belongs there
 * rather than after the show call returns. photoPreview, openURL and openFile hand a file or link
 * to other apps through ACTION_VIEW intents.
 */
package in.co.belrato.bll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import in.co.belrato.rnotes.AboutActivity;
import in.co.belrato.rnotes.DemoActivity;
import in.co.belrato.rnotes.EditNoteActivity;
import in.co.belrato.rnotes.GoogleDriveActivity;
import in.co.belrato.rnotes.NoteListActivity;
import in.co.belrato.rnotes.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Has no fields; every method is static and works only through the Activity or Context passed in
 * plus the shared lists in Global.
 */
public class Task {

    /**
     * photoPreview given the file name
     */
    public static void photoPreview(Activity activity, String fName) {
        Log.i(Global.TAG, "photoPreview fileName " + fName);
        // A value with no slash is treated as a bare file name in the picture folder, so
        // "img1.jpg" becomes PICTURE_FOLDER + "/img1.jpg"; any value containing a slash is used
        // unchanged as a full path.
        String fPath = fName;
        if (!fPath.contains("/")) {
            fPath = Global.PICTURE_FOLDER + "/" + fName;
        }
        File f = new File(fPath);
        // Only an existing file is handed to a viewer; otherwise the user sees a short toast and
        // no activity starts.
        if (f.exists()) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // The wildcard image type lets any installed image viewer offer to open the file.
            intent.setDataAndType(Uri.parse("file://" + fPath), "image/*");
            activity.startActivity(intent);
        } else {
            Log.i(Global.TAG, "Path not found " + fPath);
            Toast.makeText(activity, "Path not found", Toast.LENGTH_SHORT).show();
        }
    } // end of photoPreview

    /**
     * Menu options actions have been collated here
     */
    public static boolean doMenuTask(int itemId, final Activity activity) {
        // Stays false only for ids not listed in the switch, telling the caller the item was not
        // handled here; every listed case sets it to true, even when its work fails or does
        // nothing.
        boolean ret = false;
        // The application context is used to build the explicit intents, while startActivity and
        // the transition still go through the activity itself.
        Context context = activity.getApplicationContext();

        switch (itemId) {
            case R.id.action_search: {
                Intent intent = new Intent(context, NoteListActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target
                // activity in the task and finishes the screens above it, instead of stacking a
                // new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                // Search and settings pass the two animations in the reverse order from edit, new
                // and about, so they play the opposite transition.
                activity.overridePendingTransition(R.animator.activity_out, R.animator.activity_in);
                Log.i(Global.TAG, "Search Selected");
                ret = true;
                break;
            }

            case R.id.action_edit: {
                Intent intent = new Intent(context, EditNoteActivity.class);
                // The "mode" extra is what separates editing the current note from the new-note
                // case below, which starts the same activity without it.
                intent.putExtra("mode", "edit");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.activity_in, R.animator.activity_out);
                Log.i(Global.TAG, "Edit Clicked");
                ret = true;
                break;
            }

            case R.id.action_new: {
                Intent intent = new Intent(context, EditNoteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.activity_in, R.animator.activity_out);
                Log.i(Global.TAG, "New Clicked");
                ret = true;
                break;
            }

            case R.id.action_export: {
                Log.i(Global.TAG, "Export Selected");
                showChoiceToExport(activity);
                ret = true;
                break;
            }

            case R.id.action_import: {
                Log.i(Global.TAG, "Import Selected");
                showChoiceToImport(activity);
                ret = true;
                break;
            }

            // The filter item is consumed here without any action; returning true stops it from
            // being treated as unhandled.
            case R.id.action_filter: {
                ret = true;
                break;
            }

            case R.id.action_share: {
                try {
                    ResearchNote research = new ResearchNote();
                    // Loads a fresh copy of the note at Global.CurrentNoteIndex from storage
                    // rather than using the list entry, so the shared text matches the saved file.
                    // An invalid index or a read failure lands in the outer catch.
                    research.setNoteId(Global.ResearchNotes.get(Global.CurrentNoteIndex).getNoteId());
                    research.readFromFile(activity.getApplicationContext());
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    // The body is the heading, then a date line only when the date text is
                    // non-empty, the content, the reference, and a folios line only when the note
                    // has at least one folio.
                    String txt = research.getHeading() + "\n";
                    if (!research.getNoteDate().toString().isEmpty())
                        txt += "Date: " + research.getNoteDate().toString() + "\n\n";
                    txt += research.getContent() + "\n\n";
                    txt += "Reference: " + research.getReference().toString() + "\n";
                    if (research.getFolios().size() != 0)
                        txt += "Folios: " + Utils.joinString(research.getFolios()) + "\n";

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Research Note:" + research.getHeading());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
                    if (research.getPhotos().size() > 0) {
                        try {
                            // Photo names get the same bare-name resolution as photoPreview. Each
                            // putExtra on EXTRA_STREAM replaces the previous value, so the intent
                            // ends up carrying the last listed photo that exists on disk.
                            for (String fPath : research.getPhotos()) {
                                if (!fPath.contains("/"))
                                    fPath = Global.PICTURE_FOLDER + "/" + fPath;
                                File f1 = new File(fPath);
                                if (f1.exists()) {
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f1));
                                }
                            }
                        } catch (Exception exx) {
                            // A failure while attaching is only logged; the share intent is still
                            // started with whatever was attached before the failure.
                            Log.e(Global.TAG, "Error while attaching file " + exx.getMessage());
                        }
                    }

                    activity.startActivity(emailIntent);
                } catch (Exception ex) {
                    // Any failure reading the note or starting the intent, including having no app
                    // that handles ACTION_SEND, is logged and shown as a long toast; the item
                    // still counts as handled.
                    Log.e(Global.TAG, "Error while calling email intent " + ex.getMessage());
                    Toast.makeText(activity.getApplicationContext(), "Exception while sending email " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                ret = true;
                break;
            } // end of Share

            case R.id.action_about: {
                Intent intent = new Intent(context, AboutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.activity_in, R.animator.activity_out);
                Log.i(Global.TAG, "Edit Clicked");
                ret = true;
                break;
            }

            case R.id.action_settings: {
                Log.i(Global.TAG, "Settings Selected");
                Intent intent = new Intent(context, DemoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.activity_out, R.animator.activity_in);
                ret = true;
                break;
            }

            case R.id.action_quit: {
                Log.i(Global.TAG, "Quit Selected");
                // Sends the user to the home screen instead of finishing the activity, so the
                // app's task stays in the background. NEW_TASK is set because the home activity
                // runs in its own task.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(startMain);
                ret = true;
                break;
            }
        }

        return ret;
    } // end of doMenuTask

    /**
     * Sets category filter and calls filterList()
     */
    public static void doCategoryFilter(String category) {
        Log.v(Global.TAG,"doCategoryFilter SelectedTags: " + Global.SelectedTags.size() + " CategoryTags: " + Global.CategoryTags);

        // Marks only the tag whose name equals the category exactly, case included, and clears
        // every other flag; with no match all flags end up 0. Example: tags [history, law] and
        // category "law" give SelectedTags [0, 1]. Relies on SelectedTags and CategoryTags having
        // the same length.
        for (int i = 0; i < Global.SelectedTags.size(); i++) {
            if (category.equals(Global.CategoryTags.get(i))) {
                Global.SelectedTags.set(i, 1);
            } else {
                Global.SelectedTags.set(i, 0);
            }
        }
        // The flags must be written before this call, since filterList reads them to rebuild the
        // shown list.
        Utils.filterList();
    }

    /**
     * Sets author filter and calls filterList()
     */
    public static void doAuthorFilter(String authorName) {
        Log.v(Global.TAG, "doCategoryFilter SelectedAuthors: " + Global.SelectedAuthors.size() + " Authors: " + Global.Authors);

        // Same single-selection rule as the category filter, but the author match ignores case, so
        // a name typed with different capitals still selects the stored entry.
        for (int i = 0; i < Global.SelectedAuthors.size(); i++) {
            if (authorName.equalsIgnoreCase(Global.Authors.get(i))) {
                Global.SelectedAuthors.set(i, 1);
            } else {
                Global.SelectedAuthors.set(i, 0);
            }
        }
        Utils.filterList();
    }

    /**
     * Sets year filter and calls filterList()
     */
    public static void doYearFilter(int year) {
        // Iterates over Years but writes SelectedYears, so both lists must be the same length. The
        // Integer from Years is unboxed for the comparison, so a year of 0 selects the entry shown
        // as "Not mentioned" in the year dialog.
        for (int i = 0; i < Global.Years.size(); i++) {
            if (year == Global.Years.get(i)) {
                Global.SelectedYears.set(i, 1);
            } else {
                Global.SelectedYears.set(i, 0);
            }
        }
        Utils.filterList();
    }

    /**
     * Displays a dialog with category filter
     */
    public static void showCategoryFilterDialog(Activity activity, final CallbackInterface callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Select tags");
        builder.setCancelable(true);

        // options and selections are sized from different lists, so CategoryTags and SelectedTags
        // must be the same length for dialog row i to map to flag i.
        String[] options = new String[Global.CategoryTags.size()];
        // selections is a working copy: toggles land here and reach Global.SelectedTags only when
        // Set Filter is pressed. Cancelling with back or an outside tap runs neither button,
        // leaving the filter unchanged and the callback uncalled.
        final boolean[] selections = new boolean[Global.SelectedTags.size()];

        for(int i=0; i<Global.SelectedTags.size(); i++) {
            selections[i] = (Global.SelectedTags.get(i) == 1);
        }
        Global.CategoryTags.toArray(options);

        DialogInterface.OnMultiChoiceClickListener multiChoiceDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indx, boolean checked) {
                selections[indx] = checked;
            }
        };

        // The builder ticks each row according to selections, so the dialog opens showing the
        // current filter state.
        builder.setMultiChoiceItems(options, selections, multiChoiceDialogListener);

        builder.setNegativeButton("Clear Filter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clear Filter ignores any ticks made in the dialog and leaves the reset of the
                // tag filter to Utils.filterClearTags.
                Utils.filterClearTags();
                Log.i(Global.TAG, "showCategoryFilterDialog: Cleared");
                // The 0 passed to onCompleted carries no choice; it only signals that one of the
                // two buttons was pressed.
                callback.onCompleted(0);
            }
        });

        builder.setPositiveButton("Set Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies the working ticks back as 1 or 0 flags before filterList reads them.
                for (int i = 0; i < Global.SelectedTags.size(); i++) {
                    Global.SelectedTags.set(i, (selections[i]) ? 1 : 0);
                }
                Utils.filterList();
                Log.i(Global.TAG, "showCategoryFilterDialog: Done");
                callback.onCompleted(0);
            }
        });

        builder.show();
    } // end of showCategoryFilterDialog

    /**
     * Displays a dialog with author filter
     */
    public static void showAuthorFilterDialog(Activity activity, final CallbackInterface callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Select Authors");
        builder.setCancelable(true);

        // Same structure as the tag dialog: Authors gives the labels, SelectedAuthors the initial
        // ticks, and the two lists must be the same length.
        String[] options = new String[Global.Authors.size()];
        final boolean[] selections = new boolean[Global.SelectedAuthors.size()];

        for(int i=0; i< Global.SelectedAuthors.size(); i++) {
            selections[i] = (Global.SelectedAuthors.get(i) == 1);
        }

        Global.Authors.toArray(options);

        DialogInterface.OnMultiChoiceClickListener multiChoiceDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indx, boolean checked) {
                selections[indx] = checked;
            }
        };

        builder.setMultiChoiceItems(options, selections, multiChoiceDialogListener);

        builder.setNegativeButton("Clear Filter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clear Filter discards the dialog's ticks and resets through
                // Utils.filterClearAuthor.
                Utils.filterClearAuthor();
                Log.i(Global.TAG, "showAuthorFilterDialog: Cleared");
                callback.onCompleted(0);
            }
        });

        builder.setPositiveButton("Set Filter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < Global.SelectedAuthors.size(); i++) {
                    Global.SelectedAuthors.set(i, (selections[i]) ? 1 : 0);
                }
                Utils.filterList();
                Log.i(Global.TAG, "showAuthorFilterDialog: Done");
                callback.onCompleted(0);
            }
        });

        builder.show();
    } // end of showAuthorFilterDialog

    /**
     * Displays a dialog with year filter
     */
    public static void showYearFilterDialog(Activity activity, final CallbackInterface callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Select Years");
        builder.setCancelable(true);

        // Years holds integers, so the labels are built in the loop below rather than copied with
        // toArray.
        String[] options = new String[Global.Years.size()];
        final boolean[] selections = new boolean[Global.SelectedYears.size()];

        for(int i=0; i< Global.SelectedYears.size(); i++) {
            selections[i] = (Global.SelectedYears.get(i) == 1);
        }

        // A year of 0 is shown as "Not mentioned" and any other year as its decimal text, so Years
        // [0, 2015] gives the labels ["Not mentioned", "2015"].
        for(int i=0; i<Global.Years.size(); i++) {
            if(Global.Years.get(i) == 0) {
                 options[i] = "Not mentioned";
            } else {
                options[i] = Global.Years.get(i) + "";
            }
        }

        DialogInterface.OnMultiChoiceClickListener multiChoiceDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indx, boolean checked) {
                selections[indx] = checked;
            }
        };

        builder.setMultiChoiceItems(options, selections, multiChoiceDialogListener);

        builder.setNegativeButton("Clear Filter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Year-specific reset; the ticks gathered in selections are dropped.
                Utils.filterClearYear();
                Log.i(Global.TAG, "showYearFilterDialog: Cleared");
                callback.onCompleted(0);
            }
        });

        builder.setPositiveButton("Set Filter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes the ticks back as flags as in the other filter dialogs, then rebuilds the
                // list.
                for (int i = 0; i < Global.SelectedYears.size(); i++) {
                    Global.SelectedYears.set(i, (selections[i]) ? 1 : 0);
                }
                Utils.filterList();
                Log.i(Global.TAG, "showYearFilterDialog: Done");
                callback.onCompleted(0);
            }
        });

        builder.show();
    } // end of showYearFilterDialog

    /**
     * Displays an options dialog after saving a Research Note
     */
    public static void showChoiceToContinue(Activity activity, final CallbackInterface callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Note Saved! What next?");
        builder.setCancelable(true);

        // The callback receives the index into this array, so callers depend on this order: 0
        // done, 1 new note from the same source, 2 new note, 3 edit.
        final CharSequence[] options = {"No more, I'm done!","Add new from same source","Add new","Edit"};

        // Item 0 starts checked, so getCheckedItemPosition below has a valid index even when OK is
        // pressed without touching the list. The empty listener lets the radio choice change; the
        // choice is only read on OK.
        builder.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int indx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                Log.i(Global.TAG, "showChoiceToContinue: Done " + indx + " " + String.valueOf(options[indx]));
                // Cancelling the dialog skips this handler, so the caller gets no result at all in
                // that case.
                callback.onCompleted(indx);
            }
        });

        builder.show();
    } // end of showChoiceToContinue

    /**
     * Displays an options dialog before exporting Research Note
     */
    public static void showChoiceToExport(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Export");
        builder.setCancelable(true);

        // Index 0 opens the Drive activity with option "export"; index 1 builds a Word document
        // locally.
        final CharSequence[] options = {"Google Drive","Export to MS-Word"};

        builder.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int indx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                Intent intent;

                Log.i(Global.TAG, "showChoiceToExport: Done " + indx + " " + String.valueOf(options[indx]));
                // Only 0 and 1 are reachable with two options and a preselected item. The default
                // branch would run the SD-card import background task.
                switch(indx) {
                    case 0:
                        intent = new Intent(activity.getApplicationContext(), GoogleDriveActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("option", "export");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.animator.activity_out, R.animator.activity_in);
                        break;
                    case 1:
                        Date dtToday = new Date();
                        String format = "yyyy-MM-dd";
                        // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device
                        // locale, giving MyResearchNotes_ plus today's date plus .docx in
                        // PUBLIC_DOC_FOLDER; a second export on the same day uses the same name.
                        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                        String docFileName = Global.PUBLIC_DOC_FOLDER + "/MyResearchNotes_" + sdf.format(dtToday) + ".docx";
                        // Passes every note in Global.ResearchNotes to the zip task, which
                        // receives the target path as its execute argument.
                        new OpenDocument.ZipAsyncTask(activity, Global.ResearchNotes).execute(docFileName);
                        break;
                    default:
                        // The same option is used by the import dialog.
                        new BackgroundAsyncTask(activity.getApplicationContext(), activity, Constants.BACKGROUND_TASK_SYNC_SD_CARD, "Importing from SD card").execute("");
                        break;
                }
            }
        });

        builder.show();
    } // end of showChoiceToExport

    /**
     * Displays an options dialog before import of Research Notes
     */
    public static void showChoiceToImport(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Import");
        builder.setCancelable(true);

        // Index 0, the SD card entry, has no case of its own and is handled by the default branch;
        // index 1 opens the Drive activity with option "import".
        final CharSequence[] options = {"SD card/Internal Storage", "Google Drive"};

        builder.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int indx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                Intent intent;

                Log.i(Global.TAG, "showChoiceToImport: Done " + indx + " " + String.valueOf(options[indx]));
                switch(indx) {
                    case 1:
                        intent = new Intent(activity.getApplicationContext(), GoogleDriveActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("option", "import");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.animator.activity_out, R.animator.activity_in);
                        break;
                    case 2:
                        Date dtToday = new Date();
                        String format = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                        String docFileName = Global.PUBLIC_DOC_FOLDER + "/MyResearchNotes_" + sdf.format(dtToday) + ".docx";
                        new OpenDocument.ZipAsyncTask(activity, Global.ResearchNotes).execute(docFileName);
                        break;
                    default:
                        // Starts the SD-card sync background task with the progress message shown
                        // to the user; the empty string is its only execute argument.
                        new BackgroundAsyncTask(activity.getApplicationContext(), activity, Constants.BACKGROUND_TASK_SYNC_SD_CARD, "Importing from SD card").execute("");
                        break;
                }
            }
        });

        builder.show();
    } // end of showChoiceToImport

    /**
     * Generic function to display a webpage for a URL
     */
    public static void openURL(String url, Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The URL is parsed exactly as given, so it needs a scheme such as https for a browser to
        // accept it. startActivity throws ActivityNotFoundException when no app handles the
        // intent, and nothing here catches it.
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    } // end of openURL

    /**
     * Opens an attachment
     */
    public static void openFile(Context context, File file) throws IOException {
        // Create URI
        // The extension checks below use contains() on the whole path, not endsWith(), so a name
        // like "notes.docx.txt" matches the Word branch first, and ".mpe" also matches ".mpeg".
        // The first matching branch wins, so reordering the branches changes the chosen type.
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Check what kind of file you are trying to open, by comparing the path with extensions.
        // When the if condition is matched, the matching intent (mime) type is set,
        // so Android knows what application to use to open the file
        if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if(file.toString().contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if(file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if(file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if(file.toString().contains(".zip") || file.toString().contains(".rar")) {
            // ZIP or RAR file
            intent.setDataAndType(uri, "application/zip");
        } else if(file.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if(file.toString().contains(".wav") || file.toString().contains(".mp3")) {
            // WAV audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if(file.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if(file.toString().contains(".jpg") || file.toString().contains(".jpeg")) {
            // JPG file
            intent.setDataAndType(uri, "image/jpeg");
        } else if(file.toString().contains(".png")) {
            // PNG file
            intent.setDataAndType(uri, "image/png");
        } else if(file.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if(file.toString().contains(".3gp") || file.toString().contains(".mpg") ||
                file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            // Unknown type, let the user pick an application
            intent.setDataAndType(uri, "*/*");
        }

        // NEW_TASK is required because context may be an application context, and Android refuses
        // to start an activity from a non-activity context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app accepts the chosen type, this throws ActivityNotFoundException to
        // the caller.
        context.startActivity(intent);
    } // end of openFile

} // end of Task class

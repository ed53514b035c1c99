/*
 * Connects to Google Drive with the file scope and, once connected, finds or creates a root folder
 * titled "My Research Notes", then reveals the import or export button. Export runs in a
 * background task over Global.ResearchNotes. It converts each note to HTML and either overwrites
 * the folder file whose description equals the note id or creates a new file. Import lists the
 * folder and, for each untrashed file whose description matches no id in
 * Global.MasterResearchNotes, reads its text, converts it to a note and saves it locally. Both
 * tasks need mFolderDriveId, which only the connection callback sets, and they share the prgDialog
 * and no_of_files fields. Connection failures go to a resolution activity or a Play services error
 * dialog, and mResolvingError blocks a new attempt while one is pending.
 */
package in.co.belrato.rnotes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveActivity extends ActionBarActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private final String TAG = "MyRNote";
    /**
     * Compared with equals, so case-sensitively, against the titles of root children in
     * onConnected, and used as the title when the folder has to be created.
     */
    private final String MY_FOLDER = "My Research Notes";
    /**
     * onActivityResult only logs a success for this request code and takes no other action on it.
     */
    private static final int REQUEST_CODE_CREATOR = 2;
    /**
     * Given to both startResolutionForResult and the error dialog, so a finished resolution
     * returns to the reconnect branch of onActivityResult.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * True while a resolution activity or error dialog is pending, which makes onConnectionFailed
     * do nothing. It is saved in onSaveInstanceState and restored in onCreate, so a configuration
     * change during resolution does not launch a second one.
     */
    private boolean mResolvingError = false;
    /**
     * Set in onConnected from either the found folder or the newly created one. Both tasks build
     * their folder handle from it, and their buttons are made visible only once it is set.
     */
    private DriveId mFolderDriveId;
    private DriveFolder mFolder;
    /**
     * Read case-insensitively as "import" or "export" in onConnected. It is static, so when the
     * launching intent has no extras the value from an earlier launch stays in place.
     */
    public static String option;
    private Button btn_import, btn_export;
    private Context context;
    /**
     * Count of items handled by whichever task is running. It is reset to zero at the start of
     * each doInBackground and fed to the progress bar after each item.
     */
    private int no_of_files;
    private TextView tv_status;
    private static final String DIALOG_ERROR = "dialog_error";
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Shared by both tasks. Each task constructor replaces it with a fresh dialog, so it always
     * refers to the dialog of the most recently constructed task.
     */
    private ProgressDialog prgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_drive);

        context = this;
        Bundle extras = getIntent().getExtras();
        // The caller passes "option" to choose which button onConnected reveals once the folder is
        // found.
        if (extras != null) {
            option = extras.getString("option");
        }

        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_status.setText("Connecting to Google Drive ...");

        // Restores the resolving flag saved in onSaveInstanceState; on a fresh start it is false.
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        Log.d(TAG, "OnCreate");
        // The client is only built here. Connecting happens in onStart, and results arrive through
        // this activity's ConnectionCallbacks and OnConnectionFailedListener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        btn_import = (Button) findViewById(R.id.btn_import);
        btn_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new task, because an AsyncTask instance can execute only
                // once. The "" argument is not read by doInBackground.
                new ImportAsyncTask(context).execute("");
            }
        });

        btn_export = (Button) findViewById(R.id.btn_export);
        btn_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExportAsyncTask(context).execute("");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart connect");
        // Paired with disconnect in onStop, so the connection follows the visible lifetime. Each
        // reconnection calls onConnected again, which repeats the folder lookup.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode: " + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_CREATOR:
                // Called after a file is saved to Drive.
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "File successfully saved.");
                }
                break;
            case REQUEST_RESOLVE_ERROR:
                // Cleared before checking the result, so a later failure can start a new
                // resolution whether or not this one succeeded.
                mResolvingError = false;
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "onActivityResult isConnecting/isConnected");
                    // Reconnects only if the client is neither connecting nor connected, so a
                    // connect already in flight is not repeated.
                    if (!mGoogleApiClient.isConnecting() &&
                            !mGoogleApiClient.isConnected()) {
                        Log.d(TAG, "onActivityResult re-connect if not");
                        mGoogleApiClient.connect();
                    }
                }
                break;
        }
    }

    /**
     * Writes one note's HTML into the given contents, then creates a new file in the folder for
     * "NEW" or commits over the opened file for "EDIT". It returns true only when that create or
     * commit reports success; any other option returns false. The await calls block, so it must
     * run off the main thread, as both call sites in ExportAsyncTask do.
     */
    private boolean exportToDrive(String option, ResearchNote note, DriveApi.DriveContentsResult p_driveContents) {
        final String type = "text/html";

        boolean completionStatus = false;
        Log.i(TAG, note.getHeading() + ">> uploadToDrive doInBackground Started >>>>" + option);
        try {
            final DriveContents driveContents;
            String convertedText = Utils.convertToHTML(context, note);
            // An empty conversion counts as failure, and the contents are discarded so they are
            // not left open.
            if (convertedText.equals("")) {
                p_driveContents.getDriveContents().discard(mGoogleApiClient);
                return false;
            }

            try {

                driveContents = p_driveContents.getDriveContents();
                OutputStream outputStream = p_driveContents.getDriveContents().getOutputStream();

                try {
                    // The HTML is written as UTF-8 bytes; a write failure discards the contents
                    // and returns false before any Drive file is created or changed.
                    byte[] bytes = convertedText.getBytes("UTF-8");
                    outputStream.write(bytes);
                } catch (IOException e1) {
                    Log.i(TAG, note.getHeading() + ">> uploadToDrive Unable to write file contents.");
                    driveContents.discard(mGoogleApiClient);
                    return false;
                }

                // New files get the heading plus ".html" as title (heading "Lab 3" becomes "Lab
                // 3.html"), the text/html type, and the note id as description. That description
                // is the key both tasks later match against local note ids.
                if (option.equals("NEW")) {
                    // create a file in MyFolder
                    DriveFolder MyFolder = Drive.DriveApi.getFolder(mGoogleApiClient, mFolderDriveId);

                    final MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(note.getHeading() + ".html")
                            .setMimeType(type)
                            .setDescription(note.getNoteId())
                            .build();

                    DriveFolder.DriveFileResult driveFileResult = MyFolder
                            .createFile(mGoogleApiClient, changeSet, driveContents).await();
                    Log.d(TAG, note.getHeading() + ">> uploadToDriveCreating file in drive");
                    completionStatus = driveFileResult.getStatus().isSuccess();
                    if (!completionStatus) {
                        Log.i(TAG, note.getHeading() + ">>uploadToDrive  Error while trying to create the file");
                    }
                } else if (option.equals("EDIT")) {
                    // update existing file in google drive
                    com.google.android.gms.common.api.Status upStatus = driveContents.commit(mGoogleApiClient, null).await();
                    completionStatus = upStatus.getStatus().isSuccess();
                }
                Log.d(TAG, note.getHeading() + ">> uploadToDrive Completed");
                return completionStatus;
            } catch (Exception e) {
                Log.e(TAG, note.getHeading() + ">> uploadToDrive Exception while appending to the output stream", e);
                return false;
            }
        } catch (Exception ie) {
            ie.printStackTrace();
            Log.e(TAG, note.getHeading() + ">> uploadToDrive Error " + ie.getMessage());
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_google_drive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the root folder asynchronously and takes the first child titled MY_FOLDER, which sets
     * mFolderDriveId and reveals the button for the current option. If no child matches, it
     * creates the folder and, on success, reveals both buttons. If the listing fails, only an
     * error is logged and no button appears.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected: Connected to Google Play services!");
        // Retrieve My Folder in Google Drive and Get the Drive Id
        final DriveFolder rootFolder = Drive.DriveApi.getRootFolder(mGoogleApiClient);
        // The "DriveId:" prefix is removed only for this log line; the string is not used anywhere
        // else.
        String rootFolderDriveId = rootFolder.getDriveId().encodeToString().replace("DriveId:", "");
        Log.i(TAG, "rootFolderDriveId:- " + rootFolderDriveId);
        rootFolder.listChildren(mGoogleApiClient).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                        if (metadataBufferResult.getStatus().isSuccess()) {
                            Log.d(TAG, "listChildren in root " + metadataBufferResult.getMetadataBuffer().getCount());
                            boolean isFoundMyFolder = false;
                            for (Metadata m_data : metadataBufferResult.getMetadataBuffer()) {
                                if (m_data.getTitle().equals(MY_FOLDER)) {
                                    mFolderDriveId = m_data.getDriveId();
                                    isFoundMyFolder = true;

                                    tv_status.setText("Connected to Google Drive");

                                    if (option.equalsIgnoreCase("import")) {
                                        btn_import.setVisibility(View.VISIBLE);
                                        setTitle("Import from Google Drive");
                                    }
                                    if (option.equalsIgnoreCase("export")) {
                                        btn_export.setVisibility(View.VISIBLE);
                                        setTitle("Export to Google Drive");
                                    }


                                    Log.i(TAG, "=========Found My Folder  " + mFolderDriveId.encodeToString());
                                }
                                // Stops at the first match, so if several root folders share the
                                // title, the one listed first is used.
                                if (isFoundMyFolder) break;
                                Log.i(TAG, "getTitle:- " + m_data.getTitle());
                            }
                            // The buffer is released once scanning ends; nothing read from it is
                            // used after this point except the stored DriveId.
                            metadataBufferResult.getMetadataBuffer().release();
                            if (!isFoundMyFolder) {
                                MetadataChangeSet my_folder_data = new MetadataChangeSet.Builder()
                                        .setTitle(MY_FOLDER)
                                        .build();
                                // Created in the root folder with only a title; its DriveId
                                // becomes mFolderDriveId once the callback reports success.
                                rootFolder.createFolder(mGoogleApiClient, my_folder_data)
                                        .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                                            @Override
                                            public void onResult(DriveFolder.DriveFolderResult driveFolderResult) {
                                                if (!driveFolderResult.getStatus().isSuccess()) {
                                                    Log.e(TAG, "Error while trying to create the folder");
                                                } else {
                                                    mFolderDriveId = driveFolderResult.getDriveFolder().getDriveId();
                                                    Log.d(TAG, "=========Created My folder:- " + mFolderDriveId.encodeToString());

                                                    tv_status.setText("Connected to Google Drive");
                                                    btn_export.setVisibility(View.VISIBLE);
                                                    btn_import.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                            }
                        } else {
                            Log.e(TAG, "Problem while retrieving files");
                        }
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended: The connection has been interrupted!");
        tv_status.setText("Connection Suspended");
    }

    /**
     * Handles a failure in one of three ways: it ignores the failure if a resolution is already
     * pending, starts the resolution when one exists, or otherwise shows the Play services error
     * dialog and reports failure in the status text.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: ");
        if (mResolvingError) {
            Log.d(TAG, "onConnectionFailed:Already attempting to resolve an error.");
            // Already attempting to resolve an error.
        } else if (connectionResult.hasResolution()) {
            try {
                mResolvingError = true;
                // Launches the resolution activity; its result arrives in onActivityResult under
                // REQUEST_RESOLVE_ERROR, which reconnects on RESULT_OK.
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                Log.d(TAG, "onConnectionFailed: startResolutionForResult");
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "onConnectionFailed: " + e.getStackTrace());
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        } else {
            // Show dialog using GooglePlayServicesUtil.getErrorDialog()
            showErrorDialog(connectionResult.getErrorCode());
            // Stays true until the dialog is dismissed and onDialogDismissed clears it, so further
            // failures in the meantime show no second dialog.
            mResolvingError = true;
            tv_status.setText("Connection Failed, try later");
        }
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        Log.d(TAG, "showErrorDialog: " + errorCode);
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // The error code travels in the fragment arguments, which the framework keeps when it
        // recreates the fragment.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    public void onDialogDismissed() {
        // Clearing the flag lets the next connection failure be handled again.
        mResolvingError = false;
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * An empty public constructor lets the framework re-create the fragment after a
         * configuration change.
         */
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // Uses REQUEST_RESOLVE_ERROR so any action taken from the dialog returns to the same
            // onActivityResult branch.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        /**
         * Casts the host to GoogleDriveActivity, so this fragment works only when shown from that
         * activity.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((GoogleDriveActivity) getActivity()).onDialogDismissed();
        }
    }

    /**
     * Opens the Drive file given as the first parameter read-only on a background thread and joins
     * its lines into one string, with no separators because readLine strips them. It returns null
     * if the open fails; a read error leaves the result null too. onPostExecute only logs the
     * result, and the constructor's context is not used.
     */
    public class RetrieveDriveFileContentsAsyncTask extends AsyncTask<DriveId, Boolean, String> {


        public RetrieveDriveFileContentsAsyncTask(Context context) {
        }

        @Override
        protected String doInBackground(DriveId... params) {
            Log.d(TAG, "in background");

            String contents = null;
            DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, params[0]);
            DriveApi.DriveContentsResult driveContentsResult = file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();
            if (!driveContentsResult.getStatus().isSuccess()) {
                return null;
            }
            DriveContents driveContents = driveContentsResult.getDriveContents();
            BufferedReader reader = new BufferedReader(new InputStreamReader(driveContents.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                contents = builder.toString();
            } catch (IOException e) {
                Log.e(TAG, "IOException while reading from the stream", e);
            }

            // Read-only contents are discarded once read, releasing them without a commit.
            driveContents.discard(mGoogleApiClient);
            return contents;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Log.e(TAG, "Error while reading from the file");
                return;
            }
            Log.i(TAG, "File contents: " + result);
        }
    }

    /**
     * Exports every note in Global.ResearchNotes to the folder behind a non-cancelable horizontal
     * progress dialog. Notes already on Drive are overwritten and the rest are created. The task
     * result is true only if every note succeeds.
     */
    public class ExportAsyncTask extends AsyncTask<String, Void, Boolean> {
        public ExportAsyncTask(Context context) {
            prgDialog = new ProgressDialog(context);
            prgDialog.setTitle("Please wait ...");
            prgDialog.setMessage("Uploading to your Google Drive");
            prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum is the number of notes, matching one progress step per loop pass in
            // doInBackground.
            prgDialog.setMax(Global.ResearchNotes.size());
            prgDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "ExportAsyncTask onPreExecute");
            prgDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            no_of_files = 0;
            prgDialog.setProgress(no_of_files);
            // list the files already in MyFolder
            DriveFolder MyFolder = Drive.DriveApi.getFolder(mGoogleApiClient, mFolderDriveId);
            DriveApi.MetadataBufferResult folderContents = MyFolder.listChildren(mGoogleApiClient).await();
            if (!folderContents.getStatus().isSuccess()) {
                Log.e(TAG, "Problem while retrieving files");
                return false;
            }
            Log.d(TAG, "File in MyFolder " + folderContents.getMetadataBuffer().getCount());

            // Two parallel lists that share an index: a file's description, which holds the note
            // id written at creation, sits at the same position as its DriveId.
            List<String> ExistingFiles = new ArrayList<String>();
            List<DriveId> ExistingDriveIds = new ArrayList<DriveId>();
            for (Metadata m_data : folderContents.getMetadataBuffer()) {
                Log.i(TAG, "File:- " + m_data.getTitle() + "  " + m_data.getDescription() + " Trashed: " + !m_data.isTrashed());
                // Trashed files are left out, so a note whose only file is trashed is exported
                // again as a new file.
                if (!m_data.isTrashed()) {
                    ExistingFiles.add(m_data.getDescription());
                    ExistingDriveIds.add(m_data.getDriveId());
                }
            }
            folderContents.getMetadataBuffer().release();

            boolean exported = true;
            for (ResearchNote MyNote : Global.ResearchNotes) {
                Log.d(TAG, MyNote.getHeading() + "==========> Photos:- " + MyNote.getPhotos().size());
                // Matches on note id. For example, id "n7" found at index 2 of ExistingFiles opens
                // ExistingDriveIds.get(2) write-only; with duplicate descriptions, indexOf picks
                // the first.
                if (ExistingFiles.contains(MyNote.getNoteId())) {
                    Log.d(TAG, MyNote.getHeading() + " Existing Exported Earlier");
                    int p = ExistingFiles.indexOf(MyNote.getNoteId());
                    DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, ExistingDriveIds.get(p));
                    DriveApi.DriveContentsResult driveContentsResult =
                            file.open(mGoogleApiClient, DriveFile.MODE_WRITE_ONLY, null).await();

                    // &= lets the loop go on after a failure while making the final result false
                    // if any note failed.
                    exported &= exportToDrive("EDIT", MyNote, driveContentsResult);
                } else {
                    Log.d(TAG, no_of_files + " Exporting as new note");
                    DriveApi.DriveContentsResult driveContentsResult =
                            Drive.DriveApi.newDriveContents(mGoogleApiClient).await();
                    exported &= exportToDrive("NEW", MyNote, driveContentsResult);
                }
                no_of_files++;
                prgDialog.setProgress(no_of_files);
            }
            return exported;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            prgDialog.dismiss();
            // Only a failure is reported to the user; a successful export just closes the dialog.
            if (!result) {
                Toast.makeText(context, "Export to Google Drive failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Imports files from the folder that have no matching local note. The constructor sets the
     * progress maximum from the note count, but doInBackground replaces it with the folder's child
     * count.
     */
    public class ImportAsyncTask extends AsyncTask<String, Void, Boolean> {

        public ImportAsyncTask(Context context) {
            prgDialog = new ProgressDialog(context);
            prgDialog.setTitle("Please wait ...");
            prgDialog.setMessage("Downloading from your Google Drive");
            prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            prgDialog.setMax(Global.ResearchNotes.size());
            prgDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "ImportAsyncTask onPreExecute");
            prgDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            no_of_files = 0;
            prgDialog.setProgress(no_of_files);
            // list the files in MyFolder
            DriveFolder MyFolder = Drive.DriveApi.getFolder(mGoogleApiClient, mFolderDriveId);
            DriveApi.MetadataBufferResult folderContents = MyFolder.listChildren(mGoogleApiClient).await();
            if (!folderContents.getStatus().isSuccess()) {
                Log.e(TAG, "Problem while retrieving files");
                return false;
            }
            Log.d(TAG, "File in MyFolder " + folderContents.getMetadataBuffer().getCount());
            // Uses the count of all children, trashed ones included, because no_of_files advances
            // once for every child listed.
            prgDialog.setMax(folderContents.getMetadataBuffer().getCount());

            // Local ids come from Global.MasterResearchNotes, not from Global.ResearchNotes, which
            // export uses.
            List<String> ExistingNoteIds = new ArrayList<String>();
            for (ResearchNote MyNote : Global.MasterResearchNotes) {
                ExistingNoteIds.add(MyNote.getNoteId());
            }

            List<DriveId> ExistingDriveIds = new ArrayList<DriveId>();
            for (Metadata m_data : folderContents.getMetadataBuffer()) {
                Log.i(TAG, "File:- " + m_data.getTitle() + "  " + m_data.getDescription() + " Trashed: " + m_data.isTrashed());
                if (!m_data.isTrashed()) {
                    ExistingDriveIds.add(m_data.getDriveId());
                    // A file is imported only when its description, the note id written by
                    // exportToDrive, matches no local id; matching files are skipped without being
                    // read.
                    if (!ExistingNoteIds.contains(m_data.getDescription())) {
                        Log.d(TAG, m_data.getTitle() + "<< does not exist in local device");
                        DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, m_data.getDriveId());
                        DriveApi.DriveContentsResult driveContentsResult =
                                file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();
                        // A failed open ends the task at once with a null result, and files listed
                        // after it are not processed.
                        if (!driveContentsResult.getStatus().isSuccess()) return null;

                        String contents = null;
                        DriveContents driveContents = driveContentsResult.getDriveContents();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(driveContents.getInputStream()));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        try {
                            // Lines are joined with no separators before the HTML is converted
                            // back into a note.
                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                            contents = builder.toString();
                            // The Drive description is passed as the note id, so the imported note
                            // keeps the id its Drive file carries.
                            ResearchNote newNote = Utils.convertHTMLToNote(context, m_data.getDescription(), contents);
                            // Logs only when both saving and the catalogue update return true; a
                            // failure here does not change the task's result.
                            if (Utils.saveToFile(newNote, context) && Utils.updateCatalogue(newNote))
                                Log.d(TAG, m_data.getTitle() + "<< has been imported");
                        } catch (IOException e) {
                            Log.e(TAG, m_data.getTitle() + "<< IOException while reading from the stream", e);
                        }
                        driveContents.discard(mGoogleApiClient);
                    } else {
                        Log.d(TAG, m_data.getTitle() + "<< does exist in local device");
                    }
                } // if; !m_data.isTrashed()
                no_of_files++;
                prgDialog.setProgress(no_of_files);
            }
            folderContents.getMetadataBuffer().release();
            // Returns true once the loop ends, even if some files failed to read or save.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs after the dialog work ends whatever the result, calling Utils.filterClear
            // before closing the progress dialog.
            Utils.filterClear();
            prgDialog.dismiss();
        }
    }
}

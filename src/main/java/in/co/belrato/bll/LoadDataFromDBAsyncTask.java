/*
 * Reloads the note lists from the database behind a "Sorting..." dialog, applies the current
 * filter, and then signals the caller through CallbackInterface with code 1.
 */
package in.co.belrato.bll;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class LoadDataFromDBAsyncTask extends AsyncTask<String, Void, String> {

    private Context a_context;
    ProgressDialog prgDialog;
    private CallbackInterface callbackInterface;

    public LoadDataFromDBAsyncTask(Context activityContext, CallbackInterface cb) {
        this.a_context = activityContext;
        this.callbackInterface = cb;
        prgDialog = new ProgressDialog(activityContext);
    }

    @Override
    protected void onPreExecute() {
        prgDialog.setMessage("Sorting...");
        prgDialog.show();
    }

    // Call after onPreExecute method
    @Override
    protected String doInBackground(String... arg0) {
        Log.i(Global.TAG, "Querying list  in background");

        // Both lists are refilled before Utils.filterList runs, so the filter starts from the full
        // current data.
        Global.ResearchNotes = ResearchNote.getList();
        Global.MasterResearchNotes = ResearchNote.getList();

        Utils.filterList();

        return "";
    }

    // Call after doInBackground method
    @Override
    protected void onPostExecute(String rs) {
        Log.i(Global.TAG, "List Data retrieved from db, Count " + Global.ResearchNotes.size());
        prgDialog.dismiss();
        // Runs on the UI thread after the dialog is closed, so the callback can update views
        // directly.
        callbackInterface.onCompleted(1);
    }
}

/*
 * Runs one of two long jobs off the UI thread behind a progress dialog, then returns to
 * MainActivity; the option code given to the constructor chooses the job. The dialog is built in
 * the constructor, shown in onPreExecute and dismissed in onPostExecute once doInBackground has
 * finished. Both doInBackground and onPostExecute read the option field, so it picks both the work
 * and what follows it.
 */
package in.co.belrato.bll;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import in.co.belrato.rnotes.MainActivity;

// This in AsyncTask class implements an AsyncTask within our Android App
public class BackgroundAsyncTask extends AsyncTask<String, Void, String> {

    int option;
    String message;
    ProgressDialog prgDialog;
    private Context context;
    private Activity activity;

    public BackgroundAsyncTask(final Context context, Activity activity, final int option, final String message) {
        Log.i(Global.TAG, "BackgroundAsyncTask " + option + " " + message);
        this.context = context;
        this.option = option;
        this.message = message;
        this.activity = activity;
        prgDialog = new ProgressDialog(this.activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i(Global.TAG, "BackgroundAsyncTask onPreExecute");
        try {
            prgDialog.setTitle("Please wait...");
            prgDialog.setMessage(message);
            prgDialog.show();
            Log.i(Global.TAG, "prgDialog showing");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(Global.TAG, "BackgroundAsyncTask onPreExecute Error " + ex.getMessage());
        }

    }

    // Call after onPreExecute method
    @Override
    protected String doInBackground(String... arg0) {
        // Any other option, such as BACKGROUND_TASK_CONVERT_TO_HTML, does no work here and still
        // returns "OK".
        switch (option) {
            case Constants.BACKGROUND_TASK_SYNC_SD_CARD: {
                Log.i(Global.TAG, "BackgroundAsyncTask doInBackground syncFilesAndDB");
                Utils.syncFilesAndDB(context);
                break;
            }
            case Constants.BACKGROUND_TASK_UNZIP_SAMPLE:
                Utils.extractSampleData(context);
                break;

        }
        return "OK";
    }

    // Call after doInBackground method
    @Override
    protected void onPostExecute(String rs) {
        System.gc();
        Log.i(Global.TAG, "BackgroundAsyncTask onPostExecute");
        // doInBackground always returns the "OK" literal, so the dialog is dismissed on every run.
        if (rs == "OK") {
            prgDialog.dismiss();
        }

        // For both handled options the filter is cleared and MainActivity is brought forward; any
        // other option ends after the dismiss.
        switch (option) {
            case Constants.BACKGROUND_TASK_UNZIP_SAMPLE:
            case Constants.BACKGROUND_TASK_SYNC_SD_CARD: {

                Utils.filterClear();

                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and closes
                // any activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);

                break;
            }
        }

    }


}

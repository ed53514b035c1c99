package in.co.belrato.rnotes;

import android.os.Bundle;

import in.co.belrato.bll.BackgroundAsyncTask;
import in.co.belrato.bll.Constants;
import in.co.belrato.bll.Global;
import in.co.belrato.bll.Utils;

/**
 * The launcher screen: the notes list, after loading the bundled sample notes on a first start
 * with an empty catalogue.
 */
public class MainActivity extends NoteListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Utils.filterClear();
            if (Global.MasterResearchNotes.isEmpty()) {
                new BackgroundAsyncTask(getApplicationContext(), this, Constants.BACKGROUND_TASK_UNZIP_SAMPLE, "Loading sample notes").execute("");
            }
        }
    }
}

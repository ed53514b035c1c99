/*
 * Shows Global.ResearchNotes in a ListView and refills it through the redraw callback. onResume
 * starts a database reload that reports back through redraw, and the same callback is handed to
 * the tag, author and year filter dialogs.
 */
package in.co.belrato.rnotes;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import in.co.belrato.bll.CallbackInterface;
import in.co.belrato.bll.Global;
import in.co.belrato.bll.LoadDataFromDBAsyncTask;
import in.co.belrato.bll.Task;

/**
 * The notes list: one note_list_item row per entry of Global.ResearchNotes, in that list's order.
 */
public class NoteListActivity extends ActionBarActivity {
    private NoteListAdapter adapter;
    /**
     * The completed option is ignored; any completion simply redraws the list.
     */
    private final CallbackInterface redraw = new CallbackInterface() {
        @Override
        public void onCompleted(int option) {
            populateList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        // The adapter starts empty; rows appear only when populateList runs.
        adapter = new NoteListAdapter(this, R.layout.note_list_item);
        ((ListView) findViewById(R.id.lv_notes)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so notes saved, synced or imported meanwhile show up.
        new LoadDataFromDBAsyncTask(this, redraw).execute("");
    }

    public void populateList() {
        // Clearing first keeps rows from doubling, since every callback refills the whole list.
        adapter.clear();
        adapter.addAll(Global.ResearchNotes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter_tags) {
            Task.showCategoryFilterDialog(this, redraw);
        } else if (id == R.id.action_filter_authors) {
            Task.showAuthorFilterDialog(this, redraw);
        } else if (id == R.id.action_filter_years) {
            Task.showYearFilterDialog(this, redraw);
        } else if (!Task.doMenuTask(id, this)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

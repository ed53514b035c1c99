/*
 * Displays one note and steps through Global.ResearchNotes with two buttons. The shared Global
 * indices carry the position: moveTo sets the current index and recomputes both neighbours.
 * showNote runs on every resume and every move; it re-reads the note from its file, records
 * Global.CurrentNoteId, and rebuilds the tag chips and photo grid.
 */
package in.co.belrato.rnotes;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Task;
import in.co.belrato.bll.Utils;

/**
 * Shows Global.ResearchNotes.get(Global.CurrentNoteIndex) as saved in its file; Prev and Next
 * walk the list circularly.
 */
public class NoteActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo(Global.PrevNoteIndex);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo(Global.NextNoteIndex);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNote();
    }

    private void moveTo(int index) {
        int noOfItems = Global.ResearchNotes.size();
        Global.CurrentNoteIndex = index;
        // Adding the size before subtracting keeps the result non-negative: with 3 notes and index
        // 0, prev is (0+3-1)%3 = 2 and next is (0+1)%3 = 1.
        Global.PrevNoteIndex = (index + noOfItems - 1) % noOfItems;
        Global.NextNoteIndex = (index + 1) % noOfItems;
        showNote();
    }

    private void showNote() {
        // An index the list no longer reaches, as when the list has shrunk, closes the screen
        // instead of failing on get.
        if (Global.CurrentNoteIndex >= Global.ResearchNotes.size()) {
            finish();
            return;
        }
        // Only the id is taken from the list entry; the fields shown come from the saved file.
        ResearchNote note = new ResearchNote();
        note.setNoteId(Global.ResearchNotes.get(Global.CurrentNoteIndex).getNoteId());
        note.readFromFile(this);
        Global.CurrentNoteId = note.getNoteId();

        ((TextView) findViewById(R.id.tv_heading)).setText(note.getHeading());
        ((TextView) findViewById(R.id.tv_date)).setText("Date: " + note.getNoteDate());
        ((TextView) findViewById(R.id.tv_content)).setText(note.getContent());
        ((TextView) findViewById(R.id.tv_reference)).setText("Reference: " + note.getReference());
        ((TextView) findViewById(R.id.tv_folios)).setText("Folios: " + Utils.joinString(note.getFolios()));

        FlowLayout fl_tags = (FlowLayout) findViewById(R.id.fl_tags);
        // Clearing first matters because showNote runs repeatedly; without it, chips from earlier
        // notes would pile up.
        fl_tags.removeAllViews();
        for (String tag : note.getTags()) {
            TextView chip = new TextView(this);
            chip.setText(tag);
            chip.setBackgroundColor(Color.parseColor("#444444"));
            chip.setTextColor(Color.parseColor("#ffffff"));
            chip.setPadding(5, 2, 5, 2);
            fl_tags.addView(chip);
        }

        ExpandableHeightGridView photoGrid = (ExpandableHeightGridView) findViewById(R.id.grd_photos);
        photoGrid.setAdapter(new ImageAdapter(this, note.getPhotos()));
        // Expanded, the grid measures every row, so all photos take their full height within the
        // page.
        photoGrid.setExpanded(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Task.doMenuTask handles the item when it returns true; otherwise the default handling
        // runs.
        return Task.doMenuTask(item.getItemId(), this) || super.onOptionsItemSelected(item);
    }
}

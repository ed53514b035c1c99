/*
 * Binds the research notes to rows of the note_list_item layout, filling in the heading, year,
 * author and a chip for each non-blank tag. The row, year, author and tag views each get click
 * handlers that write shared state in Global, such as the current, previous and next note indexes
 * or a filter, and then either open NoteActivity, run the edit menu task, or ask NoteListActivity
 * to repopulate the list. The handlers index Global.ResearchNotes by adapter position, so that
 * list and the adapter's items are expected to hold the same notes in the same order.
 */
package in.co.belrato.rnotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Task;

// Adapter between a ResearchNote list and the note_list_item layout
public class NoteListAdapter extends ArrayAdapter<ResearchNote> {
    private Context currContext;

    /**
     * Delegates to ArrayAdapter, which looks the note up in the adapter's own item list.
     */
    public int getPosition(ResearchNote item) {
        return super.getPosition(item);
    }

    public ResearchNote getItem(int position) {
        return super.getItem(position);
    }

    /**
     * No item list is passed to super, so the adapter starts empty and its rows come only from
     * items added to it later; the log shows the size of the shared global list instead.
     */
    public NoteListAdapter(Context context, int resource) {
        super(context, resource);
        Log.i(Global.TAG, "NoteListAdapter  " + Global.ResearchNotes.size());
        this.currContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured by every listener below; because the listeners are rebuilt on each call, a
        // recycled row always acts on the position it is showing now.
        final int pos = position;
        View v = convertView;
        try {
            // A new row is inflated only when the list offers no recycled view to reuse.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) currContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.note_list_item, null);
            }

            ResearchNote oNote = getItem(position);

            if (oNote != null) {
                // The heading stored as the tag is what both row click handlers log and show in
                // their toast.
                v.setTag(oNote.getHeading());
                v.setFocusable(false);

                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.i(Global.TAG, v.getTag().toString());
                        Toast.makeText(currContext, v.getTag().toString(), Toast.LENGTH_SHORT).show();

                        // Works out the wrap-around neighbours of the pressed note, e.g. with 5
                        // notes pos 0 gives Next 1 and Prev 4, pos 4 gives Next 0 and Prev 3, and
                        // pos 2 gives Next 3 and Prev 1; with no notes only the current index is
                        // set.
                        int noOfItems = Global.ResearchNotes.size();
                        Global.CurrentNoteIndex = pos;
                        if (noOfItems > 0) {
                            // With a single note, pos 0 takes this branch and is its own Prev
                            // and Next.
                            if (pos == 0) {
                                Global.NextNoteIndex = (pos + 1) % noOfItems;
                                Global.PrevNoteIndex = noOfItems - 1;
                            } else if (pos == noOfItems - 1) {
                                Global.NextNoteIndex = 0;
                                Global.PrevNoteIndex = pos - 1;
                            } else {
                                Global.NextNoteIndex = pos + 1;
                                Global.PrevNoteIndex = pos - 1;
                            }
                        }

                        // The context must be a NoteListActivity, otherwise the cast throws inside
                        // the listener, outside the try of getView; the task's result is returned
                        // as whether the long click was consumed.
                        Activity activity = (NoteListActivity) currContext;
                        return Task.doMenuTask(R.id.action_edit, activity);
                    }
                });

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(Global.TAG, v.getTag().toString());
                        Toast.makeText(currContext, v.getTag().toString(), Toast.LENGTH_SHORT).show();

                        // Same neighbour calculation as the long click, so a tap leaves the
                        // globals in the same state before NoteActivity opens.
                        int noOfItems = Global.ResearchNotes.size();
                        Global.CurrentNoteIndex = pos;
                        if (noOfItems > 0) {
                            if (pos == 0) {
                                Global.NextNoteIndex = (pos + 1) % noOfItems;
                                Global.PrevNoteIndex = noOfItems - 1;
                            } else if (pos == noOfItems - 1) {
                                Global.NextNoteIndex = 0;
                                Global.PrevNoteIndex = pos - 1;
                            } else {
                                Global.NextNoteIndex = pos + 1;
                                Global.PrevNoteIndex = pos - 1;
                            }
                        }

                        ResearchNote oNoteX = Global.ResearchNotes.get(pos);
                        Intent intent = new Intent(currContext, NoteActivity.class);
                        Log.i(Global.TAG, "Start NoteActivity Activity Prev: " + Global.PrevNoteIndex + ", Current: " + Global.CurrentNoteId + ", Next" + Global.NextNoteIndex + " == " + oNoteX.getHeading());
                        // If NoteActivity is already in the task, the activities above it are
                        // cleared and that instance gets the intent instead of a new one being
                        // created.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Activity activity = (Activity) currContext;
                        activity.startActivity(intent);
                        // Called right after startActivity so the custom enter and exit animations
                        // apply to this transition.
                        activity.overridePendingTransition(R.animator.activity_in, R.animator.activity_out);
                    }
                });

                TextView tv_heading = (TextView) v.findViewById(R.id.tv_heading);
                if (tv_heading != null) {
                    tv_heading.setText(getItem(pos).getHeading());
                }
                TextView tv_year = (TextView) v.findViewById(R.id.tv_year);
                if (tv_year != null) {
                    // A year of 0 is shown as blank text rather than as "0".
                    if (getItem(pos).getNoteDate().getYear() != 0) {
                        tv_year.setText("" + getItem(pos).getNoteDate().getYear());
                    } else {
                        tv_year.setText("");
                    }

                    // Tapping the year filters by it; the list is only reloaded when the context
                    // is a NoteListActivity, otherwise the filter is set with no refresh.
                    tv_year.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ResearchNote oNoteX = getItem(pos);
                                    Log.i(Global.TAG, "Clicked Year " + oNoteX.getNoteDate().getYear());
                                    Task.doYearFilter(oNoteX.getNoteDate().getYear());
                                    if (currContext instanceof NoteListActivity) {
                                        ((NoteListActivity) currContext).populateList();
                                    }
                                }
                            }
                    );
                }
                TextView tv_author = (TextView) v.findViewById(R.id.tv_author);
                if (tv_author != null) {
                    tv_author.setText(getItem(pos).getReference().getAuthorName());
                    // Tapping the author filters by that name, then reloads the list in the same
                    // way as the year.
                    tv_author.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ResearchNote oNoteX = Global.ResearchNotes.get(pos);
                                    Log.i(Global.TAG, "Clicked Author " + oNoteX.getReference().getAuthorName());
                                    Task.doAuthorFilter(oNoteX.getReference().getAuthorName());
                                    if (currContext instanceof NoteListActivity) {
                                        ((NoteListActivity) currContext).populateList();
                                    }
                                }
                            }
                    );
                }

                FlowLayout fl_tags = (FlowLayout) v.findViewById(R.id.fl_tags);
                if (fl_tags != null) {
                    // A recycled row still holds the previous note's chips, so they are cleared
                    // before this note's tags are added.
                    fl_tags.removeAllViews();
                    for (String a_tag : oNote.getTags()) {
                        // Tags that are empty or only whitespace get no chip; others keep their
                        // untrimmed text.
                        if (!a_tag.trim().equals("")) {
                            final TextView btnTag = new TextView(currContext);

                            btnTag.setText(a_tag);
                            btnTag.setBackgroundColor(Color.parseColor("#444444"));
                            btnTag.setTextColor(Color.parseColor("#ffffff"));

                            // Size is in scaled pixels, while the padding and the fixed chip
                            // height of 34 are raw pixels.
                            btnTag.setTextSize(13);
                            btnTag.setPadding(5, 2, 5, 2);
                            btnTag.setEllipsize(TextUtils.TruncateAt.END);

                            btnTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 34));

                            btnTag.setClickable(true);

                            btnTag.setFocusable(false);

                            btnTag.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(Global.TAG, btnTag.getText().toString());
                                    Toast.makeText(currContext, btnTag.getText(), Toast.LENGTH_SHORT).show();

                                    // The chip's own text is the category passed to the filter.
                                    Task.doCategoryFilter(btnTag.getText().toString());
                                    if (currContext instanceof NoteListActivity) {
                                        ((NoteListActivity) currContext).populateList();
                                    }

                                }
                            });

                            // add the category to the flowlayout
                            fl_tags.addView(btnTag);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any binding error is only logged, so the returned row may be partly filled, or null
            // if inflation failed.
            Log.e(Global.TAG, "Error getView " + e.getMessage());
        }
        return v;
    }
}

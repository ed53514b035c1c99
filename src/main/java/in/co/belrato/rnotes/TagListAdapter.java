/*
 * Lists the global category tags as checkbox rows and keeps the caller's selection list in step
 * with the boxes. The list passed to the constructor is kept by reference and edited in place as
 * boxes are checked or unchecked, and getSelectedTags returns that same list.
 */
package in.co.belrato.rnotes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.Utils;

import java.util.List;

public class TagListAdapter extends ArrayAdapter<String> {
    private List<String> selectedTags;
    private Context currContext;

    /**
     * Count and items come straight from Global.CategoryTags, bypassing the ArrayAdapter storage
     * that the constructor leaves empty.
     */
    @Override
    public int getCount() {
        return Global.CategoryTags.size();
    }

    @Override
    public String getItem(int position) {
        return Global.CategoryTags.get(position);
    }

    public TagListAdapter(Context context, int resource, List<String> selection) {
        super(context, resource);
        Log.i(Global.TAG, "TagListAdapter  ");

        // Stored by reference, so the caller's list changes as boxes are toggled.
        selectedTags = selection;
        currContext = context;
    }

    public List<String> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        try {
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) currContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.check_box, null);
            }

            String categoryTag = Global.CategoryTags.get(position);

            if (categoryTag != null) {
                TextView tv_caption = (TextView) v.findViewById(R.id.tv_caption);
                if (tv_caption != null) {
                    tv_caption.setText(categoryTag);
                }
                CheckBox chk_selection = (CheckBox) v.findViewById(R.id.chk_selection);
                if (chk_selection != null) {
                    // The tag is set before setChecked, so a listener left on a recycled box reads
                    // this row's tag and its add or remove matches the current selection, making
                    // it a no-op.
                    chk_selection.setTag(categoryTag);

                    if (selectedTags.contains(categoryTag)) {
                        chk_selection.setChecked(true);
                    } else {
                        chk_selection.setChecked(false);
                    }
                }

                chk_selection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    // The contains checks keep the list free of duplicates; remove drops the first
                    // matching entry.
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!selectedTags.contains(buttonView.getTag().toString())) {
                                selectedTags.add(buttonView.getTag().toString());
                            }
                        } else {
                            if (selectedTags.contains(buttonView.getTag().toString())) {
                                selectedTags.remove(buttonView.getTag().toString());
                            }
                        }
                        Log.e(Global.TAG, "selectedTags " + Utils.joinString(selectedTags));
                    }
                });
            }
        } catch (Exception e) {
            // A binding error is only logged and the row is returned as it stands.
            Log.e(Global.TAG, "Error TagListAdapter getView " + e.getMessage());
        }
        return v;
    }
}

/*
 * Lets the user create or edit a research note with a heading, a date split into day, month and
 * year, content, a reference, folios, tags and photos, and saves it to a file and the catalogue.
 * opMode ("new" or "edit") comes from the launching intent and decides whether setData fills the
 * form from the note at Global.CurrentNoteIndex or clears it, and whether saveData builds a fresh
 * ResearchNote or updates that entry. Photo paths and tags live in lstPhotoPaths and lstTags,
 * which the grid, the tag chips, the tag dialog and the save step all read. The camera flow spans
 * createImageFile, which records mCurrentPhotoPath, and onActivityResult, which adds that path to
 * the list once the capture succeeds.
 */
package in.co.belrato.rnotes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.co.belrato.bll.CallbackInterface;
import in.co.belrato.bll.Constants;
import in.co.belrato.bll.Global;
import in.co.belrato.bll.NDate;
import in.co.belrato.bll.Ref;
import in.co.belrato.bll.ResearchNote;
import in.co.belrato.bll.Task;
import in.co.belrato.bll.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for one note; it reads and writes the shared Global note list and index, so
 * Global.CurrentNoteIndex must point at the right note before it opens in edit mode.
 */
public class EditNoteActivity extends ActionBarActivity {
    private Context myContext;

    private EditText et_content;
    private EditText et_date;
    private EditText et_month;
    private EditText et_year;
    private FlowLayout fl_tags;
    private EditText et_folios;
    private EditText et_heading;
    private EditText et_ref_author_name;
    private EditText et_ref_page_no;
    private EditText et_ref_publisher;
    private EditText et_ref_title;
    private EditText et_ref_vol_name;
    private EditText et_ref_vol_no;
    private EditText et_ref_year_of_publication;
    private TextView tv_tag_label;
    /**
     * Holds "new" or "edit"; any value other than "edit" is handled as a new note by setData and
     * saveData, and the post-save choices can switch it.
     */
    private String opMode;
    public ImageAdapter imageAdapter;
    /**
     * Photo entries in display order; entries may be bare file names read from a saved note or
     * full paths from the camera, and the grid click handler rebuilds a full path when no slash is
     * present.
     */
    public List<String> lstPhotoPaths;
    /**
     * Tags for the note being edited; the tag dialog's OK button replaces this reference with the
     * adapter's selection, so other code must read the field afresh rather than keep the old list.
     */
    public List<String> lstTags;
    /**
     * Set by createImageFile before the camera starts and read in onActivityResult, because the
     * result intent is not used to find the saved photo.
     */
    String mCurrentPhotoPath;
    public ExpandableHeightGridView photoGrid;

    /**
     * Binds the form views, wires the photo grid and tag button, then reads the mode and fills the
     * form; the mode must be read before setData, which branches on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context is used for views, toasts and file access, while dialogs are built
        // with EditNoteActivity.this because an AlertDialog needs an activity window.
        myContext = this.getApplicationContext();
        opMode = "new";
        setContentView(R.layout.activity_edit_note);

        et_heading = (EditText) findViewById(R.id.et_heading);
        et_date = (EditText) findViewById(R.id.et_date);
        et_month = (EditText) findViewById(R.id.et_month);
        et_year = (EditText) findViewById(R.id.et_year);
        et_content = (EditText) findViewById(R.id.et_content);

        et_ref_title = (EditText) findViewById(R.id.et_ref_title);
        et_ref_vol_name = (EditText) findViewById(R.id.et_ref_vol_name);
        et_ref_author_name = (EditText) findViewById(R.id.et_ref_author_name);
        et_ref_page_no = (EditText) findViewById(R.id.et_ref_page_no);
        et_ref_publisher = (EditText) findViewById(R.id.et_ref_publisher);
        et_ref_year_of_publication = (EditText) findViewById(R.id.et_ref_year_of_publication);
        et_ref_vol_no = (EditText) findViewById(R.id.et_ref_vol_no);
        et_folios = (EditText) findViewById(R.id.et_folios);

        tv_tag_label = (TextView) findViewById(R.id.tv_tag_label);
        fl_tags = (FlowLayout) findViewById(R.id.fl_tags);
        lstPhotoPaths = new ArrayList<String>();
        lstTags = new ArrayList<String>();
        // After each change to lstPhotoPaths the code calls notifyDataSetChanged on this adapter
        // so the grid redraws.
        imageAdapter = new ImageAdapter(myContext, lstPhotoPaths);
        photoGrid = (ExpandableHeightGridView) findViewById(R.id.grd_photos);
        photoGrid.setAdapter(imageAdapter);
        photoGrid.setExpanded(true);

        // Tapping a photo opens a preview dialog offering to view the original, delete the entry,
        // or cancel.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                 try {
                                                     // Copied into a final local so the button listeners
                                                     // below can capture the tapped position.
                                                     final int p = position;
                                                     Log.d(Global.TAG, "Selected photo " + p + ", " + lstPhotoPaths.get(p));

                                                     AlertDialog.Builder builder = new AlertDialog.Builder(EditNoteActivity.this);

                                                     ImageView image = new ImageView(myContext);
                                                     String filePath = lstPhotoPaths.get(p);
                                                     // A stored entry with no slash is a bare file name,
                                                     // as saveData writes them, so it is joined to the
                                                     // picture folder; for example a bare "PHOTO_x.jpg"
                                                     // becomes PICTURE_FOLDER + "/PHOTO_x.jpg".
                                                     if (filePath.indexOf("/") < 0) {
                                                         filePath = Global.PICTURE_FOLDER + "/" + filePath;
                                                     }
                                                     File f = new File(filePath);

                                                     // When the file is missing the dialog still opens
                                                     // with an empty image view; only a log line records
                                                     // the path.
                                                     if (f.exists()) {
                                                         image.setImageBitmap(Utils.getThumb(f.getAbsolutePath(), 200, 200));
                                                     } else {
                                                         Log.i(Global.TAG, "Path not found " + filePath + " >> " + filePath.indexOf("/"));
                                                     }

                                                     builder.setCancelable(true);
                                                     builder.setView(image);

                                                     builder.setPositiveButton("View Original",
                                                             new DialogInterface.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(DialogInterface dialog, int id) {
                                                                     dialog.dismiss();
                                                                     Log.d(Global.TAG, "Selected photo for view " + p + ", " + lstPhotoPaths.get(p));
                                                                     Task.photoPreview(EditNoteActivity.this, lstPhotoPaths.get(p));
                                                                 }
                                                             }
                                                     );

                                                     builder.setNeutralButton("Delete",
                                                             new DialogInterface.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(DialogInterface dialog, int id) {
                                                                     Log.d(Global.TAG, "Selected photo to delete " + p + ", " + lstPhotoPaths.get(p));
                                                                     // remove is given an int, so it removes by index,
                                                                     // not by value; only the list entry goes and the
                                                                     // image file on disk is left in place.
                                                                     lstPhotoPaths.remove(p);
                                                                     imageAdapter.notifyDataSetChanged();
                                                                     dialog.dismiss();
                                                                 }
                                                             }
                                                     );

                                                     builder.setNegativeButton("Cancel",
                                                             new DialogInterface.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(DialogInterface dialog, int id) {
                                                                     dialog.cancel();
                                                                     Log.d(Global.TAG, "Dialog cancelled ");
                                                                 }
                                                             }
                                                     );
                                                     builder.show();
                                                 } catch (Exception e) {
                                                     Log.e(Global.TAG, "Exception " + e.getMessage());
                                                 }
                                             }
                                         }
        );

        ImageButton btn_edit_tag = (ImageButton) findViewById(R.id.btn_edit_tag);
        // The tag button is wired only when the layout contains it.
        if (btn_edit_tag != null) {
            btn_edit_tag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog callback redraws the tag chips for either button, since both OK
                    // and Cancel complete the callback.
                    showTagDialog(null, new CallbackInterface() {
                        @Override
                        public void onCompleted(int option) {
                            populateTagListView();
                        }
                    });
                }
            });
        }

        // With no extras opMode stays "new" from the start of onCreate.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            opMode = extras.getString("mode");
        }

        setData();
    }

    /**
     * Fills the form from the saved note in edit mode, or clears every field, both lists and the
     * tag label otherwise.
     */
    private void setData() {
        if (opMode.equals("edit")) {
            try {
                // The note is located by Global.CurrentNoteIndex, but its fields are reloaded from
                // file through its id rather than taken from the in-memory entry.
                String noteId = Global.ResearchNotes.get(Global.CurrentNoteIndex).getNoteId();
                Log.d(Global.TAG, "Editing :" + Global.CurrentNoteIndex + " Id: " + noteId);
                ResearchNote rNote = new ResearchNote();
                rNote.setNoteId(noteId);
                rNote.readFromFile(myContext);

                et_heading.setText(rNote.getHeading());
                // The empty-string prefix turns the numeric day, month and year into text for the
                // fields.
                et_date.setText("" + rNote.getNoteDate().getDate());
                et_month.setText("" + rNote.getNoteDate().getMonth());
                et_year.setText("" + rNote.getNoteDate().getYear());
                et_content.setText(rNote.getContent());

                et_ref_title.setText(rNote.getReference().getTitleOfWork());
                et_ref_author_name.setText(rNote.getReference().getAuthorName());
                et_ref_vol_no.setText(rNote.getReference().getVolumeNo());
                et_ref_vol_name.setText(rNote.getReference().getVolumeName());
                et_ref_page_no.setText(rNote.getReference().getPageNo());
                et_ref_publisher.setText(rNote.getReference().getPublisher());
                et_ref_year_of_publication.setText("" + rNote.getReference().getYearOfPublication());

                // Folios are shown as one joined string; saveData stores the whole field back as a
                // single folio.
                et_folios.setText(Utils.joinString(rNote.getFolios()));

                // Entries are appended, so the lists are assumed empty on entry, as they are right
                // after onCreate.
                for (String filename : rNote.getPhotos()) {
                    lstPhotoPaths.add(filename);
                }
                imageAdapter.notifyDataSetChanged();

                for (String tag : rNote.getTags()) {
                    lstTags.add(tag);
                }
                populateTagListView();
            } catch (Exception e) {
                Log.e(Global.TAG, "Error Populating... " + e.getMessage());
            }
        } else {
            try {
                Log.d(Global.TAG, "New Note :");
                et_heading.setText("");
                et_date.setText("");
                et_month.setText("");
                et_year.setText("");
                et_content.setText("");

                et_ref_title.setText("");
                et_ref_author_name.setText("");
                et_ref_vol_no.setText("");
                et_ref_vol_name.setText("");
                et_ref_page_no.setText("");
                et_ref_publisher.setText("");
                et_ref_year_of_publication.setText("");

                et_folios.setText("");
                // Only the new-note branch resets the tag label; the edit branch leaves it as it
                // is.
                tv_tag_label.setText("Add Tags");
                lstPhotoPaths.clear();
                lstTags.clear();
                imageAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(Global.TAG, "Error Populating... " + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the tag chips from scratch out of lstTags, so repeated calls never duplicate chips.
     */
    private void populateTagListView() {
        Log.i(Global.TAG, "populateTagListView : ");
        if (fl_tags != null) {
            fl_tags.removeAllViews();

            for (String a_tag : lstTags) {
                // Blank or whitespace-only tags are skipped and get no chip.
                if (!a_tag.trim().equals("")) {
                    final TextView btnTag = new TextView(myContext);
                    btnTag.setText(a_tag);

                    btnTag.setBackgroundColor(Color.parseColor("#444444"));
                    btnTag.setTextColor(Color.parseColor("#ffffff"));
                    btnTag.setTextSize(13);
                    btnTag.setPadding(5, 2, 5, 2);
                    btnTag.setEllipsize(TextUtils.TruncateAt.END);
                    // The chip height of 34 is in raw pixels, while its width follows the text.
                    btnTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 34));
                    btnTag.setFocusable(false);

                    fl_tags.addView(btnTag);
                }
            }
        }
    }

    /**
     * Starts the camera only when an app can handle the capture intent and the target file was
     * created; otherwise nothing happens apart from a possible log line.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(Global.TAG, "dispatchTakePictureIntent Error: " + ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the full-size image into this file, which is why
                // onActivityResult adds mCurrentPhotoPath rather than reading the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, Constants.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Builds a target path of the form PICTURE_FOLDER/PHOTO_yyyyMMdd_HHmmss.jpg and records it in
     * mCurrentPhotoPath; it returns null instead of throwing when anything fails.
     */
    private File createImageFile() throws IOException {
        File image = null;
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "PHOTO_" + timeStamp;

            File storageDir = new File(Global.PICTURE_FOLDER);
            // mkdir creates only the last directory level and its result is not checked; an
            // existing folder is left as is.
            storageDir.mkdir();

            image = new File(storageDir, imageFileName + ".jpg");

            mCurrentPhotoPath = image.getAbsolutePath();
            Log.i(Global.TAG, "createImageFile: " + mCurrentPhotoPath);
        } catch (Exception e) {
            Log.e(Global.TAG, "createImageFile Error: " + e.getMessage());
            // Returning null here lets dispatchTakePictureIntent's null check handle both this
            // failure and the declared IOException.
            image = null;
        }
        return image;
    }

    /**
     * Only a successful capture adds the photo; a cancelled capture leaves the list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(Global.TAG, "onActivityResult requestCode: " + requestCode + " resultCode:" + resultCode);
        // The request code matches the one passed in dispatchTakePictureIntent; the photo path comes
        // from mCurrentPhotoPath set when the file was created.
        if (requestCode == Constants.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                lstPhotoPaths.add(mCurrentPhotoPath);
                imageAdapter.notifyDataSetChanged();

                // Clearing the path after use keeps the same photo from being added again by a
                // later result.
                mCurrentPhotoPath = "";
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(Global.TAG, "onActivityResult Error: " + e.getStackTrace().toString());
            }
        }
    }

    /**
     * Decodes the photo at mCurrentPhotoPath at reduced size and adds it as a new view inside the
     * grid.
     */
    private void setPic() {
        // Get the dimensions of the bitmap
        int targetW = 60;
        int targetH = 60;
        Bitmap bitmap = null;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode reads only the width and height without
        // allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        Log.i(Global.TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);
        bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        Log.i(Global.TAG, "bitmap : " + bitmap);
        GridView grd_photos = (GridView) findViewById(R.id.grd_photos);
        ImageView mImageView = new ImageView(this);

        mImageView.setImageBitmap(bitmap);
        grd_photos.addView(mImageView);
    }

    /**
     * Shows a non-cancellable tag picker listing the note's tags plus every category tag, with a
     * field for typing a new one; the callback receives 1 for OK and 0 for Cancel.
     */
    public void showTagDialog(View v, final CallbackInterface callbackInterface) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        View view = LayoutInflater.from(myContext).inflate(R.layout.dialog_tags, null);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(R.string.dialog_title_select_tag);

        // Final so the OK listener can read the typed tag.
        final EditText et_tag_new;
        ListView listView;
        et_tag_new = (EditText) view.findViewById(R.id.et_tag_new);
        listView = (ListView) view.findViewById(R.id.lv_tags);

        final TagListAdapter adapter = new TagListAdapter(this, R.layout.dialog_tags, lstTags);
        listView.setAdapter(adapter);
        // Category tags are added to the adapter after it is built from lstTags, so the list shows
        // both.
        if (Global.CategoryTags != null && Global.CategoryTags.size() > 0) {
            Log.i(Global.TAG, "tag adapter Count " + Global.CategoryTags.size());
            try {
                for (String tag : Global.CategoryTags) {
                    adapter.add(tag);
                }
            } catch (Exception e) {
                Log.e(Global.TAG, "Error preparing " + e.getMessage());
            }
        } else {
            Log.e(Global.TAG, "CategoryTags Count " + Global.CategoryTags.size());
        }
        adapter.notifyDataSetChanged();

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String new_tag = et_tag_new.getText().toString().trim();

                        // The note's tags become exactly what is checked in the dialog, and any
                        // typed tag is added after this.
                        lstTags = adapter.getSelectedTags();
                        Log.i(Global.TAG, "setPositiveButton1 " + lstTags.size());

                        // A typed tag joins the note's tags whether or not it is new.
                        if (!new_tag.equals("")) {
                            if (!Global.CategoryTags.contains(new_tag)) {
                                // A typed tag not yet known is added to the global categories,
                                // with 1 appended to Global.SelectedTags for it.
                                Global.CategoryTags.add(new_tag);
                                Global.SelectedTags.add(1);
                            }
                            if (!lstTags.contains(new_tag)) {
                                lstTags.add(new_tag);
                            }
                        }
                        Log.i(Global.TAG, "setPositiveButton2 " + lstTags.size());

                        // Detaching the adapter from the list view happens on both buttons once
                        // the dialog's work is done.
                        listView.setAdapter(null);
                        if (callbackInterface != null) {
                            callbackInterface.onCompleted(1);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        listView.setAdapter(null);
                        if (callbackInterface != null) {
                            callbackInterface.onCompleted(0);
                        }
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e(Global.TAG, "AlertDialog " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_note, menu);
        return true;
    }

    /**
     * Dispatches the action bar items: settings, save, camera, tags and cancel; unknown ids fall
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        ResearchNote note;

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Log.i(Global.TAG, "Settings Selected getDeviceId " + Utils.getDeviceId(myContext));
            Toast.makeText(myContext, "Settings button tapped", Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.action_save) {
            Log.i(Global.TAG, "Save menu Clicked");

            note = new ResearchNote();
            if (opMode.equals("edit")) {
                note = Global.ResearchNotes.get(Global.CurrentNoteIndex);
            }

            try {

                // Heading and content are required; an empty or whitespace-only value stops the
                // save, shows a toast and focuses the field.
                if (et_heading.getText().toString().trim().equals("")) {
                    Toast.makeText(myContext, "Heading is mandatory", Toast.LENGTH_SHORT).show();
                    et_heading.requestFocus();
                    return false;
                }

                if (et_content.getText().toString().trim().equals("")) {
                    Toast.makeText(myContext, "Content is mandatory", Toast.LENGTH_SHORT).show();
                    et_content.requestFocus();
                    return false;
                }

                Log.d(Global.TAG, "Checking Tags");
                // With no tags the tag dialog opens first and saveData runs from its callback
                // after either button, because the callback ignores the option; otherwise the note
                // is saved at once.
                if (lstTags.size() == 0) {
                    showTagDialog(null, new CallbackInterface() {
                        @Override
                        public void onCompleted(int option) {
                            saveData();
                        }
                    });


                } else {
                    saveData();
                }

                Log.d(Global.TAG, "Checked Tags");
            } catch (Exception e) {
                Log.e(Global.TAG, "Error Saving... Object Preparation " + e.getMessage());
                return false;
            }

            // true is returned as soon as the save is started, even when it runs later from the
            // tag dialog or fails.
            return true;
        } else if (id == R.id.action_camera) {
            dispatchTakePictureIntent();
            return true;
        } else if (id == R.id.action_tag) {
            showTagDialog(null, new CallbackInterface() {
                @Override
                public void onCompleted(int option) {
                    populateTagListView();
                }
            });
            return true;
        } else if (id == R.id.action_cancel) {
            Intent cancelIntent = new Intent(myContext, NoteActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing NoteActivity in the task, removing
            // this screen from above it instead of stacking a new copy.
            cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(cancelIntent);

            Log.i(Global.TAG, "Cancel Clicked");
            Toast.makeText(myContext, "Search button tapped", Toast.LENGTH_SHORT).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the form into a note, writes it to file, updates the catalogue and the Global lists,
     * then asks the user how to continue; the outcome reaches the user through toasts and the
     * continue dialog, and the callers in this class do not use the returned value.
     */
    public boolean saveData() {
        Log.i(Global.TAG, "SaveData");
        ResearchNote note;

        note = new ResearchNote();
        // In edit mode the in-memory note at Global.CurrentNoteIndex is changed in place rather
        // than replaced.
        if (opMode.equals("edit")) {
            note = Global.ResearchNotes.get(Global.CurrentNoteIndex);
        }

        try {

            NDate date = new NDate();
            if (!et_date.getText().toString().trim().equals("")) {
                // parseInt runs on the untrimmed text, so spaces or non-digits throw
                // NumberFormatException; the catch below then returns false without saving, and
                // only a log line is written.
                date.setDate(Integer.parseInt(et_date.getText().toString()));
            }
            if (!et_month.getText().toString().trim().equals("")) {
                date.setMonth(Integer.parseInt(et_month.getText().toString()));
            }
            if (!et_year.getText().toString().trim().equals("")) {
                // This runs before setYear, so the second argument is the year the fresh NDate
                // holds before the typed year is applied.
                Utils.checkYearFilterList(Integer.parseInt(et_year.getText().toString()), date.getYear());

                date.setYear(Integer.parseInt(et_year.getText().toString()));
            }

            Ref ref = new Ref();
            ref.setTitleOfWork(et_ref_title.getText().toString());
            // As with the year, the author is passed before setAuthorName, alongside the fresh
            // Ref's current author value.
            Utils.checkAuthorFilterList(et_ref_author_name.getText().toString().trim(), ref.getAuthorName());

            ref.setAuthorName(et_ref_author_name.getText().toString().trim());
            ref.setVolumeNo(et_ref_vol_no.getText().toString());
            ref.setVolumeName(et_ref_vol_name.getText().toString());
            ref.setPageNo(et_ref_page_no.getText().toString());
            ref.setPublisher(et_ref_publisher.getText().toString());
            if (!et_ref_year_of_publication.getText().toString().trim().equals("")) {
                ref.setYearOfPublication(Integer.parseInt(et_ref_year_of_publication.getText().toString()));
            }

            if (opMode.equals("new")) {
                // Only a new note gets the device id and an underscore put before the id it
                // already holds; an edited note keeps its id.
                note.setNoteId(Utils.getDeviceId(myContext) + "_" + note.getNoteId());
            }
            note.setHeading(et_heading.getText().toString());
            note.setNoteDate(date);
            note.setContent(et_content.getText().toString());
            note.setReference(ref);

            // Folios are cleared first so the single entry from the text field replaces rather
            // than adds to earlier ones.
            note.getFolios().clear();
            note.addFolio(et_folios.getText().toString());

            note.getPhotos().clear();
            for (String photo : lstPhotoPaths) {
                // A full path under the picture folder is reduced to its bare file name; entries
                // already bare pass through unchanged.
                note.addPhoto(photo.replace(Global.PICTURE_FOLDER + "/", ""));
            }

            note.getTags().clear();
            // The note is given a copy of lstTags: sharing the list would let this clear() empty
            // lstTags when the same note is saved again ("Edit" after saving).
            note.setTags(new ArrayList<String>(lstTags));

            Log.i(Global.TAG, "Saving...");
        } catch (Exception e) {
            Log.e(Global.TAG, "Error Saving... Object Preparation " + e.getMessage());
            return false;
        }

        // The catalogue is updated only after the file write succeeds, and the Global lists only
        // after both succeed; each failure shows its own toast and leaves the form open.
        if (Utils.saveToFile(note, myContext)) {
            if (Utils.updateCatalogue(note)) {
                if (opMode.equals("new")) {
                    Global.ResearchNotes.add(note);
                } else {
                    Global.ResearchNotes.get(Global.CurrentNoteIndex).setHeading(note.getHeading());
                }

                // The master list is rebuilt from ResearchNote.getList() after every successful
                // save.
                Global.MasterResearchNotes = ResearchNote.getList();

                Log.i(Global.TAG, "saved Note Activity " + note.getNoteId());
                if (opMode.equals("new")) {
                    // Pointing the index at the note just added lets choice 3, which switches to
                    // edit mode, save later changes into this same note.
                    Global.CurrentNoteIndex = Global.ResearchNotes.size() - 1;
                }

                Task.showChoiceToContinue(this, new CallbackInterface() {
                    @Override
                    public void onCompleted(int option) {
                        Log.d(Global.TAG, "Choice is " + option);
                        switch (option) {
                            // Choice 1 starts a new note that keeps the date, reference and tags,
                            // clearing only the heading, content, folios and photos.
                            case 1:
                                opMode = "new";
                                et_heading.setText("");
                                et_content.setText("");
                                et_folios.setText("");
                                lstPhotoPaths.clear();
                                imageAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                opMode = "new";
                                // Choice 2 starts a new note with every field and list cleared
                                // through setData.
                                setData();
                                break;
                            case 3:
                                opMode = "edit";
                                break;

                            default:
                                // Any other choice returns to the existing NoteActivity and closes
                                // this screen.
                                Intent intent = new Intent(myContext, NoteActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.animator.activity_in, R.animator.activity_out);
                                finish();
                                break;
                        }
                    }
                });
            } else {
                Toast.makeText(myContext, "Saving is not successful in DB", Toast.LENGTH_SHORT).show();
                Log.i(Global.TAG, "Saving is not successful in DB");
            }
        } else {
            Toast.makeText(myContext, "Saving is not successful in FILE", Toast.LENGTH_SHORT).show();
            Log.i(Global.TAG, "Saving is not successful in FILE");
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Going back discards unsaved edits; the toast and the reverse transition follow the
        // finish started by super.onBackPressed.
        super.onBackPressed();
        Toast.makeText(myContext, "Changes cancelled", Toast.LENGTH_SHORT).show();
        overridePendingTransition(R.animator.activity_back_in, R.animator.activity_back_out);
    }
}

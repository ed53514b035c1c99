/*
 * Builds a Word .docx package from a list of research notes and opens it once written.
 * ZipAsyncTask shows a progress dialog on the UI thread, runs Generate on a worker thread with the
 * output path, then dismisses the dialog and passes the file to Task.openFile on success. Generate
 * fills a text template from assets once per note and places the results between a header and a
 * footer asset. It then patches the image relationships and zips those two texts, the fixed XML
 * parts from the odf_template asset folder and every photo it found.
 */
package in.co.belrato.bll;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OpenDocument
{
    public static final String TAG = "MyRNote";
    /**
     * Chunk size for copying into the zip, and the length of the copy buffer.
     */
    private static final int BUFFER = 1024;
    /**
     * Execute with the target file path as the first argument; doInBackground reads strings[0] and
     * ignores any others. The notes list is read on the worker thread, so it should not change
     * while the task runs.
     */
    public static class ZipAsyncTask extends AsyncTask<String,Void,Boolean>
    {
        private Context context;
        private Activity activity;
        int option;
        String message;
        ProgressDialog prgDialog;
        private List<ResearchNote> notes;
        private String docFilePath;
        public ZipAsyncTask(Activity activity, List<ResearchNote> notes)
        {

            Log.i(TAG,"ZipAsyncTask "+option + " "+message);
            // The application context serves asset access and the toast, while the activity itself
            // is needed to build the dialog.
            this.context = activity.getApplicationContext();
            this.activity=activity;
            this.notes = notes;
            prgDialog = new ProgressDialog(this.activity);
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.i(TAG,"ZipAsyncTask onPreExecute");
            try {
                prgDialog.setTitle("Please wait...");
                prgDialog.setMessage(message);
                prgDialog.show();
                Log.i(TAG,"prgDialog showing");
            }catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG,"ZipAsyncTask onPreExecute Error "+e.getMessage());
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Kept in a field because onPostExecute reports and opens this same path.
            docFilePath = strings[0];
            return Generate(context,notes,docFilePath);
        }

        @Override
        protected void onPostExecute(Boolean flag) {

            // The dialog is dismissed whatever the result; on failure nothing else happens.
            prgDialog.dismiss();
            if(flag) {
                // Open the generated document
                try {
                    Toast.makeText(context,"MS Word file is generated at your documents " + docFilePath, Toast.LENGTH_LONG).show();
                    File file = new File(docFilePath);

                    // The toast is shown before this call, so it still appears if opening throws;
                    // such an exception is dropped.
                    Task.openFile(context, file);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Returns true only after every zip entry is written and the zip closed. An IOException while
     * assembling the text returns false at once, and any other exception is logged and leaves the
     * result false.
     */
    private static boolean Generate(Context context, List<ResearchNote> notes, String filePath)
    {
        boolean bReturn=false;
        try {
            AssetManager am = context.getAssets();
            InputStream ims_h = am.open("odf_text_h.txt");
            InputStream ims_t = am.open("odf_text_template.txt");
            InputStream ims_f = am.open("odf_text_f.txt");
            InputStream ims_resource = am.open("odf_template/document_rels.xml");

            String sTemplate = getStringFromInputStream(ims_t);

            String resourceData = getStringFromInputStream(ims_resource);

            List<String> resources = new ArrayList<String>();

            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                // sb ends up holding the whole document.xml text: the header, one filled template
                // per note, then the footer.
                br = new BufferedReader(new InputStreamReader(ims_h));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                // Collects one Relationship element for each photo found, across all notes, for
                // the single relationships file.
                StringBuilder sbPhotoResource = new StringBuilder();
                for (ResearchNote note:notes) {
                    Log.d(TAG, "Prepare content: "+note.getHeading());
                    // Loads the saved note so the placeholders are filled from its file rather
                    // than from the catalog fields alone.
                    note.readFromFile(context);

                    // Each note starts from a fresh copy of the template; String.replace swaps
                    // every occurrence, and a placeholder not present in the template is left
                    // alone.
                    String data = sTemplate;
                    data = data.replace("{{Heading}}",TextUtils.htmlEncode(note.getHeading()));
                    data = data.replace("{{Date}}", TextUtils.htmlEncode(note.getNoteDate().toString()));
                    data = data.replace("{{Folios}}", TextUtils.htmlEncode(Utils.joinString(note.getFolios())));
                    data = data.replace("{{Content}}", TextUtils.htmlEncode(note.getContent()));
                    data = data.replace("{{Tags}}", TextUtils.htmlEncode(Utils.joinString(note.getTags())));
                    data = data.replace("{{Reference}}", TextUtils.htmlEncode(note.getReference().toString()));

                    // Handle pictures
                    if(note.getPhotos().size()>0) {
                        String dataPhotos="";
                        for(String photo:note.getPhotos()) {
                            Log.d(TAG, "photo: "+photo);
                            File file = new File(Global.PICTURE_FOLDER + "/" + photo);
                            // A missing file gets no markup, no relationship and no zip entry,
                            // since only found photos are added to resources.
                            if (file.exists()) {
                                Log.d(TAG, "photo found ");

                                // The name without .jpg becomes the relationship id: photo
                                // "123.jpg" gives r:id "123" in the picture markup, and Id "123"
                                // with Target "123.jpg", which resolves against word/, where the
                                // photo is zipped.
                                String photoId = photo.replace(".jpg","");
                                dataPhotos = dataPhotos + "<w:pict><v:shape id=\"myShape1\" type=\"#_x0000_t75\" style=\"width:400; height:300\"><v:imagedata r:id=\""+photoId+"\"/></v:shape></w:pict>";

                                sbPhotoResource.append("<Relationship Id=\""+photoId+"\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image\" Target=\""+photo+"\"/>");
                                // Add into resource list
                                resources.add(photo);

                            } else {
                                Log.d(TAG, "photo not found");
                            }
                        }
                        // Replaced only when the note has photos; otherwise the marker comment
                        // stays in the XML.
                        data = data.replace("<!--PhotoContent-->", dataPhotos);
                    }
                    sb.append(data);
                }

                br.close();
                br = new BufferedReader(new InputStreamReader(ims_f));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                resourceData = resourceData.replace("<!--PhotoContent-->",sbPhotoResource.toString());

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "IOException WriteFile:" + e.getMessage());
                return false;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.v(TAG,"Start zipping...");
            //List of files to be zipped
            String[] files = new String[]{ "word/document.xml","word/_rels/document.xml.rels","docProps/app.xml",
                    "docProps/core.xml","word/theme/theme1.xml","word/fontTable.xml","word/settings.xml",
                    "word/styles.xml","word/webSettings.xml","[Content_Types].xml","_rels/.rels"};
            // files and fileSources are parallel: entry i is named files[i] and, from index 2 on,
            // copied from odf_template/fileSources[i]. Entries 0 and 1 come from memory, so their
            // sources only appear in the log. A new part needs an entry in both arrays at the same
            // index.
            String[] fileSources = new String[]{ "word/document.xml","document_rels.xml","docProps/app.xml",
                    "docProps/core.xml","word/theme/theme1.xml","word/fontTable.xml","word/settings.xml",
                    "word/styles.xml","word/webSettings.xml","[Content_Types].xml","a.rels"};

            // Creates the public documents folder before the output stream is opened, so a
            // filePath inside it can be written on first use.
            new File(Global.PUBLIC_DOC_FOLDER).mkdirs();
            //create byte buffer
            byte[] buffer = new byte[BUFFER];
            FileOutputStream fos = new FileOutputStream(filePath);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

            InputStream is = null;
            // Index 0 is the assembled document.xml and index 1 the patched relationships text.
            for(int i=0;i<files.length;i++){
                Log.v(TAG,"Adding: "+files[i]);
                if(i==0) {
                    is = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
                } else if(i==1) {
                    is = new ByteArrayInputStream(resourceData.getBytes("UTF-8"));
                } else {
                    is = am.open("odf_template/" + fileSources[i]);
                }
                if(is==null) {
                    Log.e(TAG, "Error : is null for " + files[i]);
                }
                BufferedInputStream bis = new BufferedInputStream(is,BUFFER);
                ZipEntry entry = new ZipEntry(files[i]);
                zos.putNextEntry(entry);
                int count;
                // Copies at most BUFFER bytes at a time until read returns -1.
                while((count = bis.read(buffer, 0, BUFFER)) != -1)
                {
                    zos.write(buffer, 0, count);
                }
                bis.close();
                Log.v(TAG,"Added: "+files[i] + " File name "+fileSources[i]);
            }

            // Add all photos
            for(String photo:resources) {
                // Stored under word/ to match the relationship targets; the file is checked again
                // in case it was removed after the text was built.
                Log.v(TAG,"Adding: word/" + photo);
                File file = new File(Global.PICTURE_FOLDER + "/" + photo);
                if (file.exists()) {
                    is = new BufferedInputStream(new FileInputStream(Global.PICTURE_FOLDER + "/" + photo));
                    BufferedInputStream bis = new BufferedInputStream(is,BUFFER);
                    ZipEntry entry = new ZipEntry("word/" + photo);
                    zos.putNextEntry(entry);
                    int count;
                    while((count = bis.read(buffer, 0, BUFFER)) != -1)
                    {
                        zos.write(buffer, 0, count);
                    }
                    bis.close();
                } else {
                    Log.v(TAG,"Does not exist: " +photo);
                }
            }

            // Closing finishes the last entry and writes the zip directory, without which the
            // archive cannot be read.
            zos.close();
            Log.v(TAG, "All done ");
            bReturn=true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception WriteFile:" + e.getMessage());
        }
        return bReturn;
    }

    /**
     * Reads the stream with the platform default charset and joins lines with no separator, e.g.
     * "<a>" and "</a>" give "<a></a>". On a read error the text read so far is returned; the
     * stream is closed through the reader.
     */
    private static String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}

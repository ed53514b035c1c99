package in.co.belrato.rnotes;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import in.co.belrato.bll.Global;
import in.co.belrato.bll.OpenDocument;
import in.co.belrato.bll.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class DemoActivity extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        Button btn_export = (Button) findViewById(R.id.btn_notetohtml);
        btn_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is given Global.ResearchNotes itself, so notes added or removed while
                // it runs are seen by the background work.
                new OpenDocument.ZipAsyncTask(DemoActivity.this, Global.ResearchNotes).execute(Global.PUBLIC_DOC_FOLDER + "/MyResearchNotes.docx");
            }
        });

        Button btn_unzip = (Button) findViewById(R.id.btn_unzip);
        btn_unzip.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                try {
                    Log.v(Global.TAG, "btn_unzip clicked...");
                    // The asset stream is not closed here; any exception from opening, copying or
                    // listing lands in the catch below and is only logged.
                    InputStream inputStream = getAssets().open("sample_data.zip");
                    // Copy the bundled sample zip into HOME_FOLDER and log its .rnote entries
                    File f = Utils.createFileFromInputStream(inputStream, Global.HOME_FOLDER+"/sample_data.zip");
                    List<String> fileNames = Utils.listArchive(f);
                    for (String name: fileNames) {
                        // Other archive entries are listed but ignored; the suffix check is
                        // case-sensitive, so ".RNOTE" is skipped.
                        if(name.endsWith(".rnote"))
                            Log.i(Global.TAG, "File : "+name);
                    }
                }catch (Exception e){
                    Log.e(Global.TAG, "Exception "+e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_demo, menu);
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
            // Throws IndexOutOfBoundsException when Global.ResearchNotes is empty, so this menu
            // item assumes at least one note is already loaded.
            String s = Utils.convertToHTML(this, Global.ResearchNotes.get(0));
            Log.d(Global.TAG, "Converted html: \n"+s);
            return true;
        }

        // Unhandled items go to the superclass, which covers Home/Up when a parent activity is
        // declared.
        return super.onOptionsItemSelected(item);
    }
}

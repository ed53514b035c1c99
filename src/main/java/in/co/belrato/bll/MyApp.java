/*
 * Sets up shared state once per process when the application starts, before any activity runs.
 */
package in.co.belrato.bll;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import in.co.belrato.rnotes.R;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        Log.i(Global.TAG, "MyApp onCreate");
        super.onCreate();
        initSingletons();
    }

    protected void initSingletons() {
        Log.i(Global.TAG, "MyApp initSingletons");
        // The database helper is created and opened first, on the main thread; the folder paths
        // are then set under external storage plus the external_folder string.
        Global.dh = new DBHelper(getApplicationContext());
        Global.initInstance();
        Global.HOME_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getApplicationContext().getString(R.string.external_folder);
        Global.PICTURE_FOLDER = Global.HOME_FOLDER + "/Pictures";
        Global.PUBLIC_DOC_FOLDER = Global.HOME_FOLDER + "/Documents";
    }

    public void customAppMethod() {
    }
}

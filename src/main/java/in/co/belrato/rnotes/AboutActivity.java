/*
 * Fills the About screen's single text view with the app name and, on a second line, the installed
 * version name.
 */
package in.co.belrato.rnotes;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Starts empty so that a failed lookup still gives text, ending in "Version " with nothing
        // after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        ((TextView) findViewById(R.id.tv_about)).setText(getString(R.string.app_name) + "\nVersion " + version);
    }
}

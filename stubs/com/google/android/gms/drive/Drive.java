// Stand-in for the Google Play services class Drive. Here its constants are plain strings that
// GoogleApiClient.Builder accepts, and DriveApi works on a local folder instead of Google Drive.
package com.google.android.gms.drive;

public final class Drive {
    public static final String API = "drive";
    public static final String SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}

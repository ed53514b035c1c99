// Stand-in for the Google Play services class DriveId. Here an id is the item's path relative to the
// local Drive folder ("" for the root folder, '/' between folder names).
package com.google.android.gms.drive;

public class DriveId {
    final String path;

    DriveId(String path) {
        this.path = path;
    }

    DriveId child(String name) {
        return new DriveId(path.isEmpty() ? name : path + "/" + name);
    }

    public String encodeToString() {
        return "DriveId:" + path;
    }
}

// Stand-in for the Google Play services class Metadata. Here it is what DriveFolder.listChildren() read
// from an item's side file (title, description) plus the item's DriveId.
package com.google.android.gms.drive;

import java.util.Properties;

public class Metadata {
    private final DriveId driveId;
    private final Properties values;

    Metadata(DriveId driveId, Properties values) {
        this.driveId = driveId;
        this.values = values;
    }

    /** "Untitled" when the item was created without a title. */
    public String getTitle() {
        return values.getProperty(MetadataChangeSet.TITLE, "Untitled");
    }

    public String getDescription() {
        return values.getProperty(MetadataChangeSet.DESCRIPTION);
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Always false: nothing trashes items in this stand-in. */
    public boolean isTrashed() {
        return false;
    }
}

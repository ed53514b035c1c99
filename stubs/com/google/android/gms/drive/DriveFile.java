// Stand-in for the Google Play services interface DriveFile. Here a file is a real file inside the
// local Drive folder; open() reads its bytes (read mode) or prepares new bytes to commit (write mode).
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveFile {
    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;
    public static final int MODE_WRITE_ONLY = ParcelFileDescriptor.MODE_WRITE_ONLY;

    /** Progress listener type of open(); never called here, since opening a local file is immediate. */
    public interface DownloadProgressListener {
    }

    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    /** A missing item, an unknown mode or a read error gives a failed status and null contents. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, final int mode,
            DownloadProgressListener listener) {
        return new PendingResult<DriveApi.DriveContentsResult>(() -> {
            File item = DriveApi.fileOf(id);
            try {
                if (item != null && item.isFile() && (mode == MODE_READ_ONLY || mode == MODE_WRITE_ONLY)) {
                    byte[] bytes = mode == MODE_READ_ONLY ? DriveApi.readBytes(item) : new byte[0];
                    return new DriveApi.DriveContentsResult(new Status(true),
                            new DriveContents(id, mode, bytes));
                }
            } catch (IOException e) {
                // reported below as a failed status
            }
            return new DriveApi.DriveContentsResult(new Status(false), null);
        });
    }
}

// Stand-in for the Google Play services interface DriveFolder. Here a folder is a real folder inside the
// local Drive folder: listing reads it, creating writes a new item (plus its side file) into it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveFolder {
    private final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    /** Items come in creation order; a failed listing gives no buffer. */
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        return new PendingResult<DriveApi.MetadataBufferResult>(() -> {
            List<Metadata> items = new ArrayList<Metadata>();
            File dir = DriveApi.fileOf(id);
            File[] files = dir == null ? null : dir.listFiles();
            boolean ok = files != null;
            try {
                Arrays.sort(ok ? files : new File[0]);
                for (int i = 0; ok && i < files.length; i++) {
                    String name = files[i].getName();
                    File item = new File(dir, name.replaceFirst("\\.properties$", ""));
                    if (name.endsWith(".properties") && item.exists()) {
                        items.add(new Metadata(id.child(item.getName()), DriveApi.readMeta(item)));
                    }
                }
            } catch (IOException e) {
                ok = false;
                items.clear();
            }
            return new DriveApi.MetadataBufferResult(new Status(ok), ok ? new MetadataBuffer(items) : null);
        });
    }

    /** Writes what was written to contents as a new file of this folder, then closes contents. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client,
            final MetadataChangeSet changes, final DriveContents contents) {
        return new PendingResult<DriveFileResult>(() -> {
            byte[] content = contents == null ? new byte[0] : contents.written();
            DriveId created = content == null ? null : DriveApi.create(id, changes, content);
            if (contents != null) {
                contents.discard(client);
            }
            return new DriveFileResult(new Status(created != null));
        });
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client,
            final MetadataChangeSet changes) {
        return new PendingResult<DriveFolderResult>(() -> {
            DriveId created = DriveApi.create(id, changes, null);
            return new DriveFolderResult(new Status(created != null),
                    created == null ? null : new DriveFolder(created));
        });
    }

    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class DriveFolderResult {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        public Status getStatus() {
            return status;
        }

        /** null when the status is a failure. */
        public DriveFolder getDriveFolder() {
            return folder;
        }
    }
}

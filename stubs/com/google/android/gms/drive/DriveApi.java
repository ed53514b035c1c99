// Stand-in for the Google Play services interface DriveApi. Here the "Drive" is a folder on this
// machine named by the system property drive.folder (default <java.io.tmpdir>/drive), read at each
// use. Every item is stored under a unique name of its own, next to a side file "<name>.properties"
// holding its title, description and MIME type. This class also keeps the file helpers of the package.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

public class DriveApi {
    DriveApi() {
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId(""));
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return new DriveFolder(id);
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    /** Empty contents, to be filled and then passed to DriveFolder.createFile(). */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<DriveContentsResult>(() -> new DriveContentsResult(
                new Status(true), new DriveContents(null, DriveFile.MODE_WRITE_ONLY, new byte[0])));
    }

    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        /** null when the status is a failure. */
        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static class MetadataBufferResult {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status getStatus() {
            return status;
        }

        /** null when the status is a failure. */
        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    // ---- helpers shared by the classes of this package ----

    static File root() {
        String fallback = new File(System.getProperty("java.io.tmpdir"), "drive").getPath();
        return new File(System.getProperty("drive.folder", fallback));
    }

    /** The item's file or folder; null for a null id. */
    static File fileOf(DriveId id) {
        return id == null ? null : id.path.isEmpty() ? root() : new File(root(), id.path);
    }

    static File sideFile(File item) {
        return new File(item.getParentFile(), item.getName() + ".properties");
    }

    /**
     * Creates a new item in the folder parent: a folder when content is null, else a file holding
     * content. Returns its id, or null when that failed.
     */
    static DriveId create(DriveId parent, MetadataChangeSet changes, byte[] content) {
        File dir = fileOf(parent);
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        String name = System.currentTimeMillis() + "-" + UUID.randomUUID(); // sorts by creation time
        File item = new File(dir, name);
        try {
            if (content == null) {
                if (!item.mkdir()) {
                    return null;
                }
            } else {
                writeBytes(item, content);
            }
            Properties meta = new Properties();
            if (changes != null) {
                changes.applyTo(meta);
            }
            writeMeta(item, meta);
            return parent.child(name);
        } catch (IOException e) {
            return null;
        }
    }

    static Properties readMeta(File item) throws IOException {
        Properties meta = new Properties();
        try (InputStream in = new FileInputStream(sideFile(item))) {
            meta.load(in);
        }
        return meta;
    }

    static void writeMeta(File item, Properties meta) throws IOException {
        try (OutputStream out = new FileOutputStream(sideFile(item))) {
            meta.store(out, null);
        }
    }

    static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    static void writeBytes(File file, byte[] content) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}

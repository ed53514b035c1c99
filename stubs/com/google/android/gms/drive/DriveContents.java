// Stand-in for the Google Play services interface DriveContents. Here the contents are the bytes read
// from a file of the local Drive folder plus a buffer for new bytes, which commit() writes back to the
// file (or DriveFolder.createFile() writes to a new file). discard() drops both.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DriveContents {
    private final DriveId target; // null for new contents
    private final int mode;
    private byte[] read;
    private ByteArrayOutputStream written = new ByteArrayOutputStream();
    private boolean closed;

    DriveContents(DriveId target, int mode, byte[] read) {
        this.target = target;
        this.mode = mode;
        this.read = read;
    }

    public OutputStream getOutputStream() {
        checkOpen();
        return written;
    }

    public InputStream getInputStream() {
        checkOpen();
        return new ByteArrayInputStream(read);
    }

    /** Replaces the file's bytes with what was written; applies changes to its metadata unless null. */
    public PendingResult<Status> commit(GoogleApiClient client, final MetadataChangeSet changes) {
        return new PendingResult<Status>(() -> {
            byte[] content = written();
            File item = DriveApi.fileOf(target);
            boolean ok = false;
            if (content != null && item != null && item.isFile() && mode == DriveFile.MODE_WRITE_ONLY) {
                try {
                    DriveApi.writeBytes(item, content);
                    if (changes != null) {
                        Properties meta = DriveApi.readMeta(item);
                        changes.applyTo(meta);
                        DriveApi.writeMeta(item, meta);
                    }
                    ok = true;
                } catch (IOException e) {
                    ok = false;
                }
            }
            discard(client);
            return new Status(ok);
        });
    }

    public void discard(GoogleApiClient client) {
        closed = true;
        read = null;
        written = null;
    }

    /** The bytes written so far, or null once closed. */
    byte[] written() {
        return closed ? null : written.toByteArray();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("DriveContents already committed or discarded");
        }
    }
}

// Stand-in for the Google Play services class MetadataChangeSet. Here it holds the title, MIME type
// and description to write into an item's side file (java.util.Properties) in the local Drive folder.
package com.google.android.gms.drive;

import java.util.Properties;

public class MetadataChangeSet {
    static final String TITLE = "title";
    static final String MIME_TYPE = "mimeType";
    static final String DESCRIPTION = "description";

    private final Properties values;

    private MetadataChangeSet(Properties values) {
        this.values = values;
    }

    void applyTo(Properties target) {
        target.putAll(values);
    }

    public static class Builder {
        private final Properties values = new Properties();

        public Builder setTitle(String title) {
            return set(TITLE, title);
        }

        public Builder setMimeType(String mimeType) {
            return set(MIME_TYPE, mimeType);
        }

        public Builder setDescription(String description) {
            return set(DESCRIPTION, description);
        }

        public MetadataChangeSet build() {
            Properties copy = new Properties();
            copy.putAll(values);
            return new MetadataChangeSet(copy);
        }

        private Builder set(String key, String value) {
            if (value != null) {
                values.setProperty(key, value);
            }
            return this;
        }
    }
}

// Stand-in for io.realm.RealmConfiguration (Realm's database needs its native library): names the
// in-memory store that Realm opens (a path in the app's files folder) and says whether the UI
// thread may query and write it.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File directory;
    private final String name;
    private final boolean queriesOnUiThread;
    private final boolean writesOnUiThread;

    private RealmConfiguration(Builder builder) {
        directory = builder.directory;
        name = builder.name;
        queriesOnUiThread = builder.queriesOnUiThread;
        writesOnUiThread = builder.writesOnUiThread;
    }

    public String getRealmFileName() {
        return name;
    }

    public String getPath() {
        return new File(directory, name).getPath();
    }

    public boolean isAllowQueriesOnUiThread() {
        return queriesOnUiThread;
    }

    public boolean isAllowWritesOnUiThread() {
        return writesOnUiThread;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private boolean queriesOnUiThread = true;
        private boolean writesOnUiThread = false;

        public Builder() {
            directory = Realm.getDirectory();
            if (directory == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            name = filename;
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allow) {
            queriesOnUiThread = allow;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            writesOnUiThread = allow;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

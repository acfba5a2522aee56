// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

/** Names a store and says how to open it. Configurations with the same name share one store. */
public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final RealmMigration migration;
    final boolean writesOnUiThread;
    final boolean queriesOnUiThread;

    private RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        migration = b.migration;
        writesOnUiThread = b.writesOnUiThread;
        queriesOnUiThread = b.queriesOnUiThread;
    }

    public static class Builder {
        /**
         * The name is fixed in this stub; Realm's Builder also defaults to default.realm, but its
         * name() lets the caller change it.
         */
        private final String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;
        private boolean writesOnUiThread;
        private boolean queriesOnUiThread = true;

        public Builder allowWritesOnUiThread(boolean allow) {
            writesOnUiThread = allow;
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allow) {
            queriesOnUiThread = allow;
            return this;
        }

        public Builder schemaVersion(long version) {
            // This stub keeps a negative version, where Realm rejects one with
            // IllegalArgumentException.
            schemaVersion = version;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

/*
 * Keeps one SQLite open helper per database file name, opening the file and a single greenDAO
 * session on first use. Deleting marks a helper unusable and drops it from the cache; its database
 * file, journal and document directories are removed when the helper is finalized, or right away
 * when cleanup is called. Any version change rebuilds the schema from scratch.
 */
package com.dalvoza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvoza.common.DSApplication;
import com.dalvoza.dataaccess.DataProviderException;

import java.io.File;
import java.io.IOException;
import java.util.WeakHashMap;

public class DocuSignDB extends DaoMaster.OpenHelper {

    /**
     * Must be set through setApplication before get or cleanup, since both use this context.
     */
    private static DSApplication sApp;
    /**
     * Keys are weak: an entry can vanish once nothing else refers to its key string, and get then
     * builds a new helper for that name.
     */
    private static final WeakHashMap<String, DocuSignDB> sDBs = new WeakHashMap<String, DocuSignDB>();

    public static final String DB_NAME = "com.dalvoza.db";
    
    private DaoSession m_Session;
    private boolean mIsDeleted;

    public static synchronized void setApplication(DSApplication app) {
        sApp = app;
    }

    public static synchronized DocuSignDB get(String dbName) {
        if (!sDBs.containsKey(dbName)) {
            sDBs.put(dbName, new DocuSignDB(sApp, dbName));
        }
        return sDBs.get(dbName);
    }

    public static String getDBName(SQLiteDatabase db) {
        // Only the file name is kept, so passing it to get reopens this same file; a null path
        // gives null.
        return db.getPath() == null ? null : new File(db.getPath()).getName();
    }
    
    private DocuSignDB(Context context, String dbName) {
        super(context.getApplicationContext(), dbName, null);
    }

    public DaoSession getSession() throws DataProviderException {
        if (mIsDeleted) {
            throw new DataProviderException("Database has been deleted.");
        }

        // Opened lazily and kept, so all callers of one helper share a single session and its
        // identity scopes.
        if (m_Session == null) {
            DaoMaster master = new DaoMaster(getWritableDatabase());
            m_Session = master.newSession();
        }

        return m_Session;
    }

    /**
     * Sets a flag and drops this instance from the cache, so get builds a new helper. The files
     * are removed in finalize, once this instance is collected.
     */
    public void delete() {
        Log.d("DocuSignDB", "Marking deleted.");
        mIsDeleted = true;
        synchronized (DocuSignDB.class) {
            // The identity check keeps a newer helper already cached under the same name from
            // being removed.
            if (sDBs.get(getDatabaseName()) == this) {
                sDBs.remove(getDatabaseName());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are handled like upgrades, so a file written with another schema version
        // loses its data instead of failing to open.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }

    @Override
    protected void finalize() throws Throwable {
        if (mIsDeleted) {
            Log.d("DocuSignDB", "Deleting myself!");
            close();
            cleanup(getDatabaseName());
        }

        super.finalize();
    }

    public static void cleanup(String dbName) throws IOException {
        File db = sApp.getDatabasePath(dbName);
        db.delete();

        File dbJournal = sApp.getDatabasePath(dbName + "-journal");
        dbJournal.delete();

        DocumentModel.cleanupDirectories(dbName);
    }
}

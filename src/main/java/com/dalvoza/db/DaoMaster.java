/*
 * Defines the greenDAO schema at version 17: static helpers create or drop the table of every
 * entity, an abstract open helper creates them when a database file is first made, and a
 * development helper rebuilds them on any upgrade. An instance registers each DAO class so that
 * its config map can back new DaoSession objects, which carry the DAOs used by the rest of the
 * package.
 */
package com.dalvoza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it triggers
     * onUpgrade, which in the helpers here drops all tables and their data.
     */
    public static final int SCHEMA_VERSION = 17;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Adding an entity means adding it here, in dropAllTables, in the constructor's
        // registrations and in DaoSession, or its table or DAO will be missing.
        CustomFieldModelDao.createTable(db, ifNotExists);
        DocumentModelDao.createTable(db, ifNotExists);
        RecipientModelDao.createTable(db, ifNotExists);
        EnvelopeModelDao.createTable(db, ifNotExists);
        FolderModelDao.createTable(db, ifNotExists);
        EnvelopeFolderJoinDao.createTable(db, ifNotExists);
        AccountModelDao.createTable(db, ifNotExists);
        BillingPlanModelDao.createTable(db, ifNotExists);
        ProfileModelDao.createTable(db, ifNotExists);
        ProfileImageModelDao.createTable(db, ifNotExists);
        SignatureModelDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CustomFieldModelDao.dropTable(db, ifExists);
        DocumentModelDao.dropTable(db, ifExists);
        RecipientModelDao.dropTable(db, ifExists);
        EnvelopeModelDao.dropTable(db, ifExists);
        FolderModelDao.dropTable(db, ifExists);
        EnvelopeFolderJoinDao.dropTable(db, ifExists);
        AccountModelDao.dropTable(db, ifExists);
        BillingPlanModelDao.dropTable(db, ifExists);
        ProfileModelDao.dropTable(db, ifExists);
        ProfileImageModelDao.dropTable(db, ifExists);
        SignatureModelDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false leaves out IF NOT EXISTS, so creation fails if a table already exists;
            // onCreate only runs for a file without a stored schema version.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping with ifExists true keeps a table absent from the old schema from failing
            // the upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds that DAO's config to daoConfigMap; DaoSession reads that map and
        // fails on any class missing from it.
        registerDaoClass(CustomFieldModelDao.class);
        registerDaoClass(DocumentModelDao.class);
        registerDaoClass(RecipientModelDao.class);
        registerDaoClass(EnvelopeModelDao.class);
        registerDaoClass(FolderModelDao.class);
        registerDaoClass(EnvelopeFolderJoinDao.class);
        registerDaoClass(AccountModelDao.class);
        registerDaoClass(BillingPlanModelDao.class);
        registerDaoClass(ProfileModelDao.class);
        registerDaoClass(ProfileImageModelDao.class);
        registerDaoClass(SignatureModelDao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, loading the same row twice within one session returns the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}

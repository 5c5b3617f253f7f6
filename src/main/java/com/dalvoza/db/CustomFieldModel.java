/*
 * Stores one custom field row through greenDAO and moves it between Android components as a
 * Parcelable. An instance attached to a session on a named database file is parcelled as just that
 * file name and its row id, and the receiving side reloads the row through the same database's
 * session. A detached instance is parcelled with all its values. createAndInsert turns a
 * CustomField into a row, reusing any row with the same envelope and name, and getCustomField
 * wraps the row back as a CustomField whose getters and setters read and write the row's fields.
 */
package com.dalvoza.db;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoza.bizobj.CustomField;
import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

public class CustomFieldModel implements Parcelable {

    private Long id;
    private String name;
    private String value;
    private Boolean show;
    private Boolean required;
    private String listItems;
    /**
     * Envelope id passed to createAndInsert; that method matches on this together with name to
     * find an existing row.
     */
    private long envelope;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CustomFieldModelDao myDao;

    /**
     * Built lazily by getCustomField and then reused, so each instance hands out one wrapper.
     */
    private DBCustomField m_CustomField;

    public CustomFieldModel() {
    }

    public CustomFieldModel(Long id) {
        this.id = id;
    }

    public CustomFieldModel(Long id, String name, String value, Boolean show, Boolean required, String listItems, long envelope) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.show = show;
        this.required = required;
        this.listItems = listItems;
        this.envelope = envelope;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity: myDao becomes null, and delete, update and refresh
        // then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCustomFieldModelDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public String getListItems() {
        return listItems;
    }

    public void setListItems(String listItems) {
        this.listItems = listItems;
    }

    public long getEnvelope() {
        return envelope;
    }

    public void setEnvelope(long envelope) {
        this.envelope = envelope;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    DaoSession getDaoSession() {
        return daoSession;
    }

    public static final Creator<CustomFieldModel> CREATOR = new Creator<CustomFieldModel>() {
        @Override
        public CustomFieldModel createFromParcel(Parcel source) {
            // The first byte picks the format written by writeToParcel: 1 means only the database
            // file name and row id follow, and any other value means the full values follow in
            // write order.
            if (source.readByte() == 1) {
                String dbName = source.readString();
                long id = source.readLong();
                try {
                    DaoSession session = DocuSignDB.get(dbName).getSession();
                    CustomFieldModelDao dao = session.getCustomFieldModelDao();
                    // uniqueOrThrow raises DaoException when no row has this id, for example if
                    // the row was deleted after the parcel was written; a deleted database instead
                    // fails in getSession and is rethrown as BadParcelableException.
                    return dao.queryBuilder().where(CustomFieldModelDao.Properties.Id.eq(id)).uniqueOrThrow();
                } catch (DataProviderException e) {
                    throw new BadParcelableException(e);
                }
            } else {
                CustomFieldModel cf = new CustomFieldModel();
                cf.name = source.readString();
                cf.value = source.readString();
                // Each nullable Boolean is preceded by a presence byte; when that byte is 0 no
                // value byte follows and the field stays null.
                if (source.readByte() == 1) {
                    cf.show = source.readByte() == 1;
                }
                if (source.readByte() == 1) {
                    cf.required = source.readByte() == 1 ? true : false;
                }
                cf.listItems = source.readString();
                cf.envelope = source.readLong();
                return cf;
            }
        }

        @Override
        public CustomFieldModel[] newArray(int size) {
            return new CustomFieldModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Full values are written when the entity is detached or its database path yields no file
        // name, because the receiver could not reopen that database by name. Example: name "A",
        // value "B", show true and required null write 0, "A", "B", 1, 1, 0, listItems, envelope.
        if (daoSession == null || DocuSignDB.getDBName(daoSession.getDatabase()) == null) {
            dest.writeByte((byte) 0);
            dest.writeString(this.name);
            dest.writeString(this.value);
            dest.writeByte((byte) (this.show == null ? 0 : 1));
            if (this.show != null) {
                dest.writeByte((byte) (this.show ? 1 : 0));
            }
            dest.writeByte((byte) (this.required == null ? 0 : 1));
            if (this.required != null) {
                dest.writeByte((byte) (this.required ? 1 : 0));
            }
            dest.writeString(this.listItems);
            dest.writeLong(this.envelope);
        } else {
            // The receiver reopens this file through the helper's get and queries by id, so the
            // row must already be stored and id must be set.
            dest.writeByte((byte) 1);
            dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
            dest.writeLong(this.id);
        }
    }

    public static CustomFieldModel createAndInsert(CustomField cf, Long envelopeId, DaoSession session) {
        CustomFieldModelDao cfDao = session.getCustomFieldModelDao();

        // unique returns null when no row has this envelope and name, and throws DaoException when
        // more than one does. Reusing the found row keeps its id, so insertOrReplace below
        // overwrites that row instead of adding a second one for the same name.
        CustomFieldModel cfm = cfDao.queryBuilder().where(CustomFieldModelDao.Properties.Envelope.eq(envelopeId),
                CustomFieldModelDao.Properties.Name.eq(cf.getName())).unique();

        if (cfm == null) {
            cfm = new CustomFieldModel();
        }

        cfm.name = cf.getName();
        cfm.value = cf.getValue();
        // show and required come from boolean getters here, so rows built by this method never
        // hold null for them.
        cfm.show = cf.getShow();
        cfm.required = cf.getRequired();
        cfm.listItems = cf.getListItems();
        cfm.envelope = envelopeId;

        // The session picks the DAO registered for CustomFieldModel in DaoSession to run this
        // write.
        session.insertOrReplace(cfm);

        return cfm;
    }

    public DBCustomField getCustomField() {
        if (m_CustomField == null) {
            m_CustomField = new DBCustomField(this);
        }

        return m_CustomField;
    }

    /**
     * Adapter that presents the model as a CustomField: every getter and setter shown here reads
     * or writes the model's field, so changes made through it are stored once update is called on
     * the model.
     */
    static class DBCustomField extends CustomField {
        private final CustomFieldModel mModel;

        private DBCustomField(CustomFieldModel cfm) {
            super();

            mModel = cfm;
        }

        @Override
        public String getListItems() {
            return mModel.getListItems();
        }

        @Override
        public void setListItems(String listItems) {
            // Calling toString on a null argument throws NullPointerException, so setListItems,
            // setValue and setName reject null.
            mModel.setListItems(listItems.toString());
        }

        @Override
        public String getValue() {
            return mModel.getValue();
        }

        @Override
        public void setValue(String value) {
            mModel.setValue(value.toString());
        }

        @Override
        public boolean getRequired() {
            // Unboxes the model's Boolean, so a null required throws NullPointerException; getShow
            // behaves the same for show.
            return mModel.getRequired();
        }

        @Override
        public void setRequired(boolean required) {
            mModel.setRequired(required);
        }

        @Override
        public boolean getShow() {
            return mModel.getShow();
        }

        @Override
        public void setShow(boolean show) {
            mModel.setShow(show);
        }

        @Override
        public String getName() {
            return mModel.getName();
        }

        @Override
        public void setName(String name) {
            mModel.setName(name.toString());
        }

        public static final Creator<DBCustomField> CREATOR = new Creator<DBCustomField>() {

            @Override
            public DBCustomField createFromParcel(Parcel source) {
                // The nested parcel holds the model in one of its two formats; the model's cached
                // wrapper is returned, so all wrappers obtained from one model are the same
                // object.
                CustomFieldModel cfm = source.readParcelable(getClass().getClassLoader());
                return cfm.getCustomField();
            }

            @Override
            public DBCustomField[] newArray(int size) {
                return new DBCustomField[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the model is written, so a wrapper round-trips in whichever format the model
            // chooses.
            dest.writeParcelable(mModel, 0);
        }
    }

}

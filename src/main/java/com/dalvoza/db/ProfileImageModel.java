/*
 * Holds one user's profile picture as a database row of user ID and PNG bytes, with helpers to
 * store, delete and decode it. createAndInsert and delete find the row by the user ID string, so
 * each user maps to at most one reused row. As a Parcelable it travels in one of two forms chosen
 * by a leading flag byte. When attached to a named database it is sent as that name plus the row
 * id and queried again on arrival; otherwise the user ID and raw bytes are copied inline. delete,
 * update and refresh need a DAO set through __setDaoSession.
 */
package com.dalvoza.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

import java.io.ByteArrayOutputStream;

/**
 * Profile image of a user, stored in the database.
 */
public class ProfileImageModel implements Parcelable
{
    // Transient to keep the session out of serialization
    private transient DaoSession daoSession;
    /**
     * Null while the entity is detached; delete, update and refresh then throw DaoException.
     */
    private transient ProfileImageModelDao myDao;

    /**
     * Always null on a copy rebuilt from the inline parcel form, since that form carries no id.
     */
    private Long id;
    private String userId;
    private byte[] profileImage;

    public ProfileImageModel()
    {
    }

    public ProfileImageModel(Long id)
    {
        this.id = id;
    }

    public ProfileImageModel(Long id, String userId, byte[] profileImage)
    {
        this.id = id;
        this.userId = userId;
        this.profileImage = profileImage;
    }

    // KEEP METHODS - put your custom methods here

    // Parcelable implementation

    public static final Parcelable.Creator<ProfileImageModel> CREATOR = new Parcelable.Creator<ProfileImageModel>()
    {
        @Override
        public ProfileImageModel createFromParcel(Parcel source)
        {
            ProfileImageModel envelope;
            // Flag 1 marks the reference form; reads must follow the write order, and Java
            // evaluates readString before the nested readLong, giving name then id.
            if (source.readByte() == 1)
            {
                try {
                    envelope = DocuSignDB.get(source.readString()).getSession().getProfileImageModelDao().queryBuilder().where(ProfileImageModelDao.Properties.Id.eq(source.readLong())).uniqueOrThrow();
                } catch (DataProviderException e) {
                    throw new BadParcelableException(e);
                }
            }
            else
            {
                // The inline copy has no id and no session, so it is detached and a later
                // writeToParcel sends it inline again.
                envelope = new ProfileImageModel();
                envelope.userId = source.readString();
                envelope.profileImage = source.createByteArray();
            }

            return envelope;
        }

        @Override
        public ProfileImageModel[] newArray(int size)
        {
            return new ProfileImageModel[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The reference form is chosen only when a session is attached and its database has a
        // name; otherwise the bytes themselves go into the parcel.
        if (daoSession != null && DocuSignDB.getDBName(daoSession.getDatabase()) != null)
        {
            dest.writeByte((byte)1);
            dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
            dest.writeLong(id);
        }
        else
        {
            dest.writeByte((byte) 0);
            dest.writeString(userId);
            dest.writeByteArray(profileImage);
        }
    }

    /**
     * Utility function to create or update the stored image for a user.
     */
    public static ProfileImageModel createAndInsert(Bitmap image, User user, DaoSession sesh)
    {
        // Reuses the user's existing row if there is one, so a second call for the same user
        // replaces the picture rather than adding a row.
        ProfileImageModel pm = sesh.getProfileImageModelDao().queryBuilder().where(ProfileImageModelDao.Properties.UserId.eq(user.getUserID().toString())).unique();
        if (pm == null)
            pm = new ProfileImageModel(null, user.getUserID().toString(), null);

        if (image != null)
        {
            pm.userId = user.getUserID().toString();
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not lower image quality.
            image.compress(Bitmap.CompressFormat.PNG, 0, blob);
            pm.profileImage = blob.toByteArray();
        }
        else
        {
            // A null image keeps the row but clears its bytes; getImage then returns null.
            pm.profileImage = null;
        }

        // A row found by the query already has an id and is updated; a newly built row goes
        // through insertOrReplace.
        if (pm.id != null)
            sesh.update(pm);
        else
            sesh.insertOrReplace(pm);

        return pm;
    }

    /**
     * Utility function to delete image for user
     */
    public static void delete(User user, DaoSession sesh)
    {
        ProfileImageModel pm = sesh.getProfileImageModelDao().queryBuilder().where(ProfileImageModelDao.Properties.UserId.eq(user.getUserID().toString())).unique();
        // No row for the user means there is nothing to delete.
        if (pm != null)
            sesh.delete(pm);
    }

    /**
     * @return user image for user.
     */
    public Bitmap getImage()
    {
        // BitmapFactory also returns null for bytes it cannot decode, so callers must handle null
        // in both cases.
        return profileImage != null ?
               BitmapFactory.decodeByteArray(profileImage, 0, profileImage.length) :
               null;
    }

    // KEEP METHODS END

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: the DAO is cleared too, and writeToParcel falls back
        // to the inline form.
        myDao = daoSession != null ? daoSession.getProfileImageModelDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public byte[] getProfileImage() {
        return this.profileImage;
    }

    public void setProfileImage(byte[] profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    DaoSession getDaoSession()
    {
        return daoSession;
    }

}

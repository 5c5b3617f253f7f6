/*
 * Maps a per-user signature row between the Signature business object and a greenDAO entity, and
 * carries that entity across Android Parcels. createAndInsert finds the row by user ID, copies the
 * signature's fields in with images compressed to PNG bytes, then updates or inserts it.
 * buildSignature reverses this, decoding the bytes back into Bitmaps. writeToParcel and CREATOR
 * share one layout, in which a leading flag byte chooses between a database name plus a row id,
 * reloaded on the reading side, and the full field list. delete, update and refresh need
 * __setDaoSession to have attached a session first.
 */
package com.dalvoza.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoza.bizobj.Signature;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Entity mapped to the signature table.
 */
public class SignatureModel implements Parcelable {
	
	/**
	 * Primary key, null until the row is inserted; createAndInsert uses null to choose
	 * insertOrReplace over update.
	 */
	private Long id;
	/**
	 * Holds the owning user's ID in its toString() form; createAndInsert and delete look the row
	 * up by it.
	 */
	private String userId;
	private String signatureId;
	private String signature150ImageId;
	private String initials150ImageId;
	private String signatureInitials;
	private String signatureType;
	private String signatureName;
	private String signatureFont;
	private java.util.Date adoptedDateTime;
	private java.util.Date createdDateTime;
	/**
	 * Encoded image bytes; createAndInsert fills them with PNG data and buildImage decodes them
	 * with BitmapFactory.
	 */
	private byte[] signatureImage;
	private byte[] initialImage;
	private String signatureMimeType;
	private String initialMimeType;

	/**
	 * Transient so they are never serialized; set only through __setDaoSession, and myDao stays
	 * null while the entity is detached.
	 */
	private transient DaoSession daoSession;
	private transient SignatureModelDao myDao;

	public static final Parcelable.Creator<SignatureModel> CREATOR = new Parcelable.Creator<SignatureModel>() {
		public SignatureModel createFromParcel(Parcel source) {
			SignatureModel obj = null;
			// The flag byte must be read first, mirroring writeToParcel: 1 means only a database
			// name and a row id follow.
			boolean existing = source.readByte() == 1 ? true : false;
			if (existing) {
				try {
					String dbName = source.readString();
					SignatureModelDao sigModelDao = DocuSignDB.get(dbName).getSession().getSignatureModelDao();
					// Reloads the row from the named database, and uniqueOrThrow fails when no row
					// has that id. A DataProviderException from the lookup is rethrown as
					// BadParcelableException.
					obj = sigModelDao.queryBuilder().where(SignatureModelDao.Properties.Id.eq(source.readLong())).uniqueOrThrow();
				} catch (DataProviderException e) {
					throw new BadParcelableException(e);
				}
			} else {
				obj = new SignatureModel();
				// Field reads follow the exact order of writeToParcel's else branch; reordering
				// either side shifts every later value.
				obj.userId = source.readString();
				obj.signatureId = source.readString();
				obj.signature150ImageId = source.readString();
				obj.initials150ImageId = source.readString();
				obj.signatureInitials = source.readString();
				obj.signatureType = source.readString();
				obj.signatureName = source.readString();
				obj.signatureFont = source.readString();
				    
			    // Each date is preceded by a presence byte, and a 0 leaves the field null with no
			    // long read. For example, a null adoptedDateTime writes only byte 0, so the next
			    // readByte is already createdDateTime's flag.
			    if (source.readByte() == 1) {
			    	   obj.adoptedDateTime = new java.util.Date(source.readLong());
			    }
			    if (source.readByte() == 1) {
			    	   obj.createdDateTime = new java.util.Date(source.readLong());
			    }
			    // createByteArray pairs with writeByteArray, and a null array written on one side
			    // comes back as null.
			    obj.signatureImage = source.createByteArray();
			    obj.initialImage = source.createByteArray();
			    obj.signatureMimeType = source.readString();
			    obj.initialMimeType = source.readString();
			}
			return obj;
		}

		public SignatureModel[] newArray(int size) {
			return new SignatureModel[size];
		}

	};


	public SignatureModel() {
	}

	public SignatureModel(Long id) {
		this.id = id;
	}

	public SignatureModel(Long id, String userId, String signatureId, String signature150ImageId, String initials150ImageId, String signatureInitials, String signatureType, String signatureName, String signatureFont,
			java.util.Date adoptedDateTime, java.util.Date createdDateTime, byte[] signatureImage, byte[] initialImage, String signatureMimeType, String initialMimeType) {
		this.id = id;
		this.userId = userId;
		this.signatureId = signatureId;
		this.signature150ImageId = signature150ImageId;
		this.initials150ImageId = initials150ImageId;
		this.signatureInitials = signatureInitials;
		this.signatureType = signatureType;
		this.signatureName = signatureName;
		this.signatureFont = signatureFont;
		this.adoptedDateTime = adoptedDateTime;
		this.createdDateTime = createdDateTime;
		this.signatureImage = signatureImage;
		this.initialImage = initialImage;
		this.signatureMimeType = signatureMimeType;
		this.initialMimeType = initialMimeType;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session detaches the entity, after which delete, update and refresh throw
		// DaoException.
		myDao = daoSession != null ? daoSession.getSignatureModelDao() : null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	public String getSignature150ImageId() {
		return signature150ImageId;
	}

	public void setSignature150ImageId(String signature150ImageId) {
		this.signature150ImageId = signature150ImageId;
	}

	public String getInitials150ImageId() {
		return initials150ImageId;
	}

	public void setInitials150ImageId(String initials150ImageId) {
		this.initials150ImageId = initials150ImageId;
	}

	public String getSignatureInitials() {
		return signatureInitials;
	}

	public void setSignatureInitials(String signatureInitials) {
		this.signatureInitials = signatureInitials;
	}

	public String getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(String signatureType) {
		this.signatureType = signatureType;
	}

	public String getSignatureName() {
		return signatureName;
	}

	public void setSignatureName(String signatureName) {
		this.signatureName = signatureName;
	}

	public String getSignatureFont() {
		return signatureFont;
	}

	public void setSignatureFont(String signatureFont) {
		this.signatureFont = signatureFont;
	}

	public java.util.Date getAdoptedDateTime() {
		return adoptedDateTime;
	}

	public void setAdoptedDateTime(java.util.Date adoptedDateTime) {
		this.adoptedDateTime = adoptedDateTime;
	}

	public java.util.Date getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(java.util.Date createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	public byte[] getSignatureImage() {
		return signatureImage;
	}

	public void setSignatureImage(byte[] signatureImage) {
		this.signatureImage = signatureImage;
	}

	public byte[] getInitialImage() {
		return initialImage;
	}

	public void setInitialImage(byte[] initialImage) {
		this.initialImage = initialImage;
	}

	public String getSignatureMimeType() {
		return signatureMimeType;
	}

	public void setSignatureMimeType(String signatureMimeType) {
		this.signatureMimeType = signatureMimeType;
	}

	public String getInitialMimeType() {
		return initialMimeType;
	}

	public void setInitialMimeType(String initialMimeType) {
		this.initialMimeType = initialMimeType;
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
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// An entity attached to a session whose database getDBName can name is sent by reference:
		// flag 1, the name, then the id. Otherwise every field is written inline after flag 0.
		if ((daoSession != null) && (DocuSignDB.getDBName(daoSession.getDatabase()) != null)) {
			dest.writeByte((byte) 1);
			dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
			dest.writeLong(id);
		} else {
			dest.writeByte((byte) 0);
			dest.writeString(userId);
			dest.writeString(signatureId);
			dest.writeString(signature150ImageId);
			dest.writeString(initials150ImageId);
			dest.writeString(signatureInitials);
			dest.writeString(signatureType);
			dest.writeString(signatureName);
			dest.writeString(signatureFont);

			// Dates go out as a presence byte followed by epoch milliseconds, so CREATOR can tell
			// a null from a date.
			dest.writeByte((byte) (adoptedDateTime == null ? 0 : 1));
			if (adoptedDateTime != null) {
			   dest.writeLong(adoptedDateTime.getTime());
			}
			dest.writeByte((byte) (createdDateTime == null ? 0 : 1));
			if (createdDateTime != null) {
			   dest.writeLong(createdDateTime.getTime());
			}
			dest.writeByteArray(signatureImage);
			dest.writeByteArray(initialImage);
			dest.writeString(signatureMimeType);
			dest.writeString(initialMimeType);
		}
	}
	
	public static Signature createAndInsert (Signature signature, User user, DaoSession sesh) {
		SignatureModelDao m_SignatureDao = sesh.getSignatureModelDao();
		// An existing row for the user is reused so the user keeps a single record. When unique()
		// returns null, a new entity is filled in instead.
		SignatureModel sm  = m_SignatureDao.queryBuilder().where(SignatureModelDao.Properties.UserId.eq(user.getUserID().toString())).unique();
		if (sm == null) {
			sm = new SignatureModel();
		}
		// A null signature skips every write, leaves the database unchanged and is returned as
		// null.
		if (signature != null) {
			sm.signatureId = signature.getSignatureID().toString();
			sm.userId = user.getUserID().toString();
			
			// The 150 image IDs are copied only when present, so a null here leaves any value
			// already held by a reused row.
			if (signature.getSignature150ImageID() != null) sm.signature150ImageId = signature.getSignature150ImageID().toString();
			if (signature.getInitials150ImageID() != null) sm.initials150ImageId = signature.getInitials150ImageID().toString();
			sm.signatureInitials = signature.getInitialsText();
			sm.signatureName = signature.getSignatureText();
			sm.signatureFont = signature.getStampFont();
			sm.adoptedDateTime = signature.getAdopted();
			sm.createdDateTime = signature.getCreated();
			
			// Let's be sure to null apply image mime types.
			if (signature.getSignatureImage() != null && signature.getSignatureImage().getImageData() != null) {
				ByteArrayOutputStream blob = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 0 is ignored and the full image is
				// kept; the stored mime type is copied from the source image.
				signature.getSignatureImage().getImageData().compress(Bitmap.CompressFormat.PNG, 0, blob);
				
				sm.signatureImage = blob.toByteArray();
				sm.signatureMimeType = signature.getSignatureImage().getMimeType();
			}
			else {
				// Clearing both fields matters when a row is reused; otherwise an old image would
				// outlive a signature that has none.
				sm.signatureImage = null;
				sm.signatureMimeType = null;
			}
			
			// Let's be sure to null apply image mime types.
			if (signature.getInitialsImage() != null && signature.getInitialsImage().getImageData() != null) {
				ByteArrayOutputStream blob = new ByteArrayOutputStream();
				signature.getInitialsImage().getImageData().compress(Bitmap.CompressFormat.PNG, 0, blob);
				
				sm.initialImage = blob.toByteArray();
				sm.initialMimeType = signature.getInitialsImage().getMimeType();
			}
			else {
				sm.initialImage = null;
				sm.initialMimeType = null;
			}
			
			// A reused row already has an id and is updated. A new entity has a null id and goes
			// through insertOrReplace.
			if ( sm.id != null)
				sesh.update( sm );
			else
				sesh.insertOrReplace(sm);
		}
		return signature;
	}
	
	public static void delete(User user, DaoSession sesh) {
		SignatureModelDao m_SignatureDao = sesh.getSignatureModelDao();
		// Removes the row matched by the user's ID; when there is none, nothing happens.
		SignatureModel sm  = m_SignatureDao.queryBuilder().where(SignatureModelDao.Properties.UserId.eq(user.getUserID().toString())).unique();
		if (sm != null) {
			sesh.delete(sm);
		}
	}

	/**
	 * Build a signature bizobj from a signature model.  The image data is converted right back into a real
	 * Bitmap object. 
	 * 
	 * @return Signature bizobj
	 */
	public Signature buildSignature() {
		Signature s = new Signature();
		
		s.setAdopted(adoptedDateTime);
		s.setCreated(createdDateTime);
		s.setStampFont(signatureFont);
		s.setSignatureID(UUID.fromString(signatureId));
		s.setInitialsText(signatureInitials);
		s.setSignatureText(signatureName);
		// The stored signatureType is not copied, so the rebuilt Signature's type is always null.
		s.setType(null);
		if (signature150ImageId != null ) s.setSignature150ImageID(UUID.fromString(signature150ImageId));
		if (initials150ImageId != null ) s.setInitials150ImageID(UUID.fromString(initials150ImageId));
		
		// Let's build the image
		s.setInitialsImage(buildImage(initialImage));
		s.setSignatureImage(buildImage(signatureImage));
		
		return s;
	}
	
	/**
	 * Build an image object given an array of bytes.  If the bytes are null then the decoding
	 * will be skipped and a null image will be put in the model object.
	 * 
	 * 
	 * @param imageArray
	 * @return new image from bytes
	 */
	private Signature.Image buildImage(byte[] imageArray) {
		// With null bytes the image carries a null Bitmap but still gets the PNG mime type.
		// BitmapFactory.decodeByteArray returns null for bytes it cannot decode. Any exception is
		// printed and the image is returned without data or mime type.
		Signature.Image image = new Signature.Image();
		Bitmap bitmap = null;

		try {
			if (imageArray != null) {
				bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
			}
			
			image.setImageData(bitmap);
			image.setMimeType("image/png");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

}

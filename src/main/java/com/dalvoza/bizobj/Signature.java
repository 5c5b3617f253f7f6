/*
 * Describes a user's adopted signature: its IDs, stamp font, kind, text, optional bitmap images
 * for the full signature and the initials, created, adopted and closed dates, and status. It
 * flattens all of this into a Parcel. writeToParcel and readFromParcel must keep the same field
 * order, and two image-presence bytes decide whether each image and its trailing 150 image ID
 * appear in the stream. The nested Image pairs a mime type with a Bitmap and parcels them on its
 * own.
 */
package com.dalvoza.bizobj;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

public class Signature implements Parcelable {

	/**
	 * Image writes the mime type and then the bitmap through writeParcelable, which can carry a
	 * null bitmap that reads back as null.
	 */
	public static class Image implements Parcelable {

		public Image(Parcel source) {

			readFromParcel(source);
		}

		public Image() {

		}

		private String m_MimeType;

		public void setMimeType(String mimeType) {

			m_MimeType = mimeType;
		}

		public String getMimeType() {

			return m_MimeType;
		}

		private Bitmap m_ImageData;

		public void setImageData(Bitmap imageData) {

			m_ImageData = imageData;
		}

		public Bitmap getImageData() {

			return m_ImageData;
		}

		/**
		 * The <code>Parcelable.Creator</code> that instantiates Image objects.
		 * 
		 * @see Parcelable
		 */
		public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

			public Image createFromParcel(Parcel source) {

				return new Image(source);
			}

			public Image[] newArray(int size) {

				return new Image[size];
			}
		};

		public int describeContents() {

			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {

			dest.writeString(getMimeType());

			dest.writeParcelable(getImageData(), 0);
		}

		protected void readFromParcel(Parcel in) {

			m_MimeType = in.readString();

			m_ImageData = in.readParcelable(getClass().getClassLoader());
		}
	}

	public enum Type {
		RubberStamp, Imported, Drawn;
	}

	public enum Status {
		Active, Closed;
	}

	/**
	 * An Image wrapper without a bitmap counts as absent, so writeToParcel then drops that image,
	 * mime type included.
	 */
	public boolean hasSignatureImage() {

		return getSignatureImage() != null && getSignatureImage().getImageData() != null;
	}

	public boolean hasInitialImage() {

		return getInitialsImage() != null && getInitialsImage().getImageData() != null;
	}

	public Signature(Parcel source) {

		readFromParcel(source);
	}

	public Signature() {

	}

	private UUID m_SignatureID;

	public void setSignatureID(UUID signatureID) {

		m_SignatureID = signatureID;
	}

	public UUID getSignatureID() {

		return m_SignatureID;
	}

	private UUID m_Signature150ImageID;

	public void setSignature150ImageID(UUID signature150ImageID) {

		m_Signature150ImageID = signature150ImageID;
	}

	public UUID getSignature150ImageID() {

		return m_Signature150ImageID;
	}

	private UUID m_Initials150ImageID;

	public void setInitials150ImageID(UUID initials150ImageID) {

		m_Initials150ImageID = initials150ImageID;
	}

	public UUID getInitials150ImageID() {

		return m_Initials150ImageID;
	}

	private UUID m_UserID;

	public void setUserID(UUID userID) {

		m_UserID = userID;
	}

	public UUID getUserID() {

		return m_UserID;
	}

	private String m_StampFont;

	public void setStampFont(String stampFont) {

		m_StampFont = stampFont;
	}

	public String getStampFont() {

		return m_StampFont;
	}

	private Type m_Type;

	public void setType(Type type) {

		m_Type = type;
	}

	public Type getType() {

		return m_Type;
	}

	private String m_SignatureText;

	public void setSignatureText(String signatureText) {

		m_SignatureText = signatureText;
	}

	public String getSignatureText() {

		return m_SignatureText;
	}

	private Image m_SignatureImage;

	public void setSignatureImage(Image signatureImage) {
		m_SignatureImage = signatureImage;
	}

	public Image getSignatureImage() {
		return m_SignatureImage;
	}

	private String m_InitialsText;

	public void setInitialsText(String initialsText) {

		m_InitialsText = initialsText;
	}

	public String getInitialsText() {

		return m_InitialsText;
	}

	private Image m_InitialsImage;

	public void setInitialsImage(Image initialsImage) {

		m_InitialsImage = initialsImage;
	}

	public Image getInitialsImage() {

		return m_InitialsImage;
	}

	private Date m_Created;

	public void setCreated(Date created) {

		m_Created = created;
	}

	public Date getCreated() {

		return m_Created;
	}

	private Date m_Adopted;

	public void setAdopted(Date adopted) {

		m_Adopted = adopted;
	}

	public Date getAdopted() {

		return m_Adopted;
	}

	private Date m_Closed;

	public void setClosed(Date closed) {

		m_Closed = closed;
	}

	public Date getClosed() {

		return m_Closed;
	}

	private Status m_Status;

	public void setStatus(Status status) {
		m_Status = status;
	}

	public Status getStatus() {
		return m_Status;
	}

	/**
	 * The <code>Parcelable.Creator</code> that instantiates Signature objects.
	 * 
	 * @see Parcelable
	 */
	public static final Parcelable.Creator<Signature> CREATOR = new Parcelable.Creator<Signature>() {

		public Signature createFromParcel(Parcel source) {

			return new Signature(source);
		}

		public Signature[] newArray(int size) {

			return new Signature[size];
		}
	};

	public int describeContents() {

		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		// Presence is computed once so that the flag bytes and the conditional writes below agree.
		boolean hasSignatureImage = hasSignatureImage(), hasInitialImage = hasInitialImage();

		dest.writeInt(0); // version

		// The signature ID and the created and adopted dates are written without null checks, so
		// all three must be set before parcelling.
		dest.writeLong(getSignatureID().getMostSignificantBits());
		dest.writeLong(getSignatureID().getLeastSignificantBits());

		// A null user ID is written as two zero longs and comes back from readFromParcel as a
		// non-null UUID.
		dest.writeLong(m_UserID == null ? 0 : m_UserID.getMostSignificantBits());
		dest.writeLong(m_UserID == null ? 0 : m_UserID.getLeastSignificantBits());

		dest.writeString(getStampFont());

		// A null type is written as an empty string, which Type.valueOf rejects on read, so it
		// comes back as null.
		dest.writeString(getType() == null ? "" : getType().name());

		dest.writeByte((byte) (hasSignatureImage ? 1 : 0));
		dest.writeByte((byte) (hasInitialImage ? 1 : 0));

		dest.writeString(getSignatureText());
		if (hasSignatureImage)
			dest.writeParcelable(getSignatureImage(), flags);

		dest.writeString(getInitialsText());
		if (hasInitialImage)
			dest.writeParcelable(getInitialsImage(), flags);

		dest.writeLong(getCreated().getTime());

		dest.writeLong(getAdopted().getTime());

		// A null closed date is written as 0 and reads back as a Date at the epoch, not as null.
		dest.writeLong(getClosed() == null ? 0 : getClosed().getTime());

		dest.writeString(getStatus() == null ? "" : getStatus().name());

		// The initials ID comes before the signature ID, the reverse of the image order above, and
		// readFromParcel reads them in this same order.
		if (hasInitialImage) {
			dest.writeLong(getInitials150ImageID() == null ? 0 : getInitials150ImageID().getMostSignificantBits());
			dest.writeLong(getInitials150ImageID() == null ? 0 : getInitials150ImageID().getLeastSignificantBits());
		}
		if (hasSignatureImage) {
			dest.writeLong(getSignature150ImageID() == null ? 0 : getSignature150ImageID().getMostSignificantBits());
			dest.writeLong(getSignature150ImageID() == null ? 0 : getSignature150ImageID().getLeastSignificantBits());
		}
	}

	private void readFromParcel(Parcel in) {

		// Every version from 0 up is read with one layout, and a negative version leaves all
		// fields unset.
		int version = in.readInt();

		if (version >= 0) {

			m_SignatureID = new UUID(in.readLong(), in.readLong());

			m_UserID = new UUID(in.readLong(), in.readLong());

			m_StampFont = in.readString();

			try {
				m_Type = Type.valueOf(in.readString());
			}
			catch (IllegalArgumentException ignored) {
				m_Type = null;
			}

			boolean hasSignatureImage = in.readByte() == 1;
			boolean hasInitialImage = in.readByte() == 1;

			m_SignatureText = in.readString();
			// A missing image becomes an empty Image, so after reading both image getters return
			// non-null while the has-image checks stay false.
			if (hasSignatureImage)
				m_SignatureImage = in.readParcelable(Image.class.getClassLoader());
			else
				m_SignatureImage = new Image();

			m_InitialsText = in.readString();
			if (hasInitialImage)
				m_InitialsImage = in.readParcelable(Image.class.getClassLoader());
			else
				m_InitialsImage = new Image();

			m_Created = new Date(in.readLong());

			m_Adopted = new Date(in.readLong());

			m_Closed = new Date(in.readLong());

			try {
				// The broad catch also turns a null string into a null status.
				m_Status = Status.valueOf(in.readString());
			}
			catch (IllegalArgumentException ignored) {
				m_Status = null;
			}
			catch (Exception ignored) {
				m_Status = null;
			}

			// hasInitialImage() is recomputed from the field just read and matches the flag byte,
			// because a present image was written only with a bitmap and a missing one was
			// replaced by an Image without one.
			if (hasInitialImage())
				try {
					m_Initials150ImageID = new UUID(in.readLong(), in.readLong());
				}
				catch (IllegalArgumentException ignored) {
					m_Initials150ImageID = null;
				}
			else
				m_Initials150ImageID = null;

			if (hasSignatureImage())
				try {
					m_Signature150ImageID = new UUID(in.readLong(), in.readLong());
				}
				catch (IllegalArgumentException ignored) {
					m_Signature150ImageID = null;
				}
			else
				m_Signature150ImageID = null;
		}
	}
}

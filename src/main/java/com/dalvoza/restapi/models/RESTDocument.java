/*
 * Adapts a DocumentModel to the FileDocument type: the accessors read and write the backing model,
 * so a change made through either object shows in both. It also implements Parcelable by writing
 * the file path, MIME type, ID, name and order, then reading them back in the same order into a
 * new model.
 */
package com.dalvoza.restapi.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.FileDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

class RESTDocument extends FileDocument 
{
	DocumentModel mDocumentModel;
	
	public RESTDocument(DocumentModel dm)
	{
		mDocumentModel = dm;
	}
	
	@Override
	public String getFileExtension()
	{
		// The extension is derived from the MIME type rather than stored: "APPLICATION/PDF" is
		// lowercased and looked up as "pdf". A null MIME type throws, and an unknown one returns
		// null.
		return MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType().toLowerCase(Locale.ENGLISH));
	}
	
	@Override
	protected void setData(File f) 
	{
		mDocumentModel.data = f;
	}

	@Override
	protected String _getName() 
	{
		return mDocumentModel.name;
	}
	
	@Override
	public void setID(int id) 
	{
		mDocumentModel.documentId = String.valueOf(id);
	}

	@Override
	public int getID()
	{
		// The ID is kept as text, so a non-numeric documentId throws NumberFormatException.
		return Integer.parseInt(mDocumentModel.documentId);
	}

	@Override
	public void setOrder(int order)
	{
		mDocumentModel.order = order;
	}

	@Override
	public int getOrder() {
		return mDocumentModel.order;
	}
	
	@Override
	public String getMimeType()
	{
		return mDocumentModel.mimeType; 
	}
	
	@Override
	public void setMimeType(String type) 
	{
		mDocumentModel.mimeType= type;	
	}	

	@Override
	public void setName(String title)
	{
		mDocumentModel.name = title;
	}
	
	@Override
	protected File getFile() 
	{		
		return mDocumentModel.data;
	}

	@Override
	public long getDataSize() 
	{
		// data must be set here; File.length returns 0 when the file does not exist.
		return mDocumentModel.data.length();
	}
	
	@Override
	public InputStream getDataStream() throws IOException 
	{
		return new FileInputStream(mDocumentModel.data);
	}
	
	public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() 
	{
		public Document createFromParcel(Parcel source) 
		{
			return new RESTDocument(source);
		}

		public Document[] newArray(int size) {
			return new RESTDocument[size];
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
		   // The order of writes here must match the reads in the private Parcel constructor
		   // exactly.
		   dest.writeString(getFile().getAbsolutePath());
		   dest.writeString(getMimeType());
		   dest.writeInt(getID());
		   dest.writeString(getName());
		   dest.writeInt(getOrder());
	}

	private RESTDocument(Parcel source) 
	{	
       // Starts from an empty model and restores each field through the setters, in the same order
       // writeToParcel wrote them.
       this(new DocumentModel());
       setData (new File(source.readString()));
       setMimeType( source.readString());
       setID(source.readInt());
       setName(source.readString());
       setOrder(source.readInt());
    }
}

/*
 * Supplies a Document's data stream and byte size from the file the subclass returns from getFile,
 * so each read reopens the file and the size is its current length.
 */
package com.dalvoza.bizobj;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract document whose data is backed by a file
 */
public abstract class FileDocument extends Document
{
	protected abstract File getFile();
    protected abstract void setData(File f);
	
    @Override
	public InputStream getDataStream() throws IOException
    {
    	return new FileInputStream(getFile());
    }

    @Override
    public long getDataSize() 
    {
    	return getFile().length();
    }
}

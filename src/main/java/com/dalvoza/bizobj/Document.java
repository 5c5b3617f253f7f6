package com.dalvoza.bizobj;

import android.os.Parcelable;
import android.util.Log;

import com.dalvoza.common.DSUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class Document implements Parcelable {

  protected abstract String _getName();

  /**
   * return the mime type of the document
   * @return
   */
  public abstract String getMimeType();

  /**
   * return length of document in bytes
   * @return
   */
  public abstract long getDataSize();

  /**
   * return id for this document
   * @return
   */
  public abstract int getID();

  public abstract void setID(int id);

  /**
   * return order for document
   * @return
   */
  public abstract int getOrder();

  public abstract void setOrder(int order);

  /**
   * Set the mime type of the document
   * @param mimeType
   */
  public abstract void setMimeType(String mimeType);

  public abstract void setName(String name);

  /**
   * For this doc, return file extension
   * @return
   */
  public abstract String getFileExtension();

  /**
   * Returns a stream for viewing the document. Caller must close the stream.
   * 
   * @return
   * @throws IOException
   */
  public abstract InputStream getDataStream() throws IOException;
  
  /**
   * Binary units: a kilobyte is 1024 bytes and a megabyte is 1024 × 1024.
   */
  public static final double ONEKB=1024.0;
  public static final double ONEMB=(1024.0*1024);
  public static final double TENMB=(1024.0*1024*10);
  
  /**
   * Return data for entire document
   * @return - byte data for document or null if reading or closing the stream failed (exception will also be logged)
   */
  public byte[] getData() {
    // The stream is always closed, even if slurp throws. An IOException from reading or closing
    // turns the result into null.
    try {
      InputStream is = getDataStream();
      try {
        return DSUtil.slurp(is);
      } finally {
        if (is != null)
          is.close();
      }
    } catch (IOException e) {
      Log.d("DocuSign", e.getLocalizedMessage(), e);
      return null;
    }
  }

  /**
   * Return a string that describes size of document
   * @param dataSize
   * @return
   */
  public static String describeSize(long dataSize) {
    // Rounds half up by adding 0.5 before the int cast. 15728640 gives "15mb", 1572864 gives
    // "1.5mb", 1536 gives "2kb", and 512 gives "512 B".
    if(dataSize >= TENMB)
      return ((int)(dataSize/ONEMB+0.5))+"mb";
    else if(dataSize >= ONEMB)
      return (((int)(dataSize*10/ONEMB+0.5))/10.0)+"mb";
    else if(dataSize >= ONEKB)
      return ((int)(dataSize/ONEKB+0.5))+"kb";
    else
      return dataSize+" B";
  }

  /**
   * Return the name of the document 
   * @return
   */
  public final String getName() {
    // Replaces the literal sequence "&#<>" with an underscore
    return _getName().replaceAll("&#<>", "_");
  }

  // Trims the doc name and cuts it to at most 100 chars
  public String getSubjectCompatibleDocName()
  {
    // Empty or all-space names yield "". Trimming again after the cut means a result can be
    // shorter than 100 chars.
    String docName = getName().trim();
    if (docName.length() <= 100) {
      return docName;
    }
    return docName.substring(0, 100).trim();
  }

  public final static Set<String> SUPPORTED_MIME_TYPES;
  static{
    Set<String> ts=new HashSet<String>();
    ts.add("image/*");
    ts.add("application/pdf");
    ts.add("application/msword");
    ts.add("application/vnd.msword");
    ts.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    ts.add("application/vnd.ms-excel");
    ts.add("application/vnd.ms-word");
    ts.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    ts.add("application/vnd.ms-powerpoint");
    ts.add("application/mspowerpoint");
    ts.add("application/vnd-mspowerpoint");
    ts.add("applicaiton/ms-powerpoint");
    ts.add("application/mspowerpnt");
    ts.add("application/powerpoint");
    ts.add("application/x-powerpoint");
    ts.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
    ts.add("application/rtf");
    ts.add("text/rtf");
    ts.add("text/html");
    ts.add("text/plain");
    SUPPORTED_MIME_TYPES=Collections.unmodifiableSet(ts);
  }
}

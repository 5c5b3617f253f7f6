/*
 * Builds a multipart/form-data body that uploads a new signature: a JSON part describing a
 * signature generated from the user's name, then a PNG part holding the bitmap.
 * getRequestProperties sets the boundary header and computes Content-Length by running
 * writeMessage once into a byte-counting stream, so the body is produced twice, once to count and
 * once to send. The counted length matches the sent body only while writeMessage yields the same
 * bytes on each run.
 */
package com.dalvoza.restapi;

import android.graphics.Bitmap;

import com.dalvoza.bizobj.Signature;
import com.dalvoza.bizobj.User;
import com.dalvoza.common.Base64;
import com.dalvoza.common.DSUtil;
import com.dalvoza.restapi.models.UserSignaturesModel;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Map;
import java.util.Random;

final class SigAndSigImageUpload extends RESTBase.Call 
{
	private static final String IMAGE_PNG = "image/png";
	private final Bitmap m_Image;
	private final String m_SignatureType;
	private final User m_User;
	private final Gson m_Gson;
	/**
	 * Twenty-four random bytes, Base64-encoded without line breaks, give a 32-character boundary
	 * that is chosen once per class load and shared by every upload.
	 */
	private static final String MULTIPART_BOUNDARY;

	static
	{
		Random rnd = new Random();
		byte[] bytes = new byte[24];
		rnd.nextBytes(bytes);
		MULTIPART_BOUNDARY = Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}

	/**
	 * Discards bytes and only counts them; OutputStream's default array writes call this per-byte
	 * write, so bulk writes are counted too.
	 */
	private static class ByteCounterOutputStream extends OutputStream
	{
		private int m_BytesWritten;
		
		public int getBytesWritten()
		{
			return m_BytesWritten;
		}
		
		@Override
		public void write(int b) throws IOException 
		{
			m_BytesWritten++;
		}
	}
	
	SigAndSigImageUpload(Gson gson, URL url, RESTBase.RequestType reqType, User user, Bitmap image, String signatureType, RESTBase restBase)
	{
		// Call is an inner class of RESTBase, so this qualified super call binds the request to
		// the given RESTBase instance.
		restBase.super(url, reqType, user);
		m_Image = image;
		m_SignatureType = signatureType;
		m_User = user;
		m_Gson = gson;
	}

	@Override
	public Map<String, String> getRequestProperties() {
	    Map<String, String> props = super.getRequestProperties();
	    props.put("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);
		ByteCounterOutputStream bcos = new ByteCounterOutputStream();
	    try 
	    {
			writeMessage(bcos);
		} 
	    catch (IOException e) 
		{
			// Nothing we can do here
		}
	    // If writeMessage throws partway, the header gets the count reached before the failure.
	    props.put("Content-Length", String.format("%d", bcos.getBytesWritten()));
	    return props;
	}

	@Override
	public void writeMessage(OutputStream os) throws IOException 
	{
		OutputStreamWriter osw = new OutputStreamWriter(os);
		Signature signature = createSignature(m_User);
		String fileName; 
		
		// The image part's filename is the signature text for type "signature" and the initials
		// text for any other value.
		if ("signature".equals(m_SignatureType))
			fileName = signature.getSignatureText();
		else
			fileName = signature.getInitialsText();
		
		String json = m_Gson.toJson(new UserSignaturesModel(signature));
		osw.write("\r\n\r\n--");
		osw.write(MULTIPART_BOUNDARY);
		osw.write("\r\n");
		osw.write("Content-Type: application/json\r\n");
		osw.write("Content-Disposition: form-data\r\n\r\n");
		osw.write(json);
		// This flush is needed before piping, because the writer buffers and would otherwise emit
		// the header text after the raw PNG bytes.
		osw.flush();
		osw.write("\r\n--");
		osw.write(MULTIPART_BOUNDARY);
		osw.write("\r\n");
		osw.write("Content-Type: ");
		osw.write(IMAGE_PNG);
		osw.write("\r\n");
		osw.write(String.format("Content-Disposition: file; filename=\"%s\"\r\n\r\n", fileName));
		osw.flush();
		
		InputStream is = new ByteArrayInputStream(convertImageToBytes(m_Image));
		try 
		{
			DSUtil.pipe(is, os);
		} 
		finally
		{
			is.close();
		}
		osw.write("\r\n--");
		osw.write(MULTIPART_BOUNDARY);
		osw.write("--\r\n");
		osw.flush();
	}

	@Override
	public boolean isDebug() 
	{
		return true;
	}
	
	private byte[] convertImageToBytes(Bitmap image) throws IOException 
	{
		if (image == null)
		{
			throw new IOException("Unable to load image.");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
		
	/**
	 * Takes the first character, a space, and the character after the first space if there is one.
	 * For example, "Ab Cd Ef" gives "A C" and "Ab" gives "A ". An empty user name makes charAt(0)
	 * throw.
	 */
	private String getUserInitials(User user) 
	{
		StringBuilder initials = new StringBuilder();
		String userName = user.getUserName();
		initials.append(userName.charAt(0));
		initials.append(" ");
		initials.append((userName.indexOf(" ") > -1) ? userName
		.charAt(userName.indexOf(" ") + 1) : "");
		return initials.toString();
	}
	
	private Signature createSignature(User user) 
	{
		Signature signature = new Signature();
		signature.setStampFont("7_DocuSign");
		signature.setSignatureText(user.getUserName());
		signature.setInitialsText(getUserInitials(user));
		return signature;
	}
}

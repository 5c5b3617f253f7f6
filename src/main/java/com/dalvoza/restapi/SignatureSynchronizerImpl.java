/*
 * Implements signature storage over REST: listing, fetching with images, deleting, creating and
 * uploading user and recipient signature images. Every public method except getRecipientSignature
 * returns an AsyncChainLoader that does its request when the loader runs. getUserSignature
 * composes other loaders by running them synchronously with Forklift.getSync inside its own load,
 * and getRecipientSignature makes its call directly on the calling thread. A new signature is
 * created by a multipart POST built by SigAndSigImageUpload, while an existing signature's image
 * is replaced by a raw PNG PUT. Both upload paths compute Content-Length by writing the body once
 * into a counter before the real send.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.Loader;
import android.util.Log;

import com.dalvoza.bizobj.Signature;
import com.dalvoza.bizobj.User;
import com.dalvoza.common.DSUtil;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.SignatureManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Forklift;
import com.dalvoza.ink.SignatureType;
import com.dalvoza.restapi.models.SignatureModel;
import com.dalvoza.restapi.models.UserSignaturesModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignatureSynchronizerImpl extends RESTBase implements SignatureManager 
{
	private static final String TYPE_INITIALS = "initials";
	private static final String TYPE_SIGNATURE = "signature";

	public SignatureSynchronizerImpl(Context ctx, URL baseURL, String integratorKey) 
	{
		super(ctx, baseURL, integratorKey);
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<List<Signature>>> getUserSignatures(final User user) 
	{
		return new AsyncChainLoader<List<Signature>>(getContext(), null) 
		{
			@Override
			public List<Signature> doLoad() throws DataProviderException 
			{
				// Each SignatureModel in the response becomes one Signature, kept in response
				// order.
				UserSignaturesModel usm = processJson(new Call(buildURL("accounts/%s/users/%s/signatures", user.getAccountID(), user.getUserID()), RequestType.GET, user), UserSignaturesModel.class);
				ArrayList<Signature> signatures = new ArrayList<Signature>();
				for (SignatureModel signature : usm.userSignatures)
				{
					signatures.add(signature.buildSignature());
				}
				return signatures;
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<Signature>> getUserSignature(final User user) 
	{
		return new AsyncChainLoader<Signature>(getContext(), null) 
		{
			@Override
			public Signature doLoad() throws ChainLoaderException 
			{
				// Runs the list loader synchronously on this loader's thread. Only the first
				// signature is used, and null is returned when the list is empty.
				List<Signature> signatures = Forklift.getSync(getUserSignatures(user)).get();
				if (signatures == null || signatures.size() == 0)
					return null;
				Signature signature = signatures.get(0);
				// Two more synchronous requests follow, one per image type. A failed fetch leaves
				// that image without data or MIME type instead of failing the whole load.
				signature.setSignatureImage(buildSignatureImage(user, signature, SignatureType.SIGNATURE));
				signature.setInitialsImage(buildSignatureImage(user, signature, SignatureType.INITIALS));
				return signature;
			}
		};
	}

	// Fetches the image of the given type; on failure the returned image stays empty
	private Signature.Image buildSignatureImage(User user, Signature signature, SignatureType signatureType) throws DataProviderException 
	{
		Signature.Image image = new Signature.Image();
		Log.d("REST", signature.getSignatureID().toString());
		// Any exception, including a missing image, is logged and swallowed, so callers have to
		// check whether the image has data.
		try 
		{
			image.setImageData(Forklift.getSync(getUserSignatureImage(signature.getSignatureID().toString(), signatureType, user)).get());
			image.setMimeType("image/png");
		} 
		catch (Exception e) 
		{
			Log.e("REST", "Problem while fetching the " + signatureType + " image. Probably doesnt exist.");
		}
		return image;
	}

	@Override
	public Signature getRecipientSignature(String envelopeId, String recipientId, User user) throws DataProviderException 
	{
		// Runs on the caller's thread, unlike the loader methods, so it can be called from inside
		// another loader's doLoad.
		SignatureModel sm = processJson(new Call(buildURL("accounts/%s/envelopes/%s/recipients/%s/signature", user.getAccountID(), envelopeId, recipientId), RequestType.GET, user), SignatureModel.class);
		return sm.buildSignature();
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<Void>> deleteUserSignature(final String signatureId, final User user) 
	{ 
		return new AsyncChainLoader<Void>(getContext(), null) 
		{
			@Override
			public Void doLoad() throws DataProviderException 
			{
				Call call = new Call(buildURL("accounts/%s/users/%s/signatures/%s", user.getAccountID(), user.getUserID(), signatureId), RequestType.DELETE, user)
				{
					@Override
					public void writeMessage(OutputStream os) throws IOException 
					{
						// No request body
					}
				};
				// The response body is never read, only closed, and a failure to close is rethrown
				// as DataProviderException.
				InputStream is = request(call);
				if (is != null)
				{
					try 
					{
						is.close();
					} 
					catch (IOException e) 
					{
						throw new DataProviderException(e);
					}
				}
				return null;
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<Bitmap>> getUserSignatureImage(final String signatureId, final SignatureType type, final User user) 
	{
		return new AsyncChainLoader<Bitmap>(getContext(), null) 
		{
			@Override
			public Bitmap doLoad() throws DataProviderException 
			{
				// sigType stays empty for any type other than SIGNATURE or INITIALS. The same
				// mapping is repeated in each image method.
				String sigType = "";
				if (type == SignatureType.SIGNATURE)
					sigType = TYPE_SIGNATURE;
				else if (type == SignatureType.INITIALS)
					sigType = TYPE_INITIALS;
				Call call = new Call(buildURL("accounts/%s/users/%s/signatures/%s/%s_image", user.getAccountID(), user.getUserID(), signatureId, sigType), RequestType.GET, user);
				BufferedInputStream is = new BufferedInputStream(request(call));
				Bitmap image;
				try 
				{
					// decodeStream returns null when the bytes are not a decodable image, so this
					// loader can yield a null Bitmap.
					image = BitmapFactory.decodeStream(is);
				} 
				finally 
				{
					// The stream is closed even if decoding throws. A close failure then replaces
					// any earlier exception with a DataProviderException.
					try 
					{
						is.close();
					} 
					catch (IOException e) 
					{
						throw new DataProviderException(e);
					}
				}
				return image;
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<Signature>> setUserSignatureImage(final String signatureId, final Bitmap image, final SignatureType type, final User user) 
	{
		return new AsyncChainLoader<Signature>(getContext(), null) 
		{
			@Override
			public Signature doLoad() throws DataProviderException 
			{
				String sigType = "";
				if (type == SignatureType.SIGNATURE)
					sigType = TYPE_SIGNATURE;
				else if (type == SignatureType.INITIALS)
					sigType = TYPE_INITIALS;
				Signature sig;
				// A null signatureId means no signature exists yet, so one is created by a
				// multipart upload carrying both the JSON signature and the image. Otherwise only
				// the image of the existing signature is replaced.
				if (signatureId == null)
				{
					// We need to construct a new signature
					URL url = buildURL("accounts/%s/users/%s/signatures", user.getAccountID(), user.getUserID(), signatureId, sigType);
					sig = setSignatureImageMultipart(url, image, user, type);
				}
				else
				{
					// We need to update an existing signature
					URL url = buildURL("accounts/%s/users/%s/signatures/%s/%s_image", user.getAccountID(), user.getUserID(), signatureId, sigType);
					sig = setSignatureImage(url, image, user);
				}
				return sig;
			}	
		};
	}
	
	@Override

	public Loader<com.dalvoza.forklift.Result<Signature>> setRecipientSignatureImage(final User user, final String envelopeId, final String recipientId, final SignatureType signatureType,
			final Bitmap signatureImage) 
	{
		return new AsyncChainLoader<Signature>(getContext(), null) 
		{
			@Override
			public Signature doLoad() throws DataProviderException 
			{
				String sigType = "";
				if (signatureType == SignatureType.SIGNATURE)
					sigType = TYPE_SIGNATURE;
				else if (signatureType == SignatureType.INITIALS)
					sigType = TYPE_INITIALS;
				URL url = buildURL("accounts/%s/envelopes/%s/recipients/%s/%s_image", user.getAccountID(), envelopeId, recipientId, sigType);
				// The PUT's parsed reply is discarded, and the returned signature comes from a
				// separate GET made after the upload.
				setSignatureImage(url, signatureImage, user);
				return getRecipientSignature(envelopeId, recipientId, user);
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<Signature>> createUserSignature(final User user, final Signature signature) 
	{
		return new AsyncChainLoader<Signature>(getContext(), null) 
		{
			@Override
			public Signature doLoad() throws DataProviderException 
			{
				UserSignaturesModel usm;
				// A known signature ID posts to that signature's own path; otherwise the request
				// goes to the signatures collection. Both send the same body and return the first
				// signature in the reply.
				if (signature.getSignatureID() != null)
				{
					// We need to update an existing signature
					usm = processJson(new Call(buildURL("accounts/%s/users/%s/signatures/%s", user.getAccountID(), user.getUserID(), signature.getSignatureID()), RequestType.POST, user)
					{
						@Override
						public String getMessage() 
						{
							return getGson().toJson(new UserSignaturesModel(signature));
						}
					}, UserSignaturesModel.class);
				}
				else
				{
					// We are creating a new signature
					usm = processJson(new Call(buildURL("accounts/%s/users/%s/signatures", user.getAccountID(), user.getUserID()), RequestType.POST, user)
					{
						@Override
						public String getMessage() 
						{
							return getGson().toJson(new UserSignaturesModel(signature));
						}
					}, UserSignaturesModel.class);
				}
				return usm.userSignatures[0].buildSignature();
			}
		};
	}

	private Signature setSignatureImageMultipart(URL url, Bitmap image, User user, SignatureType signatureType) throws DataProviderException
	{
		String sigType = "";
		if (signatureType == SignatureType.SIGNATURE)
			sigType = TYPE_SIGNATURE;
		else if (signatureType == SignatureType.INITIALS)
			sigType = TYPE_INITIALS;
		// SigAndSigImageUpload writes the multipart body and derives the signature and initials
		// text from the user's name.
		Call call = new SigAndSigImageUpload(getGson(), url, RequestType.POST, user, image, sigType, this);

		Signature sig = null;
		InputStreamReader r = new InputStreamReader(request(call));
		try 
		{
			UserSignaturesModel usm = getGson().fromJson(r, UserSignaturesModel.class);
			// Gson returns null for an empty response body, and in that case this method returns
			// null instead of a signature.
			if (usm != null)
			{
				ArrayList<Signature> signatures = new ArrayList<Signature>();
				for (SignatureModel signature : usm.userSignatures)
				{
					signatures.add(signature.buildSignature());
				}
				sig = signatures.get(0);
			}
		} 
		finally 
		{
			try 
			{
				// Closing the reader also closes the response stream it wraps.
				r.close();
			} 
			catch (IOException e) 
			{
				throw new DataProviderException(e);
			}
		}
		return sig;
	}

	private Signature setSignatureImage(URL url, final Bitmap image, User user) throws DataProviderException 
	{
		Call call = new Call(url, RequestType.PUT, user)
		{
			@Override
			public Map<String, String> getRequestProperties() 
			{
				// The body is raw PNG bytes with no multipart wrapper. Content-Length is found by
				// writing the body once into a counter, so the bitmap is compressed here and again
				// when it is sent.
				Map<String, String> props = super.getRequestProperties();
				props.put("Content-Type", "image/png");
				ByteCounterOutputStream bcos = new ByteCounterOutputStream();
			    try 
			    {
					writeMessage(bcos);
				} 
			    catch (IOException e) 
				{
					// Nothing we can do here
				}
			    props.put("Content-Length", String.format("%d", bcos.getBytesWritten()));
			    return props;
			}

			@Override
			public void writeMessage(OutputStream os) throws IOException 
			{
				InputStream is = new ByteArrayInputStream(convertImageToBytes(image));
				try 
				{
					DSUtil.pipe(is, os);
				} 
				finally 
				{
					is.close();
				}
			}
		};

		Signature sig = null;
		// The reply is parsed as a single SignatureModel, and an empty body yields null.
		InputStreamReader r = new InputStreamReader(request(call));
		try 
		{
			SignatureModel sm = getGson().fromJson(r, SignatureModel.class);
			if (sm != null)
			{
				sig = sm.buildSignature();
			}
		} 
		finally 
		{
			try 
			{
				r.close();
			} 
			catch (IOException e) 
			{
				throw new DataProviderException(e);
			}
		}
		return sig;
	}
	
	/**
	 * A null bitmap is reported as an IOException. PNG is lossless, so the quality value of 100
	 * does not change the output.
	 */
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
	 * Counts bytes without storing them; bulk writes reach this method one byte at a time through
	 * OutputStream's default implementation.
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
}

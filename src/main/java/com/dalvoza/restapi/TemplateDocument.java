/*
 * Writes a request body part that holds an envelope serialized to JSON under form-data headers, as
 * a RESTBase.Call bound to the given RESTBase instance.
 */
package com.dalvoza.restapi;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.restapi.models.EnvelopeModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

public class TemplateDocument extends RESTBase.Call
{
	private final Envelope m_Env;
	private final Gson m_Gson;
	
	TemplateDocument(Gson gson, URL url, RESTBase.RequestType reqType, User user, Envelope env, RESTBase restBase)
	{
		restBase.super(url, reqType, user);
		m_Env = env;
		m_Gson = gson;
	}

	@Override
	public void writeMessage(OutputStream os) throws IOException 
	{
		// The writer is flushed but never closed, because closing it would also close os.
		OutputStreamWriter osw = new OutputStreamWriter(os);
		String json = m_Gson.toJson(new EnvelopeModel(m_Env));
		osw.write("\r\n");
		osw.write("Content-Type: application/json\r\n");
		osw.write("Content-Disposition: form-data\r\n\r\n");
		osw.write(json);
		osw.flush();
	}
}

/*
 * Carries a document's JSON fields and lazily wraps itself in a RESTDocument whose accessors read
 * and write these same fields.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Document;

import java.io.File;

import org.apache.commons.lang.StringUtils;

// Supports compact serialization of the object graph.  We'll construct a RESTDocument object
// from this when requested.
public class DocumentModel
{
	public String uri;
	public String documentId;
	public String type;
	/**
	 * transient keeps the local file and the MIME type out of Gson serialization and parsing.
	 */
	public transient File data;
	public transient String mimeType;
	public String name;
	public int order;
	public String fileExtension;
	public ErrorDetailsModel errorDetails;
	private Document m_Document;
	
	public DocumentModel()
	{
	}
	
	public DocumentModel(Document doc)
	{
		// The ID is written as decimal text, and a non-empty extension is appended after a dot, so
		// "report" with "pdf" becomes "report.pdf".
		documentId = String.format("%d", doc.getID());
		name = StringUtils.isEmpty(doc.getFileExtension()) ?  doc.getName() : doc.getName()+"."+doc.getFileExtension();
		order = doc.getOrder();
	}
	
	public Document getDocument()
	{
		// The wrapper is created once and then reused, so edits made through it land in this
		// model.
		if (m_Document == null)
			m_Document = new RESTDocument(this);
			
		return m_Document;
	}
}

/*
 * Builds the request body for turning a source PDF's page thumbnails into one or more new
 * documents. getBody walks the thumbnails held by the DocThumbnailAdapter. In edit mode it emits
 * one NewDocument of the pages that are not removed; otherwise it emits one NewDocument per split
 * name, holding the pages tagged with that name. The XML and the source document id are merged
 * into a shared string resource, and DocumentHandler parses the reply.
 */
package com.draderio.core.api;

import android.content.ContentValues;

import com.draderio.R;
import com.draderio.adapter.DocThumbnailAdapter;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentThumbnail;
import com.draderio.core.entity.SplitDocumentName;
import com.draderio.core.xml.handler.DocumentHandler;
import com.draderio.core.xml.handler.EntityHandler;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

public class EditPdfDocumentCommand extends CommonCommand<DocumentArrayList> {
    String documentId;
    DocThumbnailAdapter docThumbnailAdapter;
    List<SplitDocumentName> documentNames;

    public EditPdfDocumentCommand(String documentId, DocThumbnailAdapter adapter, List<SplitDocumentName> documentNames) {
        this.documentId = documentId;
        this.docThumbnailAdapter = adapter;
        entityHandler = new DocumentHandler();
        this.documentNames = documentNames;
    }

    @Override
    public String getBody() {
        String factor = "";

        // In edit mode documentNames needs at least one entry, and only the first is used. Pages
        // keep adapter order, so pages 1, 2, 3 with 2 removed give Page elements for 1 and 3. Only
        // names are XML-escaped.
        if (docThumbnailAdapter.getMode() == DocThumbnailAdapter.EDIT_MODE) {
            factor += "<NewDocument DocumentName=\"" + StringEscapeUtils.escapeXml(documentNames.get(0).getName()) + "\">";
            for (DocumentThumbnail item : docThumbnailAdapter.getItems()) {
                if (!item.isRemoved()) {
                    factor += String.format("<Page SourcePageNumber=\"%s\" Rotation=\"%s\" />", item.getPageNumber(), item.getRotation());
                }
            }

            factor += "</NewDocument>";

        } else {
            List<DocumentThumbnail> items = new ArrayList<>();
            // Thumbnails without a document name belong to no split document and are left out.
            for(DocumentThumbnail item : docThumbnailAdapter.getItems()) {
                if (item.getDocumentName() != null) {
                    items.add(item);
                }
            }
            List<DocumentThumbnail> tmp = new ArrayList<>();

            for(SplitDocumentName doc : documentNames) {
                factor += "<NewDocument DocumentName=\"" + StringEscapeUtils.escapeXml(doc.getName()) + "\">";
                for (DocumentThumbnail item : items) {
                    if (doc.equals(item.getDocumentName())) {
                        tmp.add(item);
                        factor += String.format("<Page SourcePageNumber=\"%s\" Rotation=\"%s\" />", item.getPageNumber(), item.getRotation());
                    }
                }
                factor += "</NewDocument>";

                // Matched pages leave items so later names never scan them; tmp is never cleared,
                // but removing entries already gone changes nothing.
                items.removeAll(tmp);
            }
        }
        ContentValues params = new ContentValues();
        params.put("SourceDocumentId", documentId);
        return context.getString(R.string.common_additional_request, EntityHandler.createAttribute(params), factor);
    }
}

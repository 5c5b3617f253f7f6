/*
 * Builds a list of folders, each holding its documents, from the SAX start-element events of a
 * response whose Root element decides success. init creates the list and its empty error holder.
 * Each Folder element then appends a new, expanded folder, and each Document element after it is
 * added to that most recent folder's documents. If Root reports failure, only Error elements are
 * read, into the list's error holder. getEntity returns the same list, so init must run before
 * parsing.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.IconType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoomFoldersHandler extends EntityHandler<FolderArrayList> {

  private static final String TAG = FoldersHandler.class.getSimpleName();

  private FolderArrayList roomFolders;

  private FolderEntity roomFolder;

  /**
   * Left false by default until a Root element is read, so before Root any Folder or Document
   * element is skipped and an Error element is recorded.
   */
  protected boolean success;

  @Override
  public void init() {
    roomFolders = new FolderArrayList();
    roomFolders.setErrorMessage(new ErrorMessage());
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException {
    if ("Root".equals(localName)) {
      success = setSuccess(attributes);
    } else if (!success && "Error".equals(localName)) {
      setError(attributes, roomFolders);
    } else if (success && "Folder".equals(localName)) {
      // Kept in a field because Document elements carry no folder id and are attached to whichever
      // folder was read last.
      roomFolder = new FolderEntity();
      roomFolder.setId(attributes.getValue("FolderId"));
      roomFolder.setName(attributes.getValue("Name"));
      roomFolder.setDocuments(new DocumentArrayList());
      roomFolder.setExpanded(true);
      roomFolders.add(roomFolder);
    } else if (success && "Document".equals(localName)) {
      DocumentEntity documentEntity = new DocumentEntity();
      documentEntity.setId(attributes.getValue("DocumentId"));
      documentEntity.setName(attributes.getValue("DocumentName"));
      // IconType.other is the default handed to getEnumAttribute, and the numeric and boolean
      // reads below likewise pass 0 or false as their defaults.
      documentEntity.setIconType(getEnumAttribute(attributes, "IconType", IconType.class,
          IconType.other));
      documentEntity.setDocumentSize(getIntegerAttribute(attributes, "DocumentSize", 0));
      documentEntity.setAccessCount(getIntegerAttribute(attributes, "UsersWithAccessCount", 0));
      documentEntity.setESigned(getBooleanAttribute(attributes, "IsESigned", false));
      documentEntity.setShowOwnerBadge(getBooleanAttribute(attributes, "ShowOwnerBadge", false));
      documentEntity.setNew(getBooleanAttribute(attributes, "IsNew", false));
      documentEntity.setCanRename(getBooleanAttribute(attributes, "CanRename", false));
      documentEntity.setCreatedDate(getDateAttribute(attributes, "CreatedDate", DATE_TIME_FORMAT));
      documentEntity.setDocumentUrl(attributes.getValue("DocumentUrl"));
      documentEntity.setThumbnailUrl(attributes.getValue("ThumbnailUrl"));
      documentEntity.setCanDelete(getBooleanAttribute(attributes, "CanDelete", false));
      documentEntity.setCanRemoveFromTaskList(getBooleanAttribute(attributes, "CanRemoveFromTaskList", false));
      documentEntity.setCanAssignToTaskList(getBooleanAttribute(attributes, "CanAssignToTaskList", false));
      documentEntity.setCanApproveTask(getBooleanAttribute(attributes, "CanApproveTask", false));
      documentEntity.setCanRejectTask(getBooleanAttribute(attributes, "CanRejectTask", false));
      documentEntity.setVirtual(getBooleanAttribute(attributes, "IsVirtual", false));
      documentEntity.setDocument(true);
      // roomFolder stays null until the first Folder element, so a Document element arriving
      // before any Folder raises NullPointerException here.
      roomFolder.getDocuments().add(documentEntity);
    }
  }

  @Override
  public FolderArrayList getEntity() {
    return roomFolders;
  }
}

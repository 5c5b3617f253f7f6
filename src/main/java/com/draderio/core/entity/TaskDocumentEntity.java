/*
 * Links a task to a document slot and renders that slot into a row view. fillInfo looks up four
 * child views and a divider by id, and writes the placeholder text as the title. It picks a
 * checklist icon and a (required) or (optional) label from the task's requiresApproval flag,
 * colors both texts with the task's text color, and hides the size and divider. taskEntity must be
 * set before fillInfo runs, and the view must contain all of those ids.
 */
package com.draderio.core.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.helper.DocumentHelper;

public class TaskDocumentEntity extends DocTaskEntity {
  private String documentId;
  private String taskDocumentId;
  private String documentName;
  private boolean hasAccess;
  private TaskEntity taskEntity;
  private DocumentEntity documentEntity;
  private String documentPlaceholderText;

  public String getTaskDocumentId() {
    return taskDocumentId;
  }

  public void setTaskDocumentId(String taskDocumentId) {
    this.taskDocumentId = taskDocumentId;
  }

  public String getDocumentPlaceholderText() {
    return documentPlaceholderText;
  }

  public void setDocumentPlaceholderText(String documentPlaceholderText) {
    this.documentPlaceholderText = documentPlaceholderText;
  }

  public String getDocumentId() {
    return documentId;
  }

  public void setDocumentId(String documentId) {
    this.documentId = documentId;
  }

  public String getDocumentName() {
    return documentName;
  }

  public void setDocumentName(String documentName) {
    this.documentName = documentName;
  }

  public boolean isHasAccess() {
    return hasAccess;
  }

  public void setHasAccess(boolean hasAccess) {
    this.hasAccess = hasAccess;
  }

  public TaskEntity getTaskEntity() {
    return taskEntity;
  }

  public void setTaskEntity(TaskEntity taskEntity) {
    this.taskEntity = taskEntity;
  }

  public DocumentEntity getDocumentEntity() {
    return documentEntity;
  }

  public void setDocumentEntity(DocumentEntity documentEntity) {
    this.documentEntity = documentEntity;
  }

  public void fillInfo(View view) {
    ImageView docIcon = (ImageView) view.findViewById(R.id.doc_icon);
    TextView docName = (TextView) view.findViewById(R.id.title);
    TextView docOwner = (TextView) view.findViewById(R.id.doc_owner);
    TextView docSize = (TextView) view.findViewById(R.id.doc_size);

    // The title shows documentPlaceholderText, not documentName or the linked DocumentEntity.
    docName.setText(documentPlaceholderText);
    docName.setTextColor(taskEntity.getTextColor());

    // requiresApproval chooses between the two checklist icon types, and DocumentHelper maps the
    // chosen type to a drawable resource id.
    docIcon.setImageResource(
        DocumentHelper.getDrawableRes(taskEntity.isRequiresApproval() ? IconType.checklist_req : IconType.checklist_opt));

    // The label is taken from string resources through ProfileEntity's context and wrapped in
    // parentheses, for example "(Required)".
    docOwner.setText(String.format("(%s)", taskEntity.isRequiresApproval() ? ProfileEntity.getContext().getString(
        R.string.required) : ProfileEntity.getContext().getString(R.string.optional)));
    docOwner.setTextColor(taskEntity.getTextColor());
    // Hidden with GONE rather than INVISIBLE, so the size field and divider take no layout space
    // in this row.
    docSize.setVisibility(View.GONE);
    view.findViewById(R.id.divider).setVisibility(View.GONE);
  }
}

/*
 * Holds one document record: id, name, created date, size, icon type, sender, owners, thumbnails
 * and permission flags. getString turns the record into display text for a set of column ids, and
 * fillDocumentInfo writes that text and the icon into a list-row view. When isESigned is set,
 * getIconType reports the signed icon, but getRealIconType and isPDF still see the stored type.
 * mergeDocument copies only the permission flags from another instance, and the static helpers
 * join ids or look up a document by id.
 */
package com.draderio.core.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.Helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DocumentEntity extends DocTaskEntity implements Entity {
    /**
     * Column ids understood by getString, with values 1 to 5; any other id gives "".
     */
    public final static int SIZE = 4;
    public final static int CREATE_DATE = 1;
    public final static int OWNER_NAME = 2;
    public final static int OWNER_DATE_SIZE = 3;
    public final static int DATE_SIZE = 5;

    private String id;
    private Date createdDate;
    private String name;
    private IconType iconType;
    private String documentUrl;
    private Integer documentSize;
    private String sentFrom;
    private ErrorMessage errorMessage;
    private Boolean canDelete;
    private String ThumbnailUrl;
    /**
     * These flags start false, while the Boolean and Integer fields start null until their setters
     * are called.
     */
    private boolean selected = false;
    private boolean isNew = false;
    private Integer accessCount;
    private boolean isESigned = false;
    private boolean showOwnerBadge = false;
    private boolean hasAccess = false;
    private boolean canChangeAccess;
    private boolean canRemoveFromTaskList;
    private boolean canAssignToTaskList;
    private boolean canApproveTask;
    private boolean canRejectTask;
    private boolean canRename = false;
    private boolean isVirtual;

    /**
     * Both start null; getString(OWNER_NAME), and through it OWNER_DATE_SIZE, reads owners.size(),
     * so owners must be set first.
     */
    private ArrayListEntity<DocumentThumbnail> thumbnails;
    private ArrayList<UserEntity> owners;


    public DocumentEntity() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IconType getIconType() {
        // The signed state takes priority over the stored type, so an e-signed PDF is shown with
        // the signed icon.
        return this.isESigned ? IconType.signed : this.iconType;
    }

    public IconType getRealIconType() {
        return iconType;
    }

    public void setIconType(IconType iconType) {
        // A null argument is stored as IconType.other, so after any call to setIconType the real
        // icon type is never null.
        if (iconType == null) {
            iconType = IconType.other;
        }

        this.iconType = iconType;
    }

    public String getDocumentUrl() {
        return this.documentUrl;
    }

    public String getDocumentUrl(boolean force) {
        // Adds "&Force=True" directly, so the result only forms a valid query when the URL already
        // holds one. Example: ".../doc?id=7" becomes ".../doc?id=7&Force=True".
        return force ? this.documentUrl + "&Force=True" : this.documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public Integer getDocumentSize() {
        return documentSize;
    }

    public void setDocumentSize(Integer documentSize) {
        this.documentSize = documentSize;
    }

    public String getSentFrom() {
        return sentFrom;
    }

    public void setSentFrom(String sentFrom) {
        this.sentFrom = sentFrom;
    }

    @Override
    public String getString(int columnId) {
        // An unknown columnId leaves this empty string as the result.
        String s = "";
        switch (columnId) {
            case OWNER_NAME:
                // Uses the first owner's column 1 text when at least one owner exists; otherwise
                // it uses sentFrom, which may itself be null.
                s = owners.size() == 0? sentFrom : owners.get(0).getString(1);
                break;

            case CREATE_DATE:
                s = Helper.formatDate(UI.DATE_FORMAT, createdDate);
                break;

            case SIZE:
                s = Helper.formatSize(documentSize);
                break;

            case OWNER_DATE_SIZE:
                String name = getString(DocumentEntity.OWNER_NAME);
                // Cuts the name one character before the first '[' to drop the space before it.
                // Example: "Ann Lee [Admin]" has '[' at index 8, so substring(0, 7) gives "Ann
                // Lee". A '[' at index 0 is clamped by Math.max to an empty name.
                if (name.indexOf('[') != -1) {
                    name = name.substring(0, Math.max(0, name.indexOf('[') - 1));
                }
                // An empty owner name drops its " - " prefix. Otherwise the result reads "Ann Lee
                // - <date> - <size>", using the formats from the CREATE_DATE and SIZE cases.
                s = (!StringUtils.isEmpty(name) ? name + " - " : "") +
                        getString(DocumentEntity.CREATE_DATE) + " - " + getString(DocumentEntity.SIZE);
                break;

            case DATE_SIZE:
                // The same as OWNER_DATE_SIZE but with no owner part.
                s = getString(DocumentEntity.CREATE_DATE) + " - " + getString(DocumentEntity.SIZE);
                break;
        }

        return s;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Boolean getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(Boolean canDelete) {
        this.canDelete = canDelete;
    }


    public String getThumbnailUrl() {
        return ThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        ThumbnailUrl = thumbnailUrl;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Joins ids with commas and no spaces, for example ids a, b, c give "a,b,c". An empty
     * collection gives "".
     */
    public static String getProcessedIds(Collection<DocumentEntity> documentEntities) {
        StringBuilder sb = new StringBuilder();
        for (DocumentEntity entity : documentEntities) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(entity.getId());
        }
        return sb.toString();
    }

    public void fillDocumentInfo(View v, boolean hasBottomMargin) {
        // The divider is shown only when hasBottomMargin is true, and it is removed from layout
        // otherwise.
        Helper.setVisibility(v.findViewById(R.id.divider), hasBottomMargin ? View.VISIBLE : View.GONE);

        ImageView docIcon = (ImageView) v.findViewById(R.id.doc_icon);
        TextView docName = (TextView) v.findViewById(R.id.title);
        TextView docOwner = (TextView) v.findViewById(R.id.doc_owner);
        TextView docSize = (TextView) v.findViewById(R.id.doc_size);

        // Uses the stored iconType, not getIconType, so the e-signed override does not apply to
        // this row icon.
        docIcon.setImageResource(DocumentHelper.getDrawableRes(iconType));
        docOwner.setText(getString(OWNER_DATE_SIZE));
        docName.setText(name);
        // The size field is hidden because the owner line already ends with the size.
        docSize.setVisibility(View.GONE);
    }


    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public Integer getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(Integer accessCount) {
        this.accessCount = accessCount;
    }

    public boolean isESigned() {
        return isESigned;
    }

    public void setESigned(boolean ESigned) {
        isESigned = ESigned;
    }

    public boolean isShowOwnerBadge() {
        return showOwnerBadge;
    }

    public void setShowOwnerBadge(boolean showOwnerBadge) {
        this.showOwnerBadge = showOwnerBadge;
    }

    public boolean isCanRename() {
        return canRename;
    }

    public void setCanRename(boolean canRename) {
        this.canRename = canRename;
    }

    public boolean isHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    public boolean isCanChangeAccess() {
        return canChangeAccess;
    }

    public void setCanChangeAccess(boolean canChangeAccess) {
        this.canChangeAccess = canChangeAccess;
    }

    public boolean isCanRemoveFromTaskList() {
        return canRemoveFromTaskList;
    }

    public void setCanRemoveFromTaskList(boolean canRemoveFromTaskList) {
        this.canRemoveFromTaskList = canRemoveFromTaskList;
    }

    public boolean isCanAssignToTaskList() {
        return canAssignToTaskList;
    }

    public void setCanAssignToTaskList(boolean canAssignToTaskList) {
        this.canAssignToTaskList = canAssignToTaskList;
    }

    public boolean isCanApproveTask() {
        return canApproveTask;
    }

    public void setCanApproveTask(boolean canApproveTask) {
        this.canApproveTask = canApproveTask;
    }

    public boolean isCanRejectTask() {
        return canRejectTask;
    }

    public void setCanRejectTask(boolean canRejectTask) {
        this.canRejectTask = canRejectTask;
    }

    public boolean isVirtual() {
        return isVirtual;
    }

    public void setVirtual(boolean aVirtual) {
        isVirtual = aVirtual;
    }

    public ArrayListEntity<DocumentThumbnail> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(ArrayListEntity<DocumentThumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public ArrayList<UserEntity> getOwners() {
        return owners;
    }

    public void setOwners(ArrayList<UserEntity> owners) {
        this.owners = owners;
    }

    /**
     * Checks documents in iteration order and returns the first whose id equals the argument, or
     * null if none does. Each entity must have a non-null id, and a null id argument matches
     * nothing.
     */
    public static DocumentEntity findById(Collection<DocumentEntity> documentEntities, String id) {
        for (DocumentEntity entity : documentEntities) {
            if (entity.getId().equals(id)) {
                return entity;
            }
        }

        return null;
    }

    public boolean isPDF() {
        // Reads the stored type, so a PDF still counts as a PDF after it is e-signed.
        return getRealIconType() == IconType.pdf;
    }

    /**
     * Copies only the six permission flags; id, name, dates, owners and thumbnails stay as they
     * are. The argument must be non-null.
     */
    public void mergeDocument(DocumentEntity documentEntityT) {
        this.canAssignToTaskList = documentEntityT.canAssignToTaskList;
        this.canRejectTask = documentEntityT.canRejectTask;
        this.canApproveTask = documentEntityT.canApproveTask;
        this.canRemoveFromTaskList = documentEntityT.canRemoveFromTaskList;
        this.canDelete = documentEntityT.canDelete;
        this.canRename = documentEntityT.canRename;
    }
}

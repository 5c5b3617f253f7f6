/*
 * Mirrors one folder as plain public fields and turns it, with its nested child models, into a
 * tree of business-object folders. Each builder copies the scalar fields, then recurses into the
 * child models and links each built child back to its parent.
 */
package com.dalvoza.restapi;

import android.net.Uri;

import com.dalvoza.bizobj.Folder;
import com.dalvoza.bizobj.TempFolder;
import com.dalvoza.bizobj.TempTemplateFolder;

import java.util.ArrayList;
import java.util.UUID;

class FolderModel
{
    public UUID folderId;
    public String uri;
    public Folder.Type type;
    public UUID parentFolderId;
    public String parentFolderUri;
    public String name;
    public FolderModel[] folders;
    public String ownerUserName;
    public String ownerEmail;

    public Folder buildFolder()
    {
        Folder f = new TempFolder(); // Hard coded to temp.
        f.setOwnerUserName(ownerUserName);
        f.setOwnerEmail(ownerEmail);
        f.setType(type);
        f.setID(folderId);
        f.setUri(Uri.parse(uri));
        f.setName(name);
        // Children are built depth-first through buildFolder, and each child gets this folder as
        // its parent before it is added, so the tree links both ways. A null folders array gives
        // an empty subfolder list, not a null one.
        ArrayList<Folder> subFolders = new ArrayList<>();
        if (folders != null)
        {
            for(FolderModel fm : folders){
                Folder subFolder = fm.buildFolder();
                subFolder.setParent(f);
                subFolders.add(subFolder);
            }
        }
        f.setSubfolders(subFolders);
        return f;
    }
    
    /**
     * The mapping is the same as buildFolder, but only the root becomes a template folder. Every
     * nested child is still built through buildFolder, so each child is a plain temp folder.
     */
    public TempTemplateFolder buildTemplateFolder(){
        TempTemplateFolder f = new TempTemplateFolder(); // Hard coded to temp.
        f.setOwnerUserName(ownerUserName);
        f.setOwnerEmail(ownerEmail);
        f.setType(type);
        f.setID(folderId);
        f.setUri(Uri.parse(uri));
        f.setName(name);
        ArrayList<Folder> subFolders = new ArrayList<>();
        if (folders != null)
        {
            for(FolderModel fm : folders){
                Folder subFolder = fm.buildFolder();
                subFolder.setParent(f);
                subFolders.add(subFolder);
            }
        }
        f.setSubfolders(subFolders);
        return f;
    }
}

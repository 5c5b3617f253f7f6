/*
 * Mirrors a TemplateDefinition as a plain field holder for JSON. The definition constructor copies
 * a definition in, turning its URIs into strings and its owner into a TemplateOwnerModel. The
 * build methods reverse this: they parse the strings back into URIs and recreate the owner as an
 * inner Owner of the new definition.
 */
package com.dalvoza.restapi.models;

import android.net.Uri;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.TempEnvelope;
import com.dalvoza.bizobj.TemplateDefinition;
import com.dalvoza.bizobj.TemplateOwner;

import java.util.Date;
import java.util.UUID;

public class TemplateDefinitionModel
{
    public UUID templateId;
    public String name;
    public boolean shared;
    public String password;
    public String description;
    public Date lastModified;
    public int pageCount;
    public String uri;
    public String folderName;
    public String folderUri;
    public String parentFolderUri;
    public TemplateOwnerModel owner;

    public TemplateDefinitionModel() {}

    public TemplateDefinitionModel(TemplateDefinition def)
    {
        templateId = def.getID();
        name = def.getName();
        shared = def.isShared();
        password = def.getPassword();
        description = def.getDescription();
        lastModified = def.getLastModified();
        pageCount = def.getPageCount();
        // Null URIs stay null in both directions; only present ones are converted, with toString
        // here and Uri.parse in buildTemplateDefinition.
        uri = def.getUri() == null ? null : def.getUri().toString();
        folderName = def.getFolderName();
        folderUri = def.getFolderUri() == null ? null : def.getFolderUri().toString();
        parentFolderUri = def.getParentFolderUri() == null ? null : def.getParentFolderUri().toString();
        // The owner's user name, user id and email are copied into a fresh TemplateOwner, and the
        // TemplateOwnerModel is built from that; a null owner leaves owner null.
        if (def.getOwner() != null)
        {
            TemplateOwner to = new TemplateOwner();
            to.setUserName(def.getOwner().getUserName());
            to.setUserId(def.getOwner().getUserId());
            to.setEmail(def.getOwner().getEmail());
            owner = new TemplateOwnerModel(to);
        }
    }

    public TemplateDefinition buildTemplateDefinition()
    {
        TemplateDefinition def = new TemplateDefinition();
        def.setID(templateId);
        def.setName(name);
        def.setShared(shared);
        def.setPassword(password);
        def.setDescription(description);
        def.setLastModified(lastModified);
        def.setPageCount(pageCount);
        def.setUri(uri == null ? null : Uri.parse(uri));
        def.setFolderName(folderName);
        def.setFolderUri(folderUri == null ? null : Uri.parse(folderUri));
        def.setParentFolderUri(parentFolderUri == null ? null : Uri.parse(parentFolderUri));
        if (owner != null)
            def.setOwner(def.new Owner(owner.userName, owner.email, owner.userId));
        return def;
    }

    /**
     * A template listed as an envelope: no envelope id, the definition attached, which is how the
     * loaders tell a template from an envelope.
     */
    public Envelope buildTemplateEnvelope()
    {
        // The subject comes from the template name and the status is TEMPLATE; each call builds a
        // fresh definition.
        Envelope env = new TempEnvelope();
        env.setSubject(name);
        env.setStatus(Envelope.Status.TEMPLATE);
        env.setEnvelopeTemplateDefinition(buildTemplateDefinition());
        return env;
    }
}

/*
 * Declares one asynchronous query that returns, through an Android loader, a Result holding an
 * envelope's custom fields for a user.
 */
package com.dalvoza.dataaccess;

import android.support.v4.content.Loader;

import com.dalvoza.bizobj.CustomField;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.Result;

import java.util.List;

public interface CustomFieldManager{
    /**
     * The envelope comes before the user here, as in DocumentManager.getAllDocuments.
     */
    public Loader<Result<List<CustomField>>> getCustomFields(Envelope e, User u);
}

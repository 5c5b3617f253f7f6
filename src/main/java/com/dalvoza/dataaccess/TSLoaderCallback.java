/*
 * Base for template loader callbacks: it obtains a TemplateManager from DataAccessFactory once, at
 * construction, for the subclasses' onCreateLoader to use.
 */
package com.dalvoza.dataaccess;

import com.dalvoza.bizobj.User;

abstract class TSLoaderCallback<D> extends DataAccessFactory.DAFLoaderCallback<D>
{
    protected final TemplateManager m_Sync;
    
    public TSLoaderCallback(User u)
    {
        super(u);
        m_Sync = 
        		DataAccessFactory.getFactory().templateManager();
    }
}

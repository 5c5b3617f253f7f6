package com.dalvoza.dataaccess;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.TemplateDefinition;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.Result;

import java.util.List;

/**
 * Interface defining the data access contract for managing Templates.
 */
public interface TemplateManager
{
	/**
	 * Loader for loading a Template by its template definition
	 * 
	 * @param tmplDef The template definition from which to generate a template
	 * @return The Template specified by {@code tmplDef}
	 */
	public Loader<Result<Envelope>> loadTemplate(TemplateDefinition tmplDef, User user);
	
	/**
	 * Loader for loading a Template by its template definition
	 * 
	 * @param tmplDef The template definition from which to generate a template
	 * @param getDocs Whether to pre-load document bytes into the Document object in the Template object
	 * @return The Template specified by {@code tmplDef}
	 */
	public Loader<Result<Envelope>> loadTemplate(TemplateDefinition tmplDef, User user, boolean getDocs);
	
	/**
	 * Loader for retrieving all the Templates available for the specified user.
	 * 
	 * @param user The user for whom to return the Templates.
	 * @return The Templates available for the specified user
	 */
	public Loader<Result<List<Envelope>>> getTemplateDefinitions(User user);
	
	/**
	 * Loader for creating an envelope from a template
	 * 
	 * @param aTemplate The template from which the envelope is to be generated
	 * @return The newly-generated envelope
	 */
	public Loader<Result<Envelope>> createFromTemplate(Envelope aTemplate, User user, ProgressListener progressListener);
	
	/**
	 * Loader callback for loading a Template
	 *  
	 */
	abstract class LoadTemplate extends TSLoaderCallback<Envelope> 
	{
	    /**
	     * Both values are fixed at construction. Each onCreateLoader call loads the same
	     * definition with the same document setting.
	     */
	    private TemplateDefinition m_TemplateDefinition;
	    private boolean m_GetDocs; 

	    public LoadTemplate(TemplateDefinition tmplDef, User user, boolean getDocs)
	    {
	        super(user);
	        m_TemplateDefinition = tmplDef;
	        m_GetDocs = getDocs;
	    }

	    public LoadTemplate(TemplateDefinition tmplDef, User user)
	    {
	        // The shorter constructor does not pre-load document bytes.
	        this(tmplDef, user, false);
	    }
	    
	    @Override
	    public Loader<Result<Envelope>> onCreateLoader(int id, Bundle args)
	    {
	        // This uses the manager from TSLoaderCallback, which was picked when the callback was
	        // built.
	        return m_Sync.loadTemplate(m_TemplateDefinition, m_User, m_GetDocs); 
	    }
	}
	
	/**
	 * Loader callback for loading template definitions
	 *
	 */
	abstract class GetTemplateDefinitions extends DataAccessFactory.DAFLoaderCallback<List<Envelope>> 
	{
		/**
		 * This class keeps its own manager field instead of extending TSLoaderCallback, but gets
		 * it from the same factory call.
		 */
		private TemplateManager m_Sync;
		public GetTemplateDefinitions(User u) 
		{
			super(u);
			m_Sync = DataAccessFactory.getFactory().templateManager();
		}		

		@Override
		public Loader<Result<List<Envelope>>> onCreateLoader(int id, Bundle args) 
		{
			return m_Sync.getTemplateDefinitions(m_User);
		}
	}
}

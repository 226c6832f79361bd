package com.quanoren.ensemble.pipeline;

import com.quanoren.ensemble.connect.DataSourceManagerFacade;
import com.quanoren.ensemble.contentclass.ContentClassManagerFacade;
import com.quanoren.ensemble.index.IndexManagerFacade;
import com.quanoren.ensemble.pipeline.action.DocumentActionFactoryFacade;
import com.quanoren.ensemble.security.group.GroupManagerFacade;

public interface InternalManagerFactory {

	public ContentClassManagerFacade getContentClassManager();

	public IndexManagerFacade getIndexManager();

	public DataSourceManagerFacade getDataSourceManager();
	
	public GroupManagerFacade getGroupManager();

	/** 
	 * Get a new instance of the document action factory. This will allow
	 * Stage implementors to make action pipelines within their stages.
	 * @return an instance of the action factory
	 */
	public DocumentActionFactoryFacade getDocumentActionFactory();

}

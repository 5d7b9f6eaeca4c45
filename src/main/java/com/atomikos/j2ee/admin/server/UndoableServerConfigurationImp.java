package com.atomikos.j2ee.admin.server;

import com.atomikos.j2ee.admin.config.ApplicationTO;
import com.atomikos.j2ee.admin.config.DataSourceTO;
import com.atomikos.j2ee.admin.config.LinkTO;
import com.atomikos.j2ee.admin.server.command.AddDataSourceCommand;
import com.atomikos.j2ee.admin.server.command.AddLinkCommand;
import com.atomikos.j2ee.admin.server.command.Commands;
import com.atomikos.j2ee.admin.server.command.InitCommand;
import com.atomikos.j2ee.admin.server.command.RemoveDataSourceCommand;
import com.atomikos.j2ee.admin.server.command.RemoveLinkCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Undoable implementation of a ServerConfiguration.
 */

class UndoableServerConfigurationImp implements UndoableServerConfiguration 
{
	
	//map of the resources to be added
	private Map resourcesToBeAdded;
	//map of the resources to be removed
	private Map resourcesToBeRemoved;	
		
	
	//the cache of known datasources
	private List dataSourceCache;
	
	//the cache of known links
	private Map linkCache;
	
	//this instance is initialized?
	private boolean initialized;
	
	//command collection to flush to backend when save is called
	private Commands commands;
		
	//the base config
	private ServerConfiguration config;
	
	
	/**
	 * Held only in memory. save writes whatever this refers to at that moment.
	 */
	private Properties jtaProperties;
	
	
	/** 
	 * <p>
	 * Important: this wrapper keeps state internally to be able to undo. Hence, instantiation
	 * can be more costly, since method calls are minimized but memory space is not.
	 * 
	 * @param config The wrapped server configuration. 
	 * @throws ServerException On initialization of state errors
	 */
	public UndoableServerConfigurationImp(ServerConfiguration config)
							throws ServerException
	{	
		this.config = config;
		// Fills the caches right away, so construction already reads all datasources,
		// applications, links and JTA properties from the server.
		cancelChanges();
	}
	
	/**
	 * Cancels any changes and get back to original state
	 * 
	 *
	 */
	public void cancelChanges() throws ServerException
	{	
		resourcesToBeAdded = new HashMap();
		resourcesToBeRemoved = new HashMap();
		
		dataSourceCache = new ArrayList();
		linkCache = new HashMap();
		
		commands = new Commands();
		
		// After a cancel, init must be called again before the UserTransaction checks report true
		// on their own.
		initialized = false;

		//get all information from the datasources
		DataSourceTO[] tos = config.getAllDataSources();
		for (int i=0; i<tos.length; i++)
		{
			dataSourceCache.add(tos[i]);
		}
		
		//get all the applications
		ApplicationTO[] apps = config.findAllApplications();
		for (int i=0; i<apps.length; i++)
		{
			String host = apps[i].getVirtualHostName();
			String root = apps[i].getContextRoot();
			ArrayList links = new ArrayList();
			// The key is host and context root joined without a separator. For example, host "a"
			// with root "/b" gives "a/b". findLink, addLink and removeLink must build the key the
			// same way.
			linkCache.put(host+root,links);
			
			//now get all the links for this appplication
			LinkTO[] links2 = config.findAllLinks(apps[i]);
			for (int j=0; j<links2.length; j++)
			{
				links.add(links2[j]);
			}
		}
		
		//now get the properties
		jtaProperties = config.getJtaProperties();
	}

	public String getGlobalUserTransactionName()
	{
		return config.getGlobalUserTransactionName();
		
	}
	
	public boolean existsGlobalResource(String resourcename) throws ServerException
	{
		boolean result = true;
		
		//pending changes take precedence over the base config
		if (resourcesToBeAdded.containsKey(resourcename))
		{
			result = true;
			
		} else {
			
			// A pending removal hides the name only until it is added again, because addDataSource
			// clears it from this map.
			if (resourcesToBeRemoved.containsKey(resourcename))
			{
				result = false;
				
			} else {
				
				//not cached...
				result = config.existsGlobalResource(resourcename);
			}	
		}
		
		return result;
		
	}
	
	/** 
	 *@override
	 */
	public DataSourceTO findDataSource(String uniqueResourceName) throws ServerException
	{
		DataSourceTO result = null;
		for (Iterator i=dataSourceCache.iterator(); i.hasNext();)
		{
			DataSourceTO to = (DataSourceTO) i.next();
			// Keeps scanning, so with duplicates the last match wins. Returns null when nothing
			// matches.
			if (to.getUniqueResourceName().equals(uniqueResourceName))
			{
				result = to;
			}
		}
		return result;
	}
	
	/** 
	 *@override
	 */
	public DataSourceTO[] getAllDataSources() throws ServerException
	{
		DataSourceTO[] result = new DataSourceTO[0];		
		return (DataSourceTO[]) dataSourceCache.toArray(result);
	}
	
	
	
	/** 
	 *@override
	 */
	public void addDataSource(DataSourceTO dataSource)
		throws ServerException, DataSourceAlreadyExistsException
	{
		
		// Both names are checked against pending adds, pending removes and the server, since
		// either name can be used to look the resource up.
		if (existsGlobalResource(dataSource.getUniqueResourceName()))
		{
			throw new DataSourceAlreadyExistsException(dataSource.getUniqueResourceName());
		}
		
		if (existsGlobalResource(dataSource.getDataSourceName()))
		{
			throw new DataSourceAlreadyExistsException(dataSource.getDataSourceName());
		}
		
		AddDataSourceCommand command = new AddDataSourceCommand(dataSource);
		commands.add(command);
		
		// Registered under both names so that existsGlobalResource finds it by either name before
		// save.
		resourcesToBeAdded.put(dataSource.getUniqueResourceName(),dataSource);
		resourcesToBeAdded.put(dataSource.getDataSourceName(),dataSource);
		
		resourcesToBeRemoved.remove(dataSource.getUniqueResourceName());
		resourcesToBeRemoved.remove(dataSource.getDataSourceName());
		
		dataSourceCache.add(dataSource);
	} 

	
	/**
	 * @override
	 */
	public void removeDataSource(String uniqueResourceName, String dataSourceName) throws ServerException 
	{
		
		//no precheck: the commands will do so
		
		RemoveDataSourceCommand command = new RemoveDataSourceCommand(uniqueResourceName,dataSourceName);
		commands.add(command);
		
		// The values are unused. Only the keys matter, to existsGlobalResource.
		resourcesToBeRemoved.put(uniqueResourceName, uniqueResourceName);
		resourcesToBeRemoved.put(dataSourceName, dataSourceName);
		
		resourcesToBeAdded.remove(uniqueResourceName);
		resourcesToBeAdded.remove(dataSourceName);
		
		
		//remove the datasource from the cache (if it was there)
		for (Iterator i=dataSourceCache.iterator(); i.hasNext();)
		{
			DataSourceTO to = (DataSourceTO) i.next();
			// The cache is matched on the unique name only. dataSourceName affects only the
			// pending maps.
			if (to.getUniqueResourceName().equals(uniqueResourceName))
			{
				i.remove();
			}
		}
		
	}


	/**
	 * @override
	 */
	public boolean hasUserTransactionInstalled() throws ServerException {
		// The server is queried even when initialized, so its exceptions still surface.
		boolean hasUserTransactionInstalled = config.hasUserTransactionInstalled();
		if (initialized)
		{
			hasUserTransactionInstalled = true;
		}
		return hasUserTransactionInstalled;
	}
	
	
	/**
	 * @override
	 */
	public boolean hasAtomikosUserTransactionInstalled() throws ServerException {
		
		boolean hasAtomikosUserTransactionInstalled = config.hasAtomikosUserTransactionInstalled();
		if (initialized)
		{
			hasAtomikosUserTransactionInstalled = true;
		}

		return hasAtomikosUserTransactionInstalled;
	}
	
	
	
	/**
	 * @override
	 */
	public void init() throws ServerException
	{
		// From now on the UserTransaction checks report true, though the server only sees the
		// InitCommand on save.
		initialized = true;
		commands.add(new InitCommand());
		
	}
	
	
	/**
	 * @override
	 */
	public void shutdown() throws ServerException
	{
		//TODO do we carry over changes here what so ever? I don't
		//think so, also not in order to be ACID
		
		config.shutdown();
	}
	
		
	/**
	 * @override
	 */
    public ApplicationTO findApplication(String virtualHostname,
                                        String contextRoot) throws ServerException
    {
    	// Not cached. Applications are read from the server on every call, unlike links.
    	return config.findApplication(virtualHostname,contextRoot);
    }
    

    /** 
     * @override
     */
    public ApplicationTO[] findAllApplications() throws ServerException
    {
    	return config.findAllApplications();		
    }
   
    
    
    /** 
     * @override
     */
    public LinkTO[] findAllLinks(ApplicationTO webModule) throws ServerException
    {
    	LinkTO[] result = new LinkTO[0];
    	
    	// Gives an empty array, not null, for an application with no cached entry.
    	List links = (List) linkCache.get(webModule.getVirtualHostName()+webModule.getContextRoot());
    	if (links != null)
    	{
    		result = (LinkTO[]) links.toArray(result);
    	}
    	return result;
    }
   
  
    /** 
     * @override
     */
	public LinkTO findLink(String virtualHostName, String contextRoot,
			String localName) throws ServerException 
	{
		LinkTO result = null;
		List links = (List) linkCache.get(virtualHostName+contextRoot);
		if (links != null)
		{
			for (Iterator i=links.iterator(); i.hasNext();)
			{
				LinkTO to = (LinkTO) i.next();
				// Matched by local name. With duplicates the last match wins.
				if (to.getLocalName().equals(localName))
				{
					result  = to;
				}
			}
		}
				
		return result;
	}
	
	
	/**
	 * @override
	 */
	public void addLink(String virtualHostname, String contextRoot, 
							LinkTO link) throws ServerException 
	{
			
		// The duplicate check uses the cached links, which include links added but not yet saved.
		if(findLink(virtualHostname, contextRoot, link.getLocalName()) != null)
        {
            throw new ServerException("Link already exists: " + link.getLocalName());
        }
        
        AddLinkCommand command = new AddLinkCommand(virtualHostname,contextRoot,link);
        commands.add(command);
        
        //adjust the cache now
        List links = (List) linkCache.get(virtualHostname+contextRoot);
        // An application unknown at load time gets a new list here.
        if (links == null)
        {
        	links = new ArrayList();
        }
        links.add(link);
        linkCache.put(virtualHostname+contextRoot,links);
			
	}

	
	/**
	 * @override
	 */
	public void removeLink(String virtualHostName, String contextRoot,
			String localName) throws ServerException {
				
        
        // Queued even when no such link is cached.
        RemoveLinkCommand command = new RemoveLinkCommand(virtualHostName, contextRoot, localName);
        commands.add(command);
        
        //adjust the cache now
        List links = (List) linkCache.get(virtualHostName+contextRoot);
        if (links!= null)
        {
        	for (Iterator i=links.iterator(); i.hasNext(); )
        	{
        		LinkTO to = (LinkTO) i.next();
        		if (to.getLocalName().equals(localName))
        		{
        			i.remove();
        			
        		}
        	}
        }
		
		
	}


	/**
	 * @override Also takes care of the jta properties
	 */
	public void save() throws ServerException {
		//do all commands
		commands.execute(config);
		
		//save the props
		config.setJtaProperties(jtaProperties);
		
		//flush all changes
		config.save();
		
		//we're consistent: reset all changes
		cancelChanges();
	} 
	
	
	
	/**
	 * @override
	 */
	public String[] getResourceReferences(String virtualHostName, String contextRoot) throws ServerException {
		
		// Not served from the caches. The call goes straight to the wrapped configuration.
		return config.getResourceReferences(virtualHostName, contextRoot);
	}


	/**
	 * @override
	 */
	public Properties getJtaProperties() throws ServerException {

		// Returns the held object itself, so edits to it are saved without a call to
		// setJtaProperties.
		return jtaProperties;
		
	}
	
	/**
	 * @override
	 */
	public void setJtaProperties(Properties properties) throws ServerException {
		this.jtaProperties = properties;	
	} 

}

package com.atomikos.j2ee.admin.server;

import com.atomikos.j2ee.admin.config.ApplicationTO;
import com.atomikos.j2ee.admin.config.DataSourceTO;
import com.atomikos.j2ee.admin.config.LinkTO;

import java.util.Properties;

/**
 * Interface to an app server JNDI implementation.
 * <p>
 * MANAGES AND ENUMERATES RESOURCES (XA or local)
 * <p>
 * Implementations grant read/write access to a server's JNDI tree.
 * The approach is loosely based on the "command pattern": commands can be
 * fired against this class to manage the JNDI registry.
 * 
 * <p>
 * Important assumption: the implementation has APPLICATION SCOPE while the 
 * rest of the Config classes HAVE REQUEST SCOPE. Note that this means that multiple instances 
 * of this class in fact share the same information sources, such as
 * datasource lists or implementation specific elements. This is to enable persistence
 * between successive requests on the WebContainer: if these were part of a request
 * scope bean, all modifications would be lost at the end of a request. This problem
 * is solved by having the actual implementation of this class keep its own buffers,
 * while leaving instantiation and synchronization to the <code>ServerConfigurationFactory</code>,
 * which is shared over successive requests.
 * <p>
 * This class also enables persistence of Datasources.
 *
 */

public interface ServerConfiguration {
		
	/**
	 * Get the name of the user transaction resource,
	 * e.g. UserTransaction
	 * @return
	 */
	public String getGlobalUserTransactionName();
	
	
	/**
	 * Check whether the JNDI registry contains a resource with the
	 * given resourcename.
	 * 
	 * @param resourcename
	 * 		Either the DataSourceName (user-friendly alias per server)
	 * 		or the unique-resource-name, in order to avoid problems
	 * 		with dots as separators. The preferred one is DataSourceName.
	 * 		
	 * @return True if resource is registered in the server's JNDI.
	 * @throws ServerException 
	 */
	public boolean existsGlobalResource(String resourcename) throws ServerException;
	
	
	/**
	 * Find the datasource config with the given id.
	 * 
	 * @param uniqueResourceName
	 * @return
	 */
	public DataSourceTO findDataSource(String uniqueResourceName)
		throws ServerException;
	
	/**
	 * Get an Array containing all datasource configs as <code>DataSourceTO</code>'s.
	 * 
	 * @return
	 * 		The datasource config items.
	 */
	public DataSourceTO[] getAllDataSources()
		throws ServerException;
	

	/**
	 * Add a datasource configuration.
	 * @param dataSource
	 * @throws ServerException
	 */
	public void addDataSource(DataSourceTO dataSource)
		throws ServerException, DataSourceAlreadyExistsException;
	
	
	/**
	 * Removes the datasource configuration.
	 * @param uniqueResourceName
	 * @param dataSourceName
	 * @throws ServerException
	 */
	public void removeDataSource(String uniqueResourceName,String dataSourceName)
		throws ServerException;


	/**
	 * Check whether the server contains a UserTransaction or not.
	 * 
	 * @return True if the server contains a UserTransaction entry in its
	 * <b>global</b> JNDI registry.
	 * @throws ServerException
	 */
	public boolean hasUserTransactionInstalled() throws ServerException;
	
	/**
	 * Check whether <b>OUR</b> version of the user transaction is available
	 * in the JNDI context.
	 * 
	 * 
	 * @return
	 * @throws ServerException
	 */
	public boolean hasAtomikosUserTransactionInstalled() throws ServerException;
	

	/**
	 * Initializes the server for running JDBC transactions.
	 * 
	 * @throws ServerException
	 * 
	 */
	public void init() throws ServerException;
	
	
	/**
	 * Shuts down any internal managers such as the transaction
	 * service and connection pool (if any). 
	 * 
	 * @throws ServerException
	 */
	public void shutdown() throws ServerException;
	
	
	/**
	 * Find the application with the given virtual hostname and
	 * context root.
	 * 
	 * @param virtualHostname
	 * @param contextRoot
	 * 
	 * @return The application TO
	 */
	public ApplicationTO findApplication(String virtualHostname, String contextRoot)
		throws ServerException;

	/**
	 * Find all applications that are deployed on this server.
	 * 
	 * @return
	 */
	public ApplicationTO[] findAllApplications()
		throws ServerException;

	/**
	 * Find ALL links for the given application.
	 * 
	 * @param webModule The application.
	 * @return An array of <code>LinkTO</code>'s.
	 */
	public LinkTO[] findAllLinks(ApplicationTO webModule)
		throws ServerException;
		
	/**
	 * Find the link with the given name.
	 * 
	 * @param virtualHostName
	 * @param contextRoot
	 * @param linkName
	 * @return
	 */
	public LinkTO findLink(String virtualHostName, String contextRoot, 
					String linkName) throws ServerException;
	
	
	/**
	 * Adds a link for the given parameters.
	 * 
	 * @param virtualHostname
	 * @param contextRoot
	 * @param link
	 * @throws ServerException
	 */
	public void addLink(String virtualHostname, String contextRoot, 
						LinkTO link) throws ServerException;


	/**
	 * Remove the link with the given name from the application descriptor.
	 * 
	 * @param virtualHostName
	 * @param contextRoot
	 * @param linkName
	 */
	public void removeLink(String virtualHostName, String contextRoot,
							String linkName) throws ServerException;
	
	
	/**
	 * Save all changes into the deployment descriptors, and other files.
	 * 
	 *
	 */
	public void save() throws ServerException;

	/**
	 * Gets all resource-ref names from the application descriptor.
	 * 
	 * @param virtualHostName
	 * @param contextRoot
	 * @return
	 * @throws ServerException
	 */
	public String[] getResourceReferences(String virtualHostName, String contextRoot) throws ServerException;
	
	
	/**
	 * Gets the properties for the embedded JTA implementation.
	 * 
	 * @return
	 * @throws ServerException
	 */
	public Properties getJtaProperties() throws ServerException;
	
	
	/**
	 * Sets the properties for the embedded JTA implementation.
	 * 
	 * @param properties
	 * @throws ServerException
	 */
	public void setJtaProperties(Properties properties) throws ServerException;

}

/*
 * Manages a running Tomcat server's naming configuration through the single MBeanServer found in
 * the JVM. It handles global JDBC resources, each made of a wrapper bean plus an XA data source
 * entry, resource links inside web modules, the global UserTransaction, and a JTA properties file
 * under catalina.base/conf. Lookups build Catalina ObjectName patterns, with "/" escaped as "%2F"
 * where a name is a key value, and resolve them through findExactName, which returns the first
 * match or null. Runtime changes last past a restart only after save runs storeConfig. save also
 * empties the web.xml reference cache filled by getResourceReferences and writes the current
 * jtaProperties to disk.
 */
package com.atomikos.j2ee.admin.server.tomcat;

import com.atomikos.beans.HtmlBeanWizard;
import com.atomikos.icatch.UserTransactionServiceImp;
import com.atomikos.j2ee.admin.config.ApplicationTO;
import com.atomikos.j2ee.admin.config.DataSourceTO;
import com.atomikos.j2ee.admin.config.LinkTO;
import com.atomikos.j2ee.admin.server.DataSourceAlreadyExistsException;
import com.atomikos.j2ee.admin.server.J2eeEntityResolver;
import com.atomikos.j2ee.admin.server.ResourceReferenceHandler;
import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class implements the api for changing the server's configuration. It does
 * so by interacting with the MBeanServer at runtime. Even if the JMX calls change
 * the server's runtime structures directly, the only way they will last until next
 * restart is if the server is saved.
 */

public class ServerConfigurationImp implements ServerConfiguration {

	/**
	 * Prints the class of each thread in the current thread group to standard output. activeCount
	 * is only an estimate, so if fewer threads are enumerated than counted, the null slot throws
	 * and the catch silently ends the loop.
	 */
	private static void printThreadInfo() {
		try {
			//IGNORE: debugging info...
			ThreadGroup group = Thread.currentThread().getThreadGroup();
			int nb = group.activeCount();
			System.out.println ( "ACTIVE THREAD COUNT: " + nb );
			Thread[] threads = new Thread[nb];
			group.enumerate ( threads );
			for ( int i=0; i<threads.length; i++ ) {
				System.out.println ( "THREAD: " + threads[i].getClass() );
			}
		} catch ( Exception e ) {}
	}
	
    /**
     * The one MBeanServer chosen in the constructor; every query, attribute access and invocation
     * below goes through it.
     */
    private MBeanServer server;
    /**
     * Maps host plus context root to the resource-reference names read from that module's web.xml.
     * getResourceReferences fills it and save empties it.
     */
    private XMLCache cache = new XMLCache();
    
	/**
	 * Starts from the transaction service's own init properties and points both the output and log
	 * base directories at catalina.base/logs with a trailing separator. For example, with
	 * catalina.base /opt/tc on Unix, both become /opt/tc/logs/. If catalina.base is unset, the
	 * path begins with the text "null".
	 */
	private static Properties getDefaultJtaProperties () {
		UserTransactionServiceImp uts = new UserTransactionServiceImp();
		Properties properties = uts.createTSInitInfo().getProperties();
		String catalinaBase = System.getProperty("catalina.base");
		properties.setProperty ( "com.atomikos.icatch.output_dir" , catalinaBase + File.separator + "logs" + File.separator );
		properties.setProperty ( "com.atomikos.icatch.log_base_dir" , catalinaBase + File.separator + "logs" + File.separator );
		return properties;
	}

    /**
	 * Constructs a new instance.
	 */

    public ServerConfigurationImp()
    {
        // A null agent id asks for every MBeanServer registered in this JVM. Zero or several
        // matches throw a RuntimeException, so construction succeeds only when the server to use
        // is unambiguous.
        java.util.List servers = MBeanServerFactory.findMBeanServer(null);
        if (servers.size() != 1)
        {
            throw new RuntimeException ( "Wrong number of MBeanServers found: " + servers.size() );
        }
        server = (MBeanServer) servers.get(0);
    }

    /**
     * Saves the changes made to the server configuration in memory
     * to a permanent configuration storage.
     * 
     * @throws ServerException
     */

    public void save() throws ServerException {
		try {
			// The Server MBean's storeConfig writes the current runtime configuration to Tomcat's
			// configuration files. If it fails, the method throws before the cache or the JTA file
			// is touched.
			ObjectName name = new ObjectName("Catalina:type=Server");
			server.invoke(name, "storeConfig", null, null);
		} catch (Exception e) {
			e.printStackTrace ();
			throw new ServerException ( e.getMessage() , e );
		}
        //must clear the cache to reflect the current state of affairs:
        cache.removeAll();
        //save JTA properties as well (Tomcat doesn't know about them...)
		try {
			// Writes whatever jtaProperties holds at this moment; if neither getJtaProperties nor
			// setJtaProperties has run, they are loaded first.
			if ( jtaProperties == null ) getJtaProperties();
			// Overwrites conf/jta.properties. The stream is closed in finally even when store
			// fails, and any IOException is rethrown as a ServerException.
			FileOutputStream fos = new FileOutputStream (getJtaPropertiesFileName());
			try {
				jtaProperties.store ( fos, "JTA PROPERTIES FILE" );
			} finally {
				fos.close();
			}
		} catch (IOException io) {
			io.printStackTrace();
			throw new ServerException ( io );
		}
    }
    
	/**
	 * Builds the single path used both by save for writing and by getJtaProperties for reading;
	 * for example, /opt/tc/conf/jta.properties when catalina.base is /opt/tc.
	 */
	static String getJtaPropertiesFileName() {
		String catalinaBase = System.getProperty("catalina.base");
		String ret = catalinaBase + File.separator + "conf" + File.separator + "jta.properties";
		return ret;
	}
 
	/**
	 * Find the appBase attribute of the host.
	 * @param host
	 * @return the app base attribute of the host
	 * @throws ServerException
	 */

	private String getAppBase ( String host ) throws ServerException {

		try {

			// The host goes into the ObjectName unescaped. The appBase it returns may be relative;
			// getResourceReferences resolves it against catalina.base.
			ObjectName name = new ObjectName("Catalina:type=Host,host=" + host );
			return (String) server.getAttribute(name, "appBase");

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		}

	}	

    	    
	/**
	 * Find the docBase of the application (as interpreted by catalina).
	 * @param host The host of the local context.
	 * @param contextRoot The context root of the context.
	 * @return The doc base of the local context with the given name.
	 * @throws ServerException On internal failure.
	 */

	private String getDocBase ( String host , String contextRoot ) throws ServerException {

		// The module name key is "//" followed by host and context root, so host localhost with
		// root /shop gives name=//localhost/shop. findApplication builds the same pattern.
		String jmxName = "Catalina:j2eeType=WebModule,name=//" + host + contextRoot + ",J2EEApplication=none,J2EEServer=none";
			
		try {

			ObjectName name = new ObjectName ( jmxName );
			return (String) server.getAttribute(name, "docBase");

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		}

	}
	
	/**
	 * Tomcat-specific method to find a JMX object name
	 * that exactly corresponds to a given query. This
	 * means that it is assumed that there is exactly 
	 * one object for the given query and the correct
	 * name is then returned.
	 * 
	 * @param query
	 * @return the first matching name, or null if none matches
	 * @throws MalformedObjectNameException
	 */

	private ObjectName findExactName ( String query ) throws MalformedObjectNameException {
		// Callers pass patterns ending in ",*" to accept extra keys Tomcat adds, except findLink,
		// which passes a full name. A malformed query throws MalformedObjectNameException before
		// any lookup happens.
		ObjectName ret = null;

		ObjectName name = new ObjectName ( query );
		Collection res = server.queryMBeans ( name , null );
		if ( res.isEmpty() ) {
			//for debugging: this is OK, but useful for debugging:
			System.out.println ( "RESOURCE WITH NAME NOT FOUND:" + name );
		} else {
			Iterator it = res.iterator();
			ObjectInstance instance = (ObjectInstance) it.next();
			ret = instance.getObjectName();
		}
		
		return ret;
	}
	
	/**
	 * Copies the wrapper bean's string attributes into a DataSourceTO, then follows its
	 * dataSourceName to the XA data source resource and copies that resource's class name and
	 * readable bean properties. Any failure, including a missing XA resource or a non-numeric
	 * timeout, becomes a ServerException carrying only the message.
	 */
	private DataSourceTO extractDataSourceTO ( ObjectName on ) throws ServerException
	{
		DataSourceTO ret = null;

		try {

			//get wrapper attributes:
			int timeout = 20;
			// These defaults stay in effect whenever an attribute is null or cannot be read. For
			// example, a wrapper without connectionPoolSize yields a pool size of 1.
			int poolSize = 1;
			boolean exclusive = false;
			int statementTimeout = 30;
			String xidFormat = "Default";
			String validatingQuery = null;
			
            // The unique name, connectionTimeout, exclusiveConnectionMode and dataSourceName are
            // read without a guard, so a failure on any of them aborts the whole extraction. Each
            // optional attribute further down is wrapped, so an unreadable one keeps its default.
            String uniqueName = (String) server.getAttribute(on,
                    "uniqueResourceName");
            String tmp  = (String) server.getAttribute(on, "connectionTimeout");
            if(tmp!=null) {
                timeout = Integer.parseInt(tmp);
            }
            tmp = (String) server.getAttribute(on,
                    "exclusiveConnectionMode");
            if(tmp!=null) {
                // Boolean.valueOf gives true only for "true", ignoring case; any other string
                // yields false.
                exclusive = Boolean.valueOf ( tmp ).booleanValue();
            }
            try {
                xidFormat = (String) server.getAttribute(on, "xidFormat");
            } catch (Exception e)
            {
                //ok, use default
            }
            String resourceName = (String) server.getAttribute(on,
                    "dataSourceName");
            try {
                tmp = (String) server.getAttribute(on, "connectionPoolSize");
            } catch (Exception e)
            {
                //ok, use default
            	tmp = null;
            }
            if(tmp!=null) {
                poolSize = Integer.parseInt(tmp);
            }
            try {
                tmp = (String) server.getAttribute(on, "statementTimeout");
            } catch (Exception e)
            {
                //ok, use default
            	tmp = null;
            }
            if(tmp!=null) {
                statementTimeout = Integer.parseInt(tmp);
            }
            try {
                validatingQuery = (String) server.getAttribute(on, "validatingQuery");
            } catch (Exception e)
            {
                //ok, use default
            }

            DataSourceTO to = new DataSourceTO();
            if(uniqueName!=null) {
                to.setUniqueResourceName(uniqueName);
            }
            to.setConnectionTimeout(timeout);
            to.setExclusiveConnectionMode(exclusive);
            if(xidFormat!=null) {
                to.setXidFormat(xidFormat);
            }
            if(resourceName!=null) {
                to.setDataSourceName(resourceName);
            }
            to.setConnectionPoolSize (poolSize );
            to.setStatementTimeout ( statementTimeout );
            if ( validatingQuery != null ) to.setValidatingQuery ( validatingQuery );
            
            // Escapes the JNDI name so it can stand as an ObjectName key value: jdbc/orders
            // becomes jdbc%2Forders.
            resourceName = resourceName.replaceAll ( "/" , "%2F" );
            
            ObjectName query = findExactName ( "Catalina:type=Resource,name=" + resourceName + ",*" );
            
            if ( query == null ) throw new ServerException ( "Missing Resource:" + resourceName ); 
            
            // The XA resource's type attribute holds its implementation class name. That name goes
            // into the TO and also drives the property discovery below.
            String className = (String) server.getAttribute ( query , "type");
            
            to.setXadsClassName(className);
                    
            // The wizard lists the bean property names of that class. Each name that reads back as
            // a non-null String attribute on the resource MBean becomes an XA property; unreadable
            // ones are skipped silently.
            HtmlBeanWizard wizard = new HtmlBeanWizard();
            wizard.setClassName ( className );
            String[] propNames = wizard.getPropertyNames();
            for ( int j=0; j<propNames.length; j++ ) {
            	try {
            		String value = (String) server.getAttribute ( query , propNames[j] );
					if ( value != null ) to.setXaProperty ( propNames[j], value );
				} catch (Exception e) {
					// Ignore.
				}
            }
            ret = to;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() );
		}
        
        return ret;
	}
	
    public DataSourceTO[] getAllDataSources() 
        throws ServerException
    {
        // Matches only resources whose class key is DataSourceBean, which is what addDataSource
        // registers as the wrapper. A wrapper that fails to convert is printed and left out
        // instead of failing the whole list. With no matches, the result is an empty array.
        DataSourceTO[] ret = new DataSourceTO[0];

		ObjectInstance instance = null;
		
		try {
			ObjectName name = new ObjectName("Catalina:type=Resource,class=com.atomikos.jdbc.DataSourceBean,*" );

			Iterator it = server.queryMBeans(name, null).iterator();
			
			ArrayList tmp = new ArrayList();
			
			while (it.hasNext()) {
                instance = (ObjectInstance) it.next();
                ObjectName on = instance.getObjectName();
                String unique = (String) server.getAttribute ( on , "name" );
              
                try {
                    DataSourceTO to = extractDataSourceTO ( on );
                    tmp.add ( to );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                
			}

            // Copies the collected TOs into an array of exactly the right size, in query iteration
            // order.
            ret = new DataSourceTO[tmp.size()];
            Iterator it2 = tmp.iterator();
            int i=0;
            while ( it2.hasNext() ) {
                DataSourceTO to = (DataSourceTO) it2.next();
                ret[i] = to;
                i++;
            }
            
			return ret;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() );
		}

    }
    
    /**
     * Registers two global resources: a wrapper named by the unique name with class
     * DataSourceBean, and an XA data source named by the data source name with the TO's class. The
     * wrapper's dataSourceName attribute links the two, and extractDataSourceTO follows that link
     * back. Nothing is persisted until save runs.
     */
    public void addDataSource(DataSourceTO dsTO) throws ServerException, DataSourceAlreadyExistsException
    {

		try {
		    
		    //throw if the unique or resource names are in use
		    String unique = dsTO.getUniqueResourceName();
		    unique = unique.replaceAll ( "/" , "%2F" );
		    String resource = dsTO.getDataSourceName();
		    resource = resource.replaceAll ( "/" , "%2F" );
		    // Both names are checked against every Catalina Resource MBean, so a clash with any
		    // global resource, not only data sources, raises the exception. The exception carries
		    // the unescaped name.
		    if ( findExactName ( "Catalina:type=Resource,name=" + unique + ",*" ) != null ) throw new DataSourceAlreadyExistsException ( dsTO.getUniqueResourceName() );
		    if ( findExactName ( "Catalina:type=Resource,name=" + resource + ",*" ) != null ) throw new DataSourceAlreadyExistsException ( dsTO.getDataSourceName() );
		        
		    //first register jmx object:

	        String[] params = new String[] { dsTO.getUniqueResourceName() , "com.atomikos.jdbc.DataSourceBean" };
	        String[] signature = new String[] { "java.lang.String" , "java.lang.String" };

	        ObjectName name = new ObjectName("Catalina:type=NamingResources,resourcetype=Global");
	        // addResource returns the new MBean's object name as a string; parsing it lets the
	        // attributes be set on exactly that bean.
	        String objectName = (String) server.invoke ( name , "addResource" , params , signature );


	        //add e.g. XADataSource (or TransactionalResource for that matter) name to jmx object:
	        ObjectName wrapper = new ObjectName ( objectName );

	        AttributeList atts = new AttributeList();
	        
	        // Numbers and booleans are stored as strings, so a timeout of 30 becomes "30", and
	        // extractDataSourceTO parses them back. The BeanFactory factory added below lets the
	        // naming context build the bean from these attributes.
	        atts.add ( new Attribute ( "auth" , "Container" ) );
            Attribute atta = new Attribute ( "connectionTimeout" , "" + dsTO.getConnectionTimeout() );
            atts.add ( atta );
	        atta = new Attribute ( "exclusiveConnectionMode" , "" + dsTO.getExclusiveConnectionMode() );
	        atts.add ( atta );
	        atta = new Attribute ( "uniqueResourceName" , dsTO.getUniqueResourceName() );
	        atts.add ( atta );
	        atta = new Attribute ( "xidFormat" , dsTO.getXidFormat() );
	        atts.add ( atta );
	        atta = new Attribute ( "dataSourceName" , dsTO.getDataSourceName() );
	        atts.add ( atta );
	        atta = new Attribute ( "connectionPoolSize" , dsTO.getConnectionPoolSize() + "" );
	        atts.add ( atta );
	        atta = new Attribute ( "statementTimeout" , dsTO.getStatementTimeout() + "" );
	        atts.add ( atta );
            atta = new Attribute ( "validatingQuery" , dsTO.getValidatingQuery() );
            atts.add(atta);
	        atts.add ( new Attribute ( "factory" , "org.apache.naming.factory.BeanFactory" ) );
	        
	        server.setAttributes(wrapper, atts);
		        
	        //add XADataSource class name and set properties on XA DataSource:
	        params = new String [] { dsTO.getDataSourceName() , dsTO.getXadsClassName() };
	        signature = new String[] { "java.lang.String" , "java.lang.String" };

	        //add the XA datasource object
	        name = new ObjectName("Catalina:type=NamingResources,resourcetype=Global");
	        // The second resource carries the XA properties taken from the TO by name, plus the
	        // same BeanFactory factory.
	        String xaDataSourceObjectName = (String) server.invoke ( name , "addResource" , params , signature );

	        //setup the XA datasource properties
	        ObjectName xaDataSource = new ObjectName ( xaDataSourceObjectName );

	        // Each XA property becomes one attribute, and all of them are applied together in a
	        // single setAttributes call.
	        Iterator it = dsTO.getXaPropertyNames();
	        AttributeList atl = new AttributeList();
	        String key = null;
	        String value = null;
	        while ( it.hasNext() ) {
	            key = (String) it.next();
	            value = dsTO.getXaProperty(key);
	            Attribute att = new Attribute ( key , value );  
	            atl.add(att);
	        }
	        atl.add ( new Attribute ( "factory" , "org.apache.naming.factory.BeanFactory" ) );
	        server.setAttributes(xaDataSource, atl);
            
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		} catch (MBeanException e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		} catch (ReflectionException e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		}

	    
    }

    /**
     * Acts only when a resource with the escaped unique name exists; otherwise it returns without
     * doing anything.
     */
    public void removeDataSource(String uniqueName, String resource) throws ServerException
    {
	    String unique = uniqueName.replaceAll ( "/" , "%2F" );
	    resource.replaceAll ( "/" , "%2F" );

	    //first unregister jmx object:

	    String query="Catalina:type=Resource,name=" + unique + ",*";

		try {
		    
		    if ( findExactName ( query ) != null ) {
		   
			    // removeResource takes the plain JNDI name, not the escaped form used in the
			    // query. The same NamingResources bean is reused for the second removal.
			    String[] params = new String[] { uniqueName };
			    String[] signature = new String[] { "java.lang.String" };
		
			    ObjectName name = new ObjectName("Catalina:type=NamingResources,resourcetype=Global");
			    server.invoke ( name , "removeResource" , params , signature );

			    //for orphaned XADataSource REFERENCE, need to remove manually:
			    params = new String[] { resource };
			    server.invoke ( name , "removeResource" , params , signature ); 
                
		    }
		    
	    } catch (MalformedObjectNameException e) {
				e.printStackTrace();
				throw new ServerException ( e.getMessage() , e );
		} catch (InstanceNotFoundException e) {
				e.printStackTrace();
				throw new ServerException ( e.getMessage() , e );
		} catch (MBeanException e) {
				e.printStackTrace();
				throw new ServerException ( e.getMessage() , e );
		} catch (ReflectionException e) {
				e.printStackTrace();
				throw new ServerException ( e.getMessage() , e );
		}

        
    }

    /**
     * Ensures the global UserTransaction is bound to the UserTransactionImp class with the
     * BeanFactory factory. Any existing entry with that name, whatever its class, is removed first
     * and then re-added, so repeated calls leave the same result. Any failure becomes a
     * ServerException without a cause.
     */
    public void init() throws ServerException {
		try {

			ObjectName name = new ObjectName ( "Catalina:type=Resource,name=UserTransaction,*" );
			
			Collection all = server.queryMBeans(name, null);
			if ( ! all.isEmpty() ) {
				//already there, remove it...
				String[] params = new String[] { "UserTransaction" };
	            String[] signature = new String[] { "java.lang.String" };
	            ObjectName tmp = new ObjectName("Catalina:type=NamingResources,resourcetype=Global");
	            server.invoke ( tmp , "removeResource" , params , signature );
			}
            
            //install it
	        String[] params = new String[] { "UserTransaction" , "com.atomikos.icatch.jta.tomcat.UserTransactionImp" };
            String[] signature = new String[] { "java.lang.String" , "java.lang.String" };
            ObjectName tmp = new ObjectName("Catalina:type=NamingResources,resourcetype=Global");
            String objectName = (String) server.invoke ( tmp , "addResource" , params , signature );
		    ObjectName resource = new ObjectName ( objectName );
		    Attribute att = new Attribute ( "factory" , "org.apache.naming.factory.BeanFactory" );
		    server.setAttribute( resource , att);

            
        } catch (Exception e) {
                e.printStackTrace();
                throw new ServerException ( e.getMessage() );
        }

    }

    /**
     * Nothing to release here: the MBeanServer is looked up, not created, by this class.
     */
    public void shutdown()  throws ServerException {
        //does nothing...
    }

    /**
     * Returns true when any Catalina Resource has the escaped name; for example, "jdbc/x" is
     * queried as name=jdbc%2Fx. Errors are printed and reported as false instead of being thrown.
     */
    public boolean existsGlobalResource ( String uniqueResourceName ) throws ServerException 
    {
        boolean ret = false;

		//a global resource may either be a DataSource
		//or some other resource type (queue, generic reso, ...)
		
        String unique = uniqueResourceName.replaceAll ( "/" , "%2F" );
        String query = "Catalina:type=Resource,name=" + unique + ",*";

		try {
	        ObjectName on = findExactName ( query );
	        if ( on != null ) ret = true;
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
    }

    /**
     * Find a DataSource entry in the server.
     * 
     * @param name The name of the DataSource entry.
     * @return The requested datasource.
     * @throws ServerException On internal failure.
     */
    public DataSourceTO findDataSource ( String name ) throws ServerException {
		// Unlike existsGlobalResource, this query also requires the DataSourceBean class key, so
		// it matches only a wrapper by its unique name. A non-data-source resource with the same
		// name yields null. A ServerException from extractDataSourceTO passes through.
		DataSourceTO ret = null;
	
        String cmName = name.replaceAll ( "/" , "%2F" );
        //we are looking for a managable resource with Tomcat-generated name
        String query = "Catalina:type=Resource,name=" + cmName + ",class=com.atomikos.jdbc.DataSourceBean,*";
        
        try {
        	ObjectName on = findExactName ( query );
        	if ( on != null ) ret = extractDataSourceTO ( on );
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		}
		
		return ret;
    }

    public ApplicationTO findApplication ( String host , String name ) throws ServerException {
    
        ApplicationTO ret = null;
        
        // Only the module's existence is checked; the returned TO holds just the host and name
        // given. It is null when nothing matches.
        String query="Catalina:j2eeType=WebModule,name=//" + host + name + ",J2EEApplication=none,J2EEServer=none";

        try {
        	if ( findExactName ( query ) != null ) {
        		ret = new ApplicationTO ( host , name );
        	}
        	else {
        		System.out.println ( "APPLICATION NOT FOUND: " + host + name );
        	}
        } catch (MalformedObjectNameException e) {
        		System.out.println ( "APPLICATION NOT FOUND: " + host + name );
        		System.out.println ( "WITH JMX NAME: " + query );
				e.printStackTrace();
				throw new ServerException ( e.getMessage(), e );
		}

        return ret;
        
    }    
    
    public ApplicationTO[] findAllApplications() throws ServerException {
        ApplicationTO[] ret = null;
        
        Collection tmp = new ArrayList();

        // Each web module's name key looks like "//host/context". Stripping the leading "//" and
        // splitting at the first slash gives the host and context root, so "//localhost/shop"
        // becomes "localhost" and "/shop". A name with no slash after the host makes substring
        // throw, which turns into a ServerException.
        String query="Catalina:j2eeType=WebModule,*";

         
        try {
             ObjectName on = new ObjectName ( query );
            Collection all = server.queryMBeans(on, null);
            Iterator it = all.iterator();
            while ( it.hasNext() ) {
                ObjectInstance instance = (ObjectInstance) it.next();
                ObjectName name = instance.getObjectName();
                String hostAndContext = name.getKeyProperty ( "name" );
                hostAndContext = hostAndContext.substring(2);
                int firstSlash = hostAndContext.indexOf("/");
                String host = hostAndContext.substring(0,firstSlash);
                String ctxRoot = hostAndContext.substring(firstSlash);
                ApplicationTO app = new ApplicationTO(host,ctxRoot);
                tmp.add (app);
            }
        } catch (Exception e) {
                        e.printStackTrace();
                        throw new ServerException ( e.getMessage() , e );
        }
         
        ret = (ApplicationTO[]) tmp.toArray( new ApplicationTO[0] );
        
        return ret;
    
    }
    
    public LinkTO[] findAllLinks ( ApplicationTO app ) throws ServerException
    {
        ArrayList tmp = new ArrayList();

        // Matches links by the application's context root and host keys, copying each link's
        // global, name and type attributes. With no links, the result is an empty array.
        String query = "Catalina:type=ResourceLink,resourcetype=Context,path=" + app.getContextRoot() + ",host=" + app.getVirtualHostName() + ",*";
         
        try {
            ObjectName on = new ObjectName ( query );
            Collection all = server.queryMBeans(on, null);
            Iterator it = all.iterator();
            while ( it.hasNext() ) {

               ObjectInstance instance = (ObjectInstance) it.next();
               ObjectName name = instance.getObjectName();

               String globalName = (String) server.getAttribute ( name , "global" );
               String localName = (String) server.getAttribute ( name , "name" );
               String type = (String) server.getAttribute ( name , "type" );

               LinkTO to = new LinkTO();
               to.setGlobalName ( globalName );
               to.setLocalName ( localName );
               to.setType ( type );
               tmp.add ( to );
                
            }
             
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerException ( e.getMessage() , e );
        } 
        
        LinkTO[] ret = (LinkTO[]) tmp.toArray ( new LinkTO[0] );
        return ret;
    }

    public LinkTO findLink ( String hostName , String contextRoot , String localResourceName ) throws ServerException
    {
        LinkTO ret = null;
        
        // This is a full name without ",*", so it matches only a link MBean with exactly these
        // four keys. The local name is used unescaped. The result is null when nothing matches.
        String query = "Catalina:type=ResourceLink,resourcetype=Context,path=" + contextRoot + ",host=" + hostName + ",name=" + localResourceName;
     
        try {

            ObjectName on = findExactName ( query );
            if ( on != null ) {

                String globalName = (String) server.getAttribute ( on, "global" );
                String type = (String) server.getAttribute ( on, "type" );

                ret = new LinkTO();
                ret.setGlobalName(globalName);
                ret.setLocalName(localResourceName);
                ret.setType(type);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerException ( e.getMessage() , e );
        } 

        return ret;
    }

    /**
     * Removes any resource already bound under the link's local name in this context, ignoring
     * failures such as there being none. It then adds a resource link of the link's type and sets
     * its global attribute, so the local name resolves to the global resource.
     */
    public void addLink ( String host , String contextRoot , LinkTO link ) throws ServerException
    {
        
        //first remove the resource from the registry:
        try {
        	ObjectName on = new ObjectName("Catalina:type=NamingResources,resourcetype=Context,path=" + contextRoot + ",host=" + host ); 
            String[] params = new String[] { link.getLocalName() };
            String[] signature = new String[] { "java.lang.String" };
            server.invoke ( on , "removeResource" , params , signature );
        } catch ( Exception ignore ) {}

        //then add the link:
        try {
        	ObjectName on = new ObjectName("Catalina:type=NamingResources,resourcetype=Context,path=" + contextRoot + ",host=" + host );
                String[] params = new String[] { link.getLocalName() , link.getType() };
                String[] signature = new String[] { "java.lang.String" , "java.lang.String" };
                server.invoke ( on , "addResourceLink" , params , signature );

                // Only here is the local name escaped, because it becomes an ObjectName key value;
                // the invoke calls take it plain. For example, jdbc/orders becomes
                // name=jdbc%2Forders.
                ObjectName wrapper = new ObjectName("Catalina:type=ResourceLink,resourcetype=Context,path=" + contextRoot + ",host=" + host + ",name=" + link.getLocalName().replaceAll("/","%2F") );
                    
                Attribute att = new Attribute ( "global" , link.getGlobalName() );
                server.setAttribute ( wrapper , att );                            
                                
        } catch (Exception e) {
                e.printStackTrace();
                throw new ServerException ( e.getMessage() , e );
        }

        
    }
    
    /**
     * Failures are printed and thrown as a ServerException.
     */
    public void removeLink ( String hostName , String contextRoot , String localName ) throws ServerException 
    {
        try {
	                        // Removes the link from the context's NamingResources by its plain
	                        // local name.
	                        ObjectName on = new ObjectName ( "Catalina:type=NamingResources,resourcetype=Context,path=" + contextRoot + ",host=" + hostName );
	                        String[] params = new String[] { localName };
	                        String[] signature = new String[] { "java.lang.String" }; 
	                        server.invoke( on , "removeResourceLink" , params , signature );
        } catch ( Exception e )
        {
                e.printStackTrace();
                throw new ServerException ( e.getMessage() , e );
        }

    }

    public String[] getResourceReferences ( String host , String name )
    throws ServerException
    {
        //try to find resource refs in web.xml deployment descriptor.
        
        String cacheKey = host+name;
        // The key is a plain concatenation, such as "localhost/shop". Entries live until save
        // empties the cache.
        if(cache.contains(cacheKey)) {
            return cache.get(cacheKey);
        }
        

        String[] ret = new String[0];

        
        String catalinaBase = System.getProperty ( "catalina.base" );
        String appBase = getAppBase ( host );
    	String docBase = getDocBase ( host , name );
    	
    	String absolutePath = "";
    	
        // Resolves the module directory. For example, appBase "webapps" and docBase "shop" under
        // catalina.base /opt/tc give /opt/tc/webapps/shop. An absolute docBase is used as is, and
        // an absolute appBase is prefixed directly.
        if ( new File(docBase).isAbsolute() ) {
        	//already absolute
        	absolutePath = docBase;
        } else {
        	if ( new File(appBase).isAbsolute() ) {
        		//appBase is absolute, docBase is relative to appBase
        		absolutePath = appBase + File.separator + docBase; 
        	} else {
        		//appBase and docBase are both relative to catalinaBase:
        		absolutePath = catalinaBase + File.separator + appBase + File.separator + docBase; 
        	}
        }
        
        String location = absolutePath + File.separator + "WEB-INF" + File.separator + "web.xml";
        
        try {

            XMLReader parser = XMLReaderFactory.createXMLReader();
            // Validation and external general entities are turned off, the entity resolver answers
            // DTD lookups, and the handler collects the resource-ref names. Any parse or IO
            // failure becomes a ServerException and nothing is cached.
            parser.setFeature("http://xml.org/sax/features/validation", false); //avoid DTD checks as much as possible
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setEntityResolver ( new J2eeEntityResolver() );
            ResourceReferenceHandler handler = new ResourceReferenceHandler();
            parser.setContentHandler(handler);
            parser.parse(location);
            
            ret = handler.getResourceReferences();
        
        } catch ( Exception e ) {
        	e.printStackTrace();
        	throw new ServerException ( e.getMessage() , e );
        }
        
        // Only successful parses reach the cache. The array itself is stored, so later calls for
        // the same key return that same array.
        cache.put(cacheKey,ret);

        return ret;
        
    }

    /**
     * Always returns the name that init registers.
     */
    public String getGlobalUserTransactionName()
    {
        //tomcat init code simply adds the UserTransaction at configuration time...
        return "UserTransaction";
    }
    
	/**
	 * True if any UserTransaction resource exists, whatever its class; the next method also checks
	 * the class.
	 */
	public boolean hasUserTransactionInstalled() throws ServerException {
		boolean ret = false;
		try {
			ObjectName name = new ObjectName ( "Catalina:type=Resource,name=UserTransaction,*" );
			Collection all = server.queryMBeans(name, null);
			Iterator it = all.iterator();
			if ( it.hasNext() ) ret = true;
		} catch ( Exception e ) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		}
		return ret;
	}

	/**
	 * True only if some UserTransaction resource's type equals the class that init installs.
	 */
	public boolean hasAtomikosUserTransactionInstalled() throws ServerException {
		boolean ret = false;
		try {
			ObjectName name = new ObjectName ( "Catalina:type=Resource,name=UserTransaction,*" );
			Collection all = server.queryMBeans(name, null);
			Iterator it = all.iterator();
			while ( it.hasNext() ) {
				ObjectInstance instance = (ObjectInstance) it.next();
				ObjectName on = instance.getObjectName();
				String className = (String) server.getAttribute(on, "type");
				if ( className.equals ( "com.atomikos.icatch.jta.tomcat.UserTransactionImp" ) ) ret = true;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			throw new ServerException ( e.getMessage() , e );
		}
		return ret;
	}

	/**
	 * Null until getJtaProperties or setJtaProperties runs. save writes whatever it holds at that
	 * moment.
	 */
	private Properties jtaProperties;
	
	public Properties getJtaProperties() throws ServerException 
	{
        // On first use, loads the file. If it cannot be opened or read, the defaults are used
        // instead and stay in effect until save writes them to the file.
        if ( jtaProperties == null ) {
            jtaProperties = new Properties();
            try {
                FileInputStream fis = new FileInputStream ( getJtaPropertiesFileName() );
                try {
                    jtaProperties.load(fis);
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
            	jtaProperties = getDefaultJtaProperties();
            }
        }

		//must return a copy to reflect props time of retrieval
		Properties ret = new Properties();
		// Copies entry by entry through propertyNames, which also includes any defaults of the
		// stored set. The caller's edits to the copy therefore change nothing until they are
		// passed back through setJtaProperties.
		Enumeration keys = jtaProperties.propertyNames();
		while ( keys.hasMoreElements() ) {
			String key = ( String ) keys.nextElement();
			String value = jtaProperties.getProperty ( key );
			ret.setProperty ( key , value );
		}
		return ret;
	}

	public void setJtaProperties( Properties prop ) throws ServerException 
	{
		// Keeps the given object itself, so later changes by the caller are what save writes.
		// Passing null makes the next get or save reload the file.
		this.jtaProperties = prop;
	}

}

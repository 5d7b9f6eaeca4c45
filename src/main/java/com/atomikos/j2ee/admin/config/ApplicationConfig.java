/*
 * Builds an in-memory view of one web application's resource links from the server configuration
 * and keeps it in step with the server. Construction fetches the application and its links, then
 * runs verify, which sets the UserTransaction flag and checks each link against the server's
 * global resources and datasources. addLink and removeLink either change the server first or roll
 * back the local list, so the local and server lists stay aligned. All instances share one static
 * server handle, which is reassigned on every construction and by findAllApplications.
 */
package com.atomikos.j2ee.admin.config;

import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerConfigurationFactory;
import com.atomikos.j2ee.admin.server.ServerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ApplicationConfig
{
    private ApplicationTO applicationTO;
    /**
     * Static, so every instance and the static finders use whichever configuration was fetched
     * last. Instance methods rely on a constructor having already set it.
     */
    private static ServerConfiguration server;
    /**
     * Holds LinkTO entries and is recreated on every load, so it reflects what the server returned
     * plus any links added through addLink since then.
     */
    private Collection links;
    /**
     * Only changes inside verify, so it reflects the links as they stood at the last verify run,
     * not links added afterwards.
     */
    private boolean userTransactionInstalled = false;
  
    /**
     * On a server failure the stack trace is printed and the error is rethrown wrapped. An empty
     * server list yields an empty array.
     */
    public static ApplicationConfig[] findAllApplications()
    throws WebConfigurationException {
        ApplicationConfig[] ret = new ApplicationConfig[0];
        try {
            server = ServerConfigurationFactory.getServerConfiguration();
            ApplicationTO[] tos = server.findAllApplications();
            ret = new ApplicationConfig[tos.length];
            for ( int i=0; i<ret.length; i++ ) {
                // Each entry is rebuilt from its host and context root, so every application is
                // loaded again and verified once during this loop.
                ret[i] = 
                    ApplicationConfig.findApplication ( tos[i].getVirtualHostName(),
                            tos[i].getContextRoot() );
            }
        } catch ( ServerException e) {
            e.printStackTrace();
            throw new WebConfigurationException ( e );
        }
    
        return ret;
    
    }
    
    
    
    /**
     * Always returns a fresh instance or throws; nothing is cached between calls.
     */
    public static ApplicationConfig findApplication ( String virtualHost,
            String contextRoot ) throws WebConfigurationException {
    ApplicationConfig ret = null;
    ret = new ApplicationConfig ( virtualHost, contextRoot );
    return ret;
    }
    
    
    protected ApplicationConfig ( String virtualHost, String context ) 
    throws WebConfigurationException {
    try {
        server = ServerConfigurationFactory.getServerConfiguration();
    } catch ( ServerException e ) {
        e.printStackTrace();
        throw new WebConfigurationException( e.getMessage(), e);
    }
    // load needs server to be set first, because it reads the application and its links through
    // it.
    load(virtualHost, context);	
    }
	



    
    /**
     * Collects problems for one global name. A missing global resource is fatal, and names
     * containing jdbc/xa stop after that check. Any other name must map to a datasource, or a
     * warning says it is not an Atomikos one. When it does map, the datasource name must also
     * exist as a local link here. For example, datasource name X with no local link named X yields
     * a fatal CODE_LOCAL_XA_MISSING naming X.
     */
    protected Errors verifyLink ( String globalName ) 
            throws WebConfigurationException {
            Errors ret = new Errors();
		    try {
				if ( !server.existsGlobalResource ( globalName ) ) {
				    ret.addError ( new SimpleError(Error.LEVEL_FATAL, Error.CODE_BROKEN_LINK, globalName ) );
				}
                if(globalName.indexOf("jdbc/xa")>=0)
                {
                    //XA datasource names are not checked any further
                    return ret;
                }
		    	try {
                    DataSourceTO datasource = server.findDataSource( globalName );
                    
		    		if(datasource == null) {
		    									
	                    ret.addError ( new SimpleError(Error.LEVEL_WARNING, Error.CODE_NOT_ATOMIKOS, globalName ));
		    		}
                    else {
				        //datasource is ok, but is its corresponding wrapper bound as well?
                        String wrapper = datasource.getDataSourceName();
                        if(!existsLocalLink( wrapper))
                        {
                            ret.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_LOCAL_XA_MISSING,wrapper));
                        }
                    }
		    	} catch (ServerException e) {
				    // A failed datasource lookup is recorded as a fatal driver error rather than
				    // thrown, so the caller still gets the earlier results.
				    ret.addError ( new SimpleError( Error.LEVEL_FATAL,  Error.CODE_XA_DRIVER_NOT_FOUND ) );
				}
		    } catch ( ServerException e ) {
		    	throw new WebConfigurationException ( e.getMessage(), e );
		    }
		    return ret;
    }
    
    /**
     * Return the stored link, or null if not found
     * 
     * @param localName
     * @return LinkTO or null
     */
    public LinkTO getLink ( String localName ) {
        // Scans without stopping at a match, so if several links share a local name the last one
        // in list order is returned. An unknown name gives null.
        LinkTO ret = null;
    	Iterator iter = links.iterator();
        while (iter.hasNext()) {
            LinkTO tmp = (LinkTO) iter.next();
        
            if ( localName.equals(tmp.getLocalName() ) ) {
                ret = tmp;
            }
        }
        return ret;
    }
    
    public boolean existsLocalLink ( String localName ) {
        boolean ret = false;
        LinkTO tmp = getLink (localName);
        if ( tmp != null ) ret = true;
    	
        return ret;
    }


	
    protected void load(String virtualHost, String context) throws WebConfigurationException {
        links = new ArrayList();
        
        try {
            //load app definition
            applicationTO = server.findApplication(virtualHost, context);
        	
            //load link definitions
            LinkTO[] list = server.findAllLinks(applicationTO);
            for ( int i=0; i<list.length; i++ ) links.add ( list[i] );
            // The returned Errors are discarded here. The call matters because it sets
            // userTransactionInstalled before isUserTransactionInstalled is read.
            verify();
        } catch ( ServerException e ) {
            e.printStackTrace();
            throw new WebConfigurationException ( e.getMessage(), e );
        }
    }
  
    public boolean isUserTransactionInstalled() {
    	return userTransactionInstalled;
    }

	/**
	 * The link type starts with the prefix verify looks for, so once this link exists the next
	 * verify run marks the application as installed; the flag itself is not changed here. A second
	 * call fails with DuplicateNameException because the local name is already taken.
	 */
	public void enableForJta()throws DuplicateNameException, WebConfigurationException {
    	LinkTO userTransactionLink = new LinkTO();
    	userTransactionLink.setGlobalName(server.getGlobalUserTransactionName());
		userTransactionLink.setLocalName("UserTransaction");
		userTransactionLink.setType("com.atomikos.icatch.jta.tomcat.UserTransactionImp");
		addLink(userTransactionLink);
    }
    
    /**
     * Returns a fresh Errors on each call. It combines the per-link checks, a warning when no
     * UserTransaction link of the expected type exists, and a fatal error for each resource
     * reference of the application that has no link with that local name.
     */
    public Errors verify() throws WebConfigurationException{

        Errors ret = new Errors();
        String vhost = applicationTO.getVirtualHostName();
        String context = applicationTO.getContextRoot();
        
        String[] resrefs = new String[0];
        try {
            resrefs = server.getResourceReferences( vhost, context );
        }catch ( ServerException e ) {
        	e.printStackTrace();
        	//ignore, resrefs will have length 0
        }
        
        try {
	        Iterator iter = links.iterator();
		    // Reset before the scan so that a removed or retyped UserTransaction link clears the
		    // flag.
		    userTransactionInstalled = false;
	        while (iter.hasNext()) {
	            LinkTO link = (LinkTO) iter.next();
			    // Links bound to the server's UserTransaction name are only checked for type and
			    // are never passed to verifyLink.
			    if(link.getGlobalName().equals(server.getGlobalUserTransactionName()))
			    {	
			    	//link is a user transaction
			    	if(link.getType()!=null && link.getType().startsWith("com.atomikos.icatch.jta.tomcat")) 
			    	{
			    		//Tomcat UserTransaction binding
			    		userTransactionInstalled = true;
			    	}
	
			    }
			    else
			    {
	            	try {
	            		// A failure on one link is logged and reported as unavailable, and the
	            		// remaining links are still checked.
	            		ret.addError ( verifyLink ( link.getGlobalName() ) );
	            	} catch ( Exception e ) {
	            		//catch-all for troubles
	            		System.out.println ( "ERROR VERIFYING LINK: " + link.getGlobalName() );
	            		e.printStackTrace();
	            		ret.addError ( new SimpleError ( Error.LEVEL_FATAL, Error.CODE_RESOURCE_UNAVAILABLE, link.getGlobalName() ) );
	            	}
			    }    	
	            
			
	        }
	        
	        //add suggestion if usertransaction not installed
	        
	        if(!userTransactionInstalled) ret.addError(new SimpleError(Error.LEVEL_WARNING, Error.CODE_USERTRANSACTION_NOT_LINKED));
        } catch ( RuntimeException e ) {
        	//runtime error
        	e.printStackTrace();
        	throw e;
        }
	    
        // Example: references jdbc/a and jdbc/b with only jdbc/a linked locally add one fatal
        // error naming jdbc/b.
        for ( int i=0; i<resrefs.length; i++ ) {
            if ( getLink ( resrefs[i] ) == null ) {
                ret.addError ( new SimpleError ( Error.LEVEL_FATAL, Error.CODE_APPLICATION_LINK_NOT_DEFINED, resrefs[i] ) );
            }
        }

        return ret;
    }
  

    /**
     * Local names must be unique within the application. The link joins the local list before the
     * server call, and leaves it again after a server failure.
     */
    public void addLink ( LinkTO link ) throws DuplicateNameException, WebConfigurationException {
        Iterator iter = links.iterator();
        while ( iter.hasNext() ) {
            LinkTO tmp = (LinkTO) iter.next();
            if ( tmp.getLocalName().equals ( link.getLocalName() ) )
                throw new DuplicateNameException ( link.getLocalName() );
        }
        links.add ( link );
        try {
            server.addLink ( getVirtualHostName(), getContextRoot(), link );
        } catch ( ServerException e ) {
            e.printStackTrace();
            links.remove ( link );
            throw new WebConfigurationException ( e.getMessage(), e );
        }
        
        // Only links of exactly this type get a companion link. The companion's own type is the XA
        // class name, so the recursive call below normally stops there.
        if("com.atomikos.jdbc.DataSourceBean".equals(link.getType()))
        {
	        //if we just added a JDBC link, we must make sure we also 
	        //create the XA_ link to the datasource
	        try {
	        	DataSourceTO ds = server.findDataSource(link.getGlobalName());
	        	// A global name that is no known datasource gets no companion link.
	        	if ( ds == null ) return;
	        	String wrapper = ds.getDataSourceName();

	        	// The companion uses the datasource name as both its local and global name, which
	        	// is the local link verifyLink later expects to find.
	        	if(!existsLocalLink(wrapper))
	            {
	        		LinkTO wrapperlink = new LinkTO();
	        		wrapperlink.setGlobalName(wrapper);
	        		wrapperlink.setLocalName(wrapper);
	        		wrapperlink.setType(ds.getXadsClassName());
	        		// Errors from this recursive add propagate, while the original link remains
	        		// added.
	        		addLink(wrapperlink);
	            }
			} catch (ServerException e) {
				// A failed datasource lookup is only printed; the original link stays added both
				// locally and on the server.
				e.printStackTrace();
			}
        }
        
    }




    /**
     * The server is updated first, so if it fails the local list is left untouched. A name that is
     * not in the local list is still passed to the server.
     */
    public void removeLink ( String localName ) throws WebConfigurationException {
        try {
            server.removeLink 
            (  getVirtualHostName(), getContextRoot(), localName );
        } catch ( ServerException e ) {
            e.printStackTrace();
            throw new WebConfigurationException ( e.getMessage(), e );
        }
        LinkTO link = getLink ( localName );
        if ( link != null ) links.remove ( link );
    }


    public String getVirtualHostName() {
        return applicationTO.getVirtualHostName();
    }

    public String getContextRoot() {
        return applicationTO.getContextRoot();
    }

    public ApplicationTO getApplicationTO() {
        return applicationTO;
    }

    public LinkTO[] getLinks() {
        return (LinkTO[]) links.toArray ( new LinkTO[0] );
    }

    /**
     * The server's UserTransaction global name is never verified and yields an empty Errors.
     */
    public Errors getLinkErrors ( String globalName, String localName ) throws WebConfigurationException {
        Errors ret = new Errors();
        //check if it is UserTransaction link
        if(!globalName.equals(server.getGlobalUserTransactionName()))
        {
	        ret = verifyLink ( globalName );
        }
        return ret;
    }
}

/*
 * Entry point that maps calls keyed by virtual host and context root onto ApplicationConfig. It
 * keeps no application state: each method builds a new ApplicationConfig, which reloads the
 * application and its links from the server and verifies them, then reads or changes it and drops
 * it. The single shared instance is created lazily on first request.
 */
package com.atomikos.j2ee.admin.config;

public class ApplicationFacade {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps concurrent first
     * calls from creating two.
     */
    private static ApplicationFacade instance;
 

    public static synchronized ApplicationFacade getInstance()
    {
        if(instance==null) instance = new ApplicationFacade();
        return instance;
    }
    
    protected ApplicationFacade()
    {
        //empty constructor
    }

    
    /*--------------------------
     * Application node methods
     --------------------------*/


    
    public ApplicationTO[] getAllApplications() throws WebConfigurationException {
        // Each entry comes from a freshly loaded ApplicationConfig, so this costs one server load
        // and verify per application.
        ApplicationConfig[] list = ApplicationConfig.findAllApplications ( );
        ApplicationTO[] ret = new ApplicationTO[list.length];
        for ( int i=0; i<ret.length; i++ ) ret[i] = list[i].getApplicationTO();
        return ret;
    }
    
    
    
    public ApplicationTO findApplication ( String virtualHost, String location )
    throws WebConfigurationException {
        ApplicationTO ret = null;
        ApplicationConfig tmp = ApplicationConfig.findApplication( virtualHost, location);
        
        if (tmp != null ) ret = tmp.getApplicationTO();
        
        return ret;
    }
    
    /**
     * Runs verify a second time, after the run done while loading, and returns the level reported
     * by its Errors.
     */
    public int getErrorLevel ( String virtualHost, String location) 
    throws WebConfigurationException {
        int ret = 0;
        ApplicationConfig app = ApplicationConfig.findApplication ( virtualHost, location);
        if (app != null )
            ret = app.verify().getLevel();
        
        return ret;
    }
    
    public String getErrorCode ( String virtualHost, String location ) 
    throws WebConfigurationException {
        String ret = "";
        ApplicationConfig app = ApplicationConfig.findApplication ( virtualHost, location);
        if (app != null )
            ret = app.verify().getCode();
        
        return ret;
    }

	/**
	 * The change reaches the server through ApplicationConfig.addLink. A DataSourceBean link may
	 * also add its companion datasource link.
	 */
	public void addLink ( String virtualhost, String context, LinkTO linkTO )
			throws WebConfigurationException {
        ApplicationConfig app = ApplicationConfig.findApplication ( virtualhost, context)
        ;
        app.addLink(linkTO);
		
	}

    /**
     * The server entry is removed before the freshly loaded local list, and that list is discarded
     * with the instance anyway.
     */
    public void removeLink ( String virtualHost, String location, String localName ) 
    throws WebConfigurationException {
        ApplicationConfig app = 
            ApplicationConfig.findApplication( virtualHost, location);
        app.removeLink ( localName );
    }

	/*----------------------
    * Link methods
    ----------------------*/
   
   public LinkTO[] getLinks ( String virtualHost, String location) 
   throws WebConfigurationException {
       LinkTO[] ret = new LinkTO[0];
       ApplicationConfig app = 
           ApplicationConfig.findApplication ( virtualHost, location);
       if ( app != null )
           ret = app.getLinks();
       
       return ret;
   }

   /**
    * Gives null when the application has no link with that local name.
    */
   public LinkTO getLink ( String virtualHost, String location, String localName) 
   throws WebConfigurationException {
       LinkTO ret = null;
       ApplicationConfig app =
           ApplicationConfig.findApplication(virtualHost, location);
       if ( app != null ) ret = app.getLink(localName);
       
       return ret;
   }
   
    /**
     * Checks only the one global name rather than the whole application. The UserTransaction
     * global name gives the level of an empty Errors.
     */
    public int getErrorLevel ( String virtualHost, String location, String globalName, String localName) 
    throws WebConfigurationException {
        int ret = 0;
        ApplicationConfig app =
            ApplicationConfig.findApplication(virtualHost, location);
        if ( app != null )
            ret = app.getLinkErrors( globalName, localName ).getLevel();
        
        return ret;
    }
    
    public String getErrorCode ( String virtualHost, String location, String globalName, String localName ) 
    throws WebConfigurationException {
        String ret = "";
        ApplicationConfig app =
            ApplicationConfig.findApplication(virtualHost, location);
        if ( app != null )
            ret = app.getLinkErrors(globalName, localName).getCode();
        
        return ret;
    }

    /**
     * Enables application for JTA transactions
     * 
     * @param virtualHost
     * @param location
     * @throws WebConfigurationException
     * @throws DuplicateNameException
     */
	public void enableForJta(String virtualHost, String location) throws DuplicateNameException,WebConfigurationException {
        // Adds the UserTransaction link. Calling this again for the same application ends in
        // DuplicateNameException.
        ApplicationConfig app =
            ApplicationConfig.findApplication(virtualHost, location);
        if ( app != null )
            app.enableForJta();
    }

	/**
	 * The flag comes from the verify run made while constructing the configuration, so it reflects
	 * the server's current links.
	 */
	public boolean isEnabledForJta (String virtualHost, String location)throws WebConfigurationException {
        ApplicationConfig app =
            ApplicationConfig.findApplication(virtualHost, location);
		return app.isUserTransactionInstalled();
	}

    /**
     * Each call reloads and re-verifies, so the result reflects the server as it is now.
     */
    public Errors getErrors ( String virtualHost, String location)
    throws WebConfigurationException {
    	Errors errors = new Errors();
    	ApplicationConfig app = ApplicationConfig.findApplication(virtualHost, location);
    	if(app!=null) errors = app.verify();
    	return errors;
    }

    public Errors getLinkErrors(String virtualHost, String location, String globalName, String localName) 
    throws WebConfigurationException {
        Errors ret = new Errors();
        ApplicationConfig app =
            ApplicationConfig.findApplication ( virtualHost, location);
        if ( app != null )
            ret = app.getLinkErrors(globalName, localName);

        return ret;
    }
    


}

package com.atomikos.j2ee.admin.config;

import java.io.Serializable;

/**
 * Transfer record for an enterprise application configuration
 * 
 */


public class ApplicationTO implements Serializable{

    
    /**
     * Host and context root together identify an application. The no-arg constructor leaves both
     * null, and there are no setters.
     */
    private String virtualHostName;
    private String contextRoot;
	
    public ApplicationTO()
    {
    	//empty
    }
    
    public ApplicationTO ( String virtualHost, String context )
    {
    	this.virtualHostName = virtualHost;
    	this.contextRoot = context;
    }
    
    
	/**
     * @return Returns the contextRoot.
     */
    public String getContextRoot() {
        return contextRoot;
    }
    /**
     * @return Returns the virtualHostName.
     */
    public String getVirtualHostName() {
        return virtualHostName;
    }
  
}

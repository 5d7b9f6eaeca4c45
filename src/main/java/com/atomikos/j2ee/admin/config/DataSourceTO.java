/*
 * Serializable record of one datasource's settings, passed between the facades, DataSourceConfig
 * and the server configuration. It carries pool and timeout settings, the names and XA class, a
 * validating query, an XID format and a map of XA property strings that DataSourceConfig.verify
 * applies to the XA class by bean property name.
 */
package com.atomikos.j2ee.admin.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSourceTO implements Serializable
{

	private boolean exclusive; 
	private String xadsClassName;
	private String query;
	private String xadsJndiName;
	private String resourceName;
	private String xidFactory;
	private int poolSize;
	private int connectionTimeout;
	private int statementTimeout;
	
	/**
	 * Keys are property names and values are their string forms. Because this is a HashMap,
	 * getXaPropertyNames returns the names in no fixed order.
	 */
	private Map xaProperties;

	
    /**
     * Defaults are pool size 1, connection timeout 20, statement timeout 30, XID format Default
     * and non-exclusive mode, with empty names, class name and query and no XA properties. The
     * empty query makes DataSourceConfig.verify report a missing validating query until one is
     * set.
     */
    public DataSourceTO()
    {
    	
    	//apply set methods in order to have defaults
    	setConnectionPoolSize(1);
    	setConnectionTimeout(20);
    	setDataSourceName("");
    	setExclusiveConnectionMode(false);
    	setStatementTimeout(30);
    	setUniqueResourceName("");
    	setXadsClassName("");
    	this.query = "";
    	setXidFormat("Default");
    	this.xaProperties = new HashMap();
    }

	
	public int getConnectionTimeout() {
	    return connectionTimeout;
	}

	public boolean getExclusiveConnectionMode() {
	    return exclusive;
	}

	public int getConnectionPoolSize() {
	    return poolSize;
	}

	public String getUniqueResourceName() {
	    return resourceName;
	}


	public int getStatementTimeout() {
	    return statementTimeout;
	}


	public String getXadsClassName() {
	    return xadsClassName;
	}


	/**
     * @return Returns the xadsJndiName.
     */
    public String getDataSourceName() {
        // ApplicationConfig uses this name as the local and global name of a datasource's
        // companion link, and DataSourceConfig passes it along with the unique name when removing
        // entries.
        return xadsJndiName;
    }
    /**
     * @return Returns the xidFactory.
     */
    public String getXidFormat() {
        return xidFactory;
    }

    public void setConnectionTimeout ( int connectionTimeout ) {
        this.connectionTimeout = connectionTimeout;
    }


    public void setExclusiveConnectionMode ( boolean isExclusiveConnectionMode ) {
        exclusive = isExclusiveConnectionMode;
    }


    public void setConnectionPoolSize ( int size ) {
        this.poolSize = size;
    }

    public void setUniqueResourceName ( String resourceName ) {
            this.resourceName = resourceName;
    }


    public void setStatementTimeout ( int timeout ) {
        this.statementTimeout = timeout;
    }

    public void setXadsClassName ( String className ) {
        this.xadsClassName = className;
    }
    

    /**
     * @param xadsJndiName The xadsJndiName to set.
     */
    public void setDataSourceName(String xadsJndiName) {
        this.xadsJndiName = xadsJndiName;
    }
    /**
     * @param xidFactory The xidFactory to set.
     */
    public void setXidFormat(String xidFactory) {
        this.xidFactory = xidFactory;
    }
    
    
	/**
	 * Returns the names of the xa properties.
	 * @return Iterator
	 */
	public Iterator getXaPropertyNames() {
		return xaProperties.keySet().iterator();
	}
    
	/**
	 * Returns the value of given xa property, or null if not set
	 * 
	 * @param name
	 * @return The value as a string.
	 * 
	 */
	public String getXaProperty(String name)
	{
		return (String) xaProperties.get(name);
	}
	
    /**
     * Setting a name again replaces its earlier value.
     */
    public void setXaProperty (String name, String value) {
    	this.xaProperties.put(name, value);
    }
    
    public String getValidatingQuery() {
    	return query;
    }
    
    public void setValidatingQuery(String query) {
    	this.query = query;
    }
}

/*
 * Wraps one datasource entry of the server configuration and keeps the names under which it is
 * stored, so that edits can replace the entry and deletes can find it. Instances come only from
 * the static creators, which either add a new entry (create) or read an existing one (load), and
 * both record the stored names. setDataSourceTO saves by removing the old entry and adding the new
 * one. verify tries a real connection with the configured XA driver inside a transaction that is
 * rolled back at the end.
 */
package com.atomikos.j2ee.admin.config;

import com.atomikos.beans.BeanInspector;
import com.atomikos.beans.Property;
import com.atomikos.icatch.CompositeTransaction;
import com.atomikos.icatch.CompositeTransactionManager;
import com.atomikos.icatch.Configuration;
import com.atomikos.j2ee.admin.server.DataSourceAlreadyExistsException;
import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerConfigurationFactory;
import com.atomikos.j2ee.admin.server.ServerException;
import com.atomikos.jdbc.DataSourceBean;

import java.sql.SQLException;
import java.util.Iterator;

import javax.sql.XADataSource;

/**
 *	Models a datasource configuration.
 */

public class DataSourceConfig 
{
    /**
     * Set by create, load or setDataSourceTO.
     */
    private DataSourceTO to;
    /**
     * Unique resource name of the stored entry as of the last create, load or save. save and
     * delete use it instead of the current to, so a rename still finds the old entry.
     */
    private String nameAtLoad;
    /**
     * Datasource name of the stored entry, kept alongside nameAtLoad for the same reason.
     */
    private String xaNameAtLoad;

    public static DataSourceConfig createDataSource( DataSourceTO ds )
    throws WebConfigurationException {
        DataSourceConfig ret = null;
        ret = new DataSourceConfig();
        ret.create ( ds );
        return ret;
    }

    
    /**
     * Each entry is fetched again by its unique resource name through load, so every instance
     * records its stored names. A server failure aborts the whole list.
     */
    public static DataSourceConfig[] findAllDataSources() throws WebConfigurationException {
        
        DataSourceConfig[] ret = new DataSourceConfig[0];
        try {
            ServerConfiguration server = 
                ServerConfigurationFactory.getServerConfiguration();
            DataSourceTO[] list = server.getAllDataSources();
            
            ret = new DataSourceConfig[list.length];
            for ( int i=0; i<ret.length; i++ ) {
            	ret[i] = new DataSourceConfig();
                ret[i].load ( list[i].getUniqueResourceName() ); //TODO avoid fetch
            }
        } catch ( ServerException e ) {
            e.printStackTrace();
            throw new WebConfigurationException ( e.getMessage(), e );
        }
        return ret;
    }

    
    /**
     * Always returns a new loaded instance or throws.
     */
    public static DataSourceConfig findDataSource ( String resourceName ) 
    throws WebConfigurationException {
    	DataSourceConfig ret = null;
        ret = new DataSourceConfig();
        ret.load ( resourceName );
        return ret;
    }


    protected DataSourceConfig() throws WebConfigurationException {    	
    }
    
    
    
    protected void create ( DataSourceTO dto ) throws WebConfigurationException {
    	try {
    		ServerConfiguration server = 
    			ServerConfigurationFactory.getServerConfiguration();
    		//set fields
    		this.to = dto;
    		// The names are recorded before the server add. If the add fails, the exception keeps
    		// createDataSource from returning this instance.
    		this.nameAtLoad = dto.getUniqueResourceName();
    		this.xaNameAtLoad = dto.getDataSourceName();

    		//create in server configuration as well
            server.addDataSource ( dto );
    	} catch ( DataSourceAlreadyExistsException e ) {
    		e.printStackTrace();
    		// An existing name is reported as DuplicateNameException; any other server failure
    		// becomes WebConfigurationException.
    		throw new DuplicateNameException( e.getMessage(), e );
    	} catch ( ServerException e ) {
    		e.printStackTrace();
    		throw new WebConfigurationException ( e.getMessage(), e );
    	}   	
    }
    
    

    protected void load ( String resourceName ) throws WebConfigurationException {
        try {
            ServerConfiguration server = 
                ServerConfigurationFactory.getServerConfiguration();
            //load DataSourceTO
            this.to = server.findDataSource ( resourceName );
            
            //set fields
            this.nameAtLoad = to.getUniqueResourceName();
            this.xaNameAtLoad = to.getDataSourceName();

            
        } catch ( ServerException e ) {
            e.printStackTrace();
            throw new WebConfigurationException ( e.getMessage(), e );
        }
    }


    /**
     * Persist the config.
     * 
     * @throws WebConfigurationException
     */
    protected void save() throws WebConfigurationException {
        // The update removes the entry under the names from the last load or save, then adds to.
        // If the add fails, the old entry is added back. The stored names move to the new ones
        // only after both calls succeed.
        try {
            ServerConfiguration server = 
                ServerConfigurationFactory.getServerConfiguration();
            // Fetched before removal, because afterwards the old entry can no longer be found.
            // Example: an entry loaded as ds1 and renamed to ds2 is saved by removing ds1, adding
            // ds2 and then recording ds2. If re-adding old also fails, that exception propagates
            // instead of the first one.
            DataSourceTO old = server.findDataSource ( nameAtLoad );
            
            //remove old config
    		server.removeDataSource( nameAtLoad, xaNameAtLoad );
    		try {
                server.addDataSource ( to );
    		} catch ( ServerException e ) {
    			server.addDataSource ( old );
    			throw e;
    		}
            
            //update reference
            nameAtLoad = to.getUniqueResourceName();
            xaNameAtLoad = to.getDataSourceName();
            
            
        }catch ( DataSourceAlreadyExistsException e ) {
            e.printStackTrace();
            throw new DuplicateNameException( e.getMessage(), e ); 
        } catch ( ServerException e ) {
            e.printStackTrace();
            throw new WebConfigurationException ( e.getMessage(), e );
        }
    }
    
    public void delete () throws WebConfigurationException {
        try { 
            ServerConfiguration server = 
                ServerConfigurationFactory.getServerConfiguration();
            // Uses the names from the last load or save. After a failed setDataSourceTO, the entry
            // still stored under the old names is the one removed.
            server.removeDataSource ( this.nameAtLoad, this.xaNameAtLoad ); //TODO log exception !
        } catch ( Exception e ) {
            throw new WebConfigurationException ( e.getMessage(), e );
        }
    }

    
    
    /**
     * Sets the DataSource configuration attributes
     * 
     * @param dto The <code>DataSourceTO</code> used for updating the 
     * 				datasource configuration
     */

	public void setDataSourceTO(DataSourceTO dto)throws WebConfigurationException {
		//update in server configuration as well
		this.to = dto;
		// to is replaced before save runs, so a failed save leaves this object holding the new
		// values while the server may still hold the old ones.
		save();
	}
	
	/**
     * Gets data source configuration attributes
    */
	public DataSourceTO getDataSourceTO() {
		return to;
	}


	/**
	 * Reports a warning and stops when no validating query is set. Otherwise it needs the
	 * transaction manager, loads and instantiates the XA class, and applies each XA property from
	 * its string form. It then builds a DataSourceBean from the record and calls validate, turning
	 * each failure into a fatal error.
	 */
	public Errors verify() {
		Errors ret = new Errors();
		String validatingQuery = to.getValidatingQuery();
		if(validatingQuery == null || validatingQuery.equals("")) {
			ret.addError(new SimpleError(Error.LEVEL_WARNING, Error.CODE_VALIDATING_QUERY_MISSING));
		} else {
			CompositeTransactionManager ctm = Configuration.getCompositeTransactionManager();
			if(ctm==null) {
				ret.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_VALIDATION_QUERY_FAILED, "JTA not available"));
			} else {
				CompositeTransaction ct = null;
				try {
					// Only a failure matters here: a ServerException from this call becomes an
					// unchecked RuntimeException.
					ServerConfigurationFactory.getServerConfiguration();
					// Validation runs inside this transaction so the finally block can roll back
					// whatever validate did. The early returns below also pass through that
					// rollback.
					ct = ctm.createCompositeTransaction(2000);
					Class clazz = null;
				    try {
						clazz = Class.forName ( to.getXadsClassName() );
				    } catch ( ClassNotFoundException e ) {
				    	ret.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_XA_DRIVER_NOT_FOUND, to.getXadsClassName()));
				    	return ret;
				    }
					XADataSource xadsTmp = null;
				    try {
						xadsTmp = (XADataSource) clazz.newInstance();
				    } catch (Exception e) {
				    	ret.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_NOT_XA_DATASOURCE, to.getXadsClassName()));
				    	return ret;
				    }
	                BeanInspector inspector = new BeanInspector ( xadsTmp );
					Iterator iter = to.getXaPropertyNames();
					// A bad property adds one fatal error naming it and the loop continues, so
					// several bad names give several errors.
					while (iter.hasNext()) {
	                    String propName = (String) iter.next();
	                    String propStringValue = to.getXaProperty ( propName );
	                    try {
			                Property property = inspector.getProperty ( propName );
			                //now set the template's default editor to the given stringvalue
			                property.getEditor().setStringValue ( propStringValue );
			                //now set the value
			                property.setValue ( property.getEditor().getEditedObject() );
	                    } catch (Exception e) {
	                    	ret.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_WRONG_XA_DATASOURCE_PROPERTY, propName));
	                    }
					}
	                //now build data source from currently configured bean definition
	                xadsTmp = (XADataSource) inspector.getBean(); 
					DataSourceBean bean = new DataSourceBean();
		            // Numbers and the boolean are passed as strings; for example, a pool size of 1
		            // becomes "1".
		            bean.setConnectionPoolSize(""+to.getConnectionPoolSize());
		            bean.setConnectionTimeout(""+to.getConnectionTimeout());
		            bean.setDataSourceName(""+to.getDataSourceName());
		            bean.setExclusiveConnectionMode(""+to.getExclusiveConnectionMode());
		            bean.setStatementTimeout(""+to.getStatementTimeout());
		            bean.setUniqueResourceName(to.getUniqueResourceName());
					bean.setValidatingQuery(to.getValidatingQuery());
		            bean.setXaDataSource(xadsTmp);
		            bean.setXidFormat(to.getXidFormat());
					if ( bean != null ) {
						try {
							bean.validate();
						} catch (SQLException e) {
							// The exception text is kept in the error, so the cause of a failed
							// validating query stays visible.
							ret.addError(new SimpleError(Error.LEVEL_FATAL, Error.CODE_VALIDATION_QUERY_FAILED, e.toString()));
						}
					}
				} catch (ServerException e) {
					e.printStackTrace();
					throw new RuntimeException();
				} finally {
					if(ct!=null) {
						ct.getTransactionControl().getTerminator().rollback();
					}
				}
			}
		}
		return ret;
	}
    
}

/*
 * Singleton front for datasource operations keyed by unique resource name. Each call loads a fresh
 * DataSourceConfig from the server, so nothing is cached and updates take effect through that
 * instance's save.
 */
package com.atomikos.j2ee.admin.config;

public class DataSourceFacade {

    private static DataSourceFacade instance;
    

    public static synchronized DataSourceFacade getInstance ()
    {
        if ( instance == null ) instance = new DataSourceFacade();
        return instance;
    }
    
    protected DataSourceFacade()
    {
        
    }
    
    
    
    /*---------------------------
     * Resource node methods
    ---------------------------*/
   

   public DataSourceTO[] getAllDataSources ( ) throws WebConfigurationException {
       DataSourceConfig[] list = DataSourceConfig.findAllDataSources ( );
       DataSourceTO[] ret = new DataSourceTO[list.length];
       for ( int i=0; i<ret.length; i++ ) ret[i] = list[i].getDataSourceTO();
       return ret;
   }
   
   public DataSourceTO getDataSource ( String resourcename ) 
   throws WebConfigurationException {
       DataSourceTO ret = null;
       DataSourceConfig tmp = DataSourceConfig.findDataSource( resourcename );
       if ( tmp != null ) ret = tmp.getDataSourceTO();
       
       return ret;
   }
   

   /**
    * Removes the entry under the names the server held for resourceName when it was loaded.
    */
   public void deleteDataSource ( String resourceName )
        throws WebConfigurationException {
       
	   DataSourceConfig si = DataSourceConfig.findDataSource( resourceName);
	   if ( si != null ) si.delete();
   }

   /**
    * The loaded instance records resourceName as the stored name, so the update replaces that
    * entry even when dto carries a different resource name.
    */
   public void updateDataSource ( String resourceName, DataSourceTO dto )
  	throws WebConfigurationException {
		DataSourceConfig si = DataSourceConfig.findDataSource( resourceName);
		if ( si != null )  si.setDataSourceTO(dto);
		else			   throw new WebConfigurationException("Resource does not exist: " + resourceName);
   }
   

   public void createDataSource ( DataSourceTO dto )
   throws WebConfigurationException {
       DataSourceConfig.createDataSource(dto);
   }


   /**
    * Runs the full verify, including the trial connection inside a rolled-back transaction, just
    * to get one level; each call repeats it.
    */
   public int getErrorLevel ( String resourceName )
   throws WebConfigurationException {
       int ret = 0;
       DataSourceConfig tmp = DataSourceConfig.findDataSource( resourceName);
       if ( tmp != null ) ret = tmp.verify().getLevel();
       return ret;
   }


   public String getErrorCode ( String resourceName) 
   throws WebConfigurationException {
       String ret = "";
       DataSourceConfig tmp = DataSourceConfig.findDataSource( resourceName);
       if ( tmp != null ) ret = tmp.verify().getCode();
       return ret;
   }

   /**
    * Like getErrorLevel, each call loads the entry again and repeats the whole verification.
    */
   public Errors getErrors ( String resourceName )
   throws WebConfigurationException {
       Errors ret = new Errors(); //no errors
       DataSourceConfig tmp = DataSourceConfig.findDataSource( resourceName);
       if ( tmp != null ) ret = tmp.verify();
       return ret;
   }
   
}

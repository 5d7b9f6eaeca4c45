/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * STAND-IN for the transaction manager library: the data source that wraps an XA data source.
 * It keeps the settings the console gives it; validate() runs the validating query on a
 * connection of the XA data source.
 */
public class DataSourceBean
{
    private String connectionPoolSize;
    private String connectionTimeout;
    private String dataSourceName;
    private String exclusiveConnectionMode;
    private String statementTimeout;
    private String uniqueResourceName;
    private String validatingQuery;
    private String xidFormat;
    private XADataSource xaDataSource;

    public void setConnectionPoolSize ( String size ) { connectionPoolSize = size; }

    public void setConnectionTimeout ( String timeout ) { connectionTimeout = timeout; }

    public void setDataSourceName ( String name ) { dataSourceName = name; }

    public void setExclusiveConnectionMode ( String exclusive ) { exclusiveConnectionMode = exclusive; }

    public void setStatementTimeout ( String timeout ) { statementTimeout = timeout; }

    public void setUniqueResourceName ( String name ) { uniqueResourceName = name; }

    public void setValidatingQuery ( String query ) { validatingQuery = query; }

    public void setXidFormat ( String format ) { xidFormat = format; }

    public void setXaDataSource ( XADataSource xads ) { xaDataSource = xads; }

    /**
     * @throws SQLException when no connection can be had or the validating query fails
     */
    public void validate() throws SQLException
    {
        if ( xaDataSource == null ) throw new SQLException ( "No XA data source for " + uniqueResourceName );
        XAConnection xac = xaDataSource.getXAConnection();
        try {
            Connection c = xac.getConnection();
            Statement s = c.createStatement();
            s.executeQuery ( validatingQuery ).close();
            s.close();
            c.close();
        } finally {
            xac.close();
        }
    }
}

/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch.admin;

import java.io.File;

/**
 * STAND-IN for the transaction manager library: gives the control of the transaction log. The
 * stand-in's log is a plain text file, at the path of the system property
 * com.atomikos.icatch.admin.log_file (default: transactions.log in the working directory).
 */
public class SimpleLogAdministrator
{
    private static SimpleLogAdministrator instance;

    public static synchronized SimpleLogAdministrator getInstance()
    {
        if ( instance == null ) instance = new SimpleLogAdministrator();
        return instance;
    }

    public LogControl getLogControl()
    {
        String path = System.getProperty ( "com.atomikos.icatch.admin.log_file", "transactions.log" );
        return new LogControl ( new File ( path ) );
    }
}

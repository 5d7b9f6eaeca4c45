/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch;

import java.io.File;
import java.util.Properties;

/**
 * STAND-IN for the transaction manager library: the start-up properties of the transaction
 * service, holding its defaults: output and log files in the working directory.
 */
public class TSInitInfo
{
    private Properties properties = new Properties();

    TSInitInfo()
    {
        String dir = "." + File.separator;
        properties.setProperty ( "com.atomikos.icatch.output_dir", dir );
        properties.setProperty ( "com.atomikos.icatch.log_base_dir", dir );
    }

    public Properties getProperties()
    {
        return properties;
    }
}

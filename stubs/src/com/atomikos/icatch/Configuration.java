/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch;

/**
 * STAND-IN for the transaction manager library: gives the running transaction manager. The
 * stand-in has no service to start, so its manager is made on first use.
 */
public class Configuration
{
    private static CompositeTransactionManager ctm;

    public static synchronized CompositeTransactionManager getCompositeTransactionManager()
    {
        if ( ctm == null ) ctm = new CompositeTransactionManager();
        return ctm;
    }
}

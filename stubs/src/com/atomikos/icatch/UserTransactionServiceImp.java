/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch;

/**
 * STAND-IN for the transaction manager library: the transaction service, of which the console
 * only asks the default start-up properties.
 */
public class UserTransactionServiceImp
{
    public TSInitInfo createTSInitInfo()
    {
        return new TSInitInfo();
    }
}

/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch;

/**
 * STAND-IN for the transaction manager library: creates local transactions, numbered in order.
 */
public class CompositeTransactionManager
{
    private int count;

    public synchronized CompositeTransaction createCompositeTransaction ( long timeout )
    {
        count++;
        return new CompositeTransaction ( "tx" + count );
    }
}

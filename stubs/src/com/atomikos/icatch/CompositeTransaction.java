/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch;

/**
 * STAND-IN for the transaction manager library: a local transaction that ends when it is rolled
 * back. It serves as its own control and terminator.
 */
public class CompositeTransaction
{
    private String tid;
    private boolean active = true;

    CompositeTransaction ( String tid )
    {
        this.tid = tid;
    }

    public CompositeTransaction getTransactionControl()
    {
        return this;
    }

    public CompositeTransaction getTerminator()
    {
        return this;
    }

    public void rollback()
    {
        if ( !active ) throw new IllegalStateException ( "Transaction already ended: " + tid );
        active = false;
    }
}

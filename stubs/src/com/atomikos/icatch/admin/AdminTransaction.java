/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch.admin;

import com.atomikos.icatch.HeuristicMessage;

import java.io.Serializable;

/**
 * STAND-IN for the transaction manager library: one transaction of the log (see LogControl for
 * its line). Forcing the outcome of a prepared transaction makes it a heuristic commit or
 * rollback, and forgetting drops it; each rewrites the log file.
 */
public class AdminTransaction implements Serializable
{
    private LogControl log;
    private String tid;
    private int state;
    private boolean committed;
    private String messages;
    private String tags;

    static AdminTransaction parse ( LogControl log, String line )
    {
        // padded, so that missing trailing lists read as empty
        String[] f = ( line + "|||" ).split ( "\\|", -1 );
        AdminTransaction ret = new AdminTransaction();
        ret.log = log;
        ret.tid = f[0].trim();
        ret.state = Integer.parseInt ( f[1].trim() );
        ret.committed = Boolean.valueOf ( f[2].trim() ).booleanValue();
        ret.messages = f[3].trim();
        ret.tags = f[4].trim();
        return ret;
    }

    String format()
    {
        return tid + "|" + state + "|" + committed + "|" + messages + "|" + tags;
    }

    private static HeuristicMessage[] toMessages ( String list )
    {
        String[] parts = list.length() == 0 ? new String[0] : list.split ( ";" );
        HeuristicMessage[] ret = new HeuristicMessage[parts.length];
        for ( int i = 0; i < parts.length; i++ ) ret[i] = new HeuristicMessage ( parts[i].trim() );
        return ret;
    }

    public String getTid()
    {
        return tid;
    }

    public int getState()
    {
        return state;
    }

    public boolean wasCommitted()
    {
        return committed;
    }

    public HeuristicMessage[] getHeuristicMessages()
    {
        return toMessages ( messages );
    }

    public HeuristicMessage[] getTags()
    {
        return toMessages ( tags );
    }

    public void forceCommit()
    {
        force ( 1, true );
    }

    public void forceRollback()
    {
        force ( 2, false );
    }

    private void force ( int heuristicState, boolean commit )
    {
        if ( state != 0 ) throw new IllegalStateException ( "Not prepared: " + tid );
        state = heuristicState;
        committed = commit;
        log.rewrite ( tid, this );
    }

    public void forceForget()
    {
        log.rewrite ( tid, null );
    }
}

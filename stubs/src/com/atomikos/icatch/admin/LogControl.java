/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch.admin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the transaction manager library: the transactions of a log kept as a plain text
 * file, one transaction a line, fields separated by '|':
 * <pre>tid|state|committed|message;message|tag;tag</pre>
 * state is 0 to 7 (0 prepared, 1 heuristic commit, 2 heuristic rollback, 3 heuristic hazard,
 * 4 heuristic mixed, 5 rolling back, 6 committing, 7 terminated), committed is true or false, and
 * the lists may be empty. Blank lines and lines starting with '#' are skipped. Every call reads
 * the file anew; a forced outcome rewrites it. A missing file is an empty log.
 */
public class LogControl implements Serializable
{
    private File file;

    LogControl ( File file )
    {
        this.file = file;
    }

    public AdminTransaction[] getAdminTransactions()
    {
        return (AdminTransaction[]) read().toArray ( new AdminTransaction[0] );
    }

    public AdminTransaction[] getAdminTransactions ( String[] tids )
    {
        List wanted = Arrays.asList ( tids );
        List ret = new ArrayList();
        AdminTransaction[] all = getAdminTransactions();
        for ( int i = 0; i < all.length; i++ ) {
            if ( wanted.contains ( all[i].getTid() ) ) ret.add ( all[i] );
        }
        return (AdminTransaction[]) ret.toArray ( new AdminTransaction[0] );
    }

    private List read()
    {
        List ret = new ArrayList();
        if ( !file.exists() ) return ret;
        try {
            BufferedReader in = new BufferedReader ( new FileReader ( file ) );
            try {
                String line;
                while ( ( line = in.readLine() ) != null ) {
                    if ( line.trim().length() > 0 && !line.startsWith ( "#" ) )
                        ret.add ( AdminTransaction.parse ( this, line ) );
                }
            } finally {
                in.close();
            }
        } catch ( IOException e ) {
            throw new RuntimeException ( "Cannot read the log " + file, e );
        }
        return ret;
    }

    /**
     * Writes the log again with the given transaction's line replaced, or left out when
     * replacement is null.
     */
    void rewrite ( String tid, AdminTransaction replacement )
    {
        List all = read();
        try {
            PrintWriter out = new PrintWriter ( new FileWriter ( file ) );
            for ( int i = 0; i < all.size(); i++ ) {
                AdminTransaction tx = (AdminTransaction) all.get ( i );
                if ( !tx.getTid().equals ( tid ) ) out.println ( tx.format() );
                else if ( replacement != null ) out.println ( replacement.format() );
            }
            out.close();
            if ( out.checkError() ) throw new IOException ( "write failed" );
        } catch ( IOException e ) {
            throw new RuntimeException ( "Cannot write the log " + file, e );
        }
    }
}

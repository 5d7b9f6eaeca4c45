/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.icatch;

import java.io.Serializable;

/**
 * STAND-IN for the transaction manager library: a heuristic message or tag of a transaction,
 * shown through its toString().
 */
public class HeuristicMessage implements Serializable
{
    private String text;

    public HeuristicMessage ( String text )
    {
        this.text = text;
    }

    public String toString()
    {
        return text;
    }
}

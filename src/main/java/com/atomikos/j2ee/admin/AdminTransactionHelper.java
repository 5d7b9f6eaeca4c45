package com.atomikos.j2ee.admin;

import com.atomikos.icatch.HeuristicMessage;
import com.atomikos.icatch.admin.AdminTransaction;

import java.io.Serializable;

/**
 * 
 * 
 * A web-friendly helper class to wrap AdminTransaction instances.
 * 
 */
public class AdminTransactionHelper implements Serializable
{
    /**
     * Null after the empty constructor, and nothing in this class sets it later. Every getter and
     * performOperation dereferences it.
     */
    private AdminTransaction transaction;
    // The current operation to perform on this transaction
    private String operation;

    /**
     * Maps the integer state to a display label. Codes 0 to 7 have labels, and any other value,
     * including negatives, gives "UNKNOWN". getOperations and getGlobalOutcome use the same
     * numbering, so a new code must be handled in all three.
     */
    protected static String convertState(int state)
    {
        String ret = "UNKNOWN";

        switch (state) {
        case 0:
            ret = "PREPARED";
            break;
        case 1:
            ret = "HEURISTIC COMMIT";
            break;
        case 2:
            ret = "HEURISTIC ROLLBACK";
            break;
        case 3:
            ret = "HEURISTIC HAZARD";
            break;
        case 4:
            ret = "HEURISTIC MIXED";
            break;
        case 5:
            ret = "ROLLING BACK";
            break;
        case 6:
            ret = "COMMITTING";
            break;
        case 7:
            ret = "TERMINATED";
            break;
        default:
            ret = "UNKNOWN";
        }

        return ret;
    }

    /**
     * Simple helper to return an array of strings which are the
     * manifestations of the heuristic messages embedded in the array.
     * 
     * @param hm
     *            An array of HeuristicMessage objects to convert.
     * @return An array of Strings. Each entry corresponds to a HeuristicMessage
     *         parameter in the hm array and contains the toString() contents of
     *         the HeuristicMessage.
     */
    protected static String[] convertHeuristicMessages(HeuristicMessage[] hm)
    {
        // The result has the input's length and order, and an empty input gives an empty array. A
        // null array or a null entry throws NullPointerException.
        String[] ret = new String[hm.length];

        for (int i = 0; i < hm.length; i++) {
            ret[i] = hm[i].toString();
        }

        return ret;
    }

    /**
     * Empty constructor.
     */
    public AdminTransactionHelper()
    {
    }

    /**
     * Constructor allowing you to set the reference to an AdminTransaction.
     * 
     * @param transaction
     */
    public AdminTransactionHelper(AdminTransaction transaction)
    {
        this.transaction = transaction;
    }

    /**
     * Get this transaction's 'id'
     * 
     * @return String tid
     */
    public String getTid()
    {
        return transaction.getTid();
    }

    /**
     * Get a human-readable version of the transaction's state.
     * 
     * @return String Human-readable transaction state
     */
    public String getState()
    {
        return convertState(transaction.getState());
    }

    /**
     * Get the collected heuristic messages, if any.
     * 
     * @return String[] An array of Strings, one per heuristic message.
     */
    public String[] getHeuristicMessages()
    {
        return convertHeuristicMessages(transaction.getHeuristicMessages());
    }

    /**
     * Get this transactions identifying XAResourceManager information, if any.
     */
    public String[] getTags()
    {
        // Tags go through the same conversion as heuristic messages, so each entry is the tag's
        // toString().
        return convertHeuristicMessages(transaction.getTags());
    }

    /**
     * Set the operation done by this helper.
     * 
     * @param op
     */
    public void setOperation(String op)
    {
        this.operation = op;
    }

    /**
     * Perform any real operation on the AdminTransaction instance.
     */
    public void performOperation() throws Exception
    {
        try {
            // Only these three exact, case-sensitive names act. Any other value, including null,
            // does nothing.
            if ("forceCommit".equals(operation))
                transaction.forceCommit();
            else if ("forceRollback".equals(operation))
                transaction.forceRollback();
            else if ("forceForget".equals(operation))
                transaction.forceForget();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Get any operations that should be done by specifying code in this class.
     * 
     * @return String[] An array of Strings. Each entry corresponds to an
     *         operation that can be performed on this transaction.
     */
    public String[] getOperations()
    {
        String[] ret = null;

        // PREPARED (0) offers forced commit or rollback, and the heuristic states 1 to 4 offer
        // only forget. Every other state gets an empty array, never null.
        switch (transaction.getState()) {
        case 0:
            ret = new String[] { "forceCommit", "forceRollback" };
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            ret = new String[] { "forceForget" };
            break;
        default:
            ret = new String[] {};
        }

        return ret;
    }

    /**
     * Get the global outcome of the transaction, if it can be determined.
     * 
     * @return String A summary of the global outcome for this transaction which
     *         can be one of the following: <CODE>commit</CODE>,
     *         <CODE>rollback</CODE> or <CODE>unknown</CODE>.
     */
    public String getGlobalOutcome()
    {
        String ret = null;

        // An outcome is derived only for heuristic states 1 to 4. All other states report
        // "unknown" without consulting wasCommitted().
        switch (transaction.getState()) {
        case 1:
        case 2:
        case 3:
        case 4:
            if (transaction.wasCommitted())
                ret = "commit";
            else
                ret = "rollback";
            break;
        default:
            ret = "unknown";
        }

        return ret;
    }
}

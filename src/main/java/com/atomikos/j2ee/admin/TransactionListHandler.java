package com.atomikos.j2ee.admin;

import com.atomikos.icatch.admin.AdminTransaction;
import com.atomikos.icatch.admin.SimpleLogAdministrator;

import java.io.Serializable;

/**
 * 
 * 
 * A bean that can be used by display tags to display Logs. It is stateful to
 * allow navigation in batches (next, more), and fetching a given transaction.
 * 
 */
public class TransactionListHandler implements Serializable {

	/**
	 * Construct a new instance with the given fetch size.
	 * 
	 * @param fetchSize
	 *            The number of items that will be returned in one batch.
	 */
	public TransactionListHandler(int fetchSize) {
		// reset() reads fetchSize, so the field must be set first.
		this.fetchSize = fetchSize;
		reset();
	}

	/**
	 * Construct a new instance with a default fetch size of 10.
	 */
	public TransactionListHandler() {
		this(10);
	}

	/**
	 * Reset the current state of this navigator and reload the transactions
	 * from the log.
	 * 
	 */
	public void reset() {
		// Starts one batch before index 0, so the first next() lands on 0; with fetchSize 10, -10
		// becomes 0. getBatch() before any next() sees a negative index and throws.
		nextIndex = -fetchSize;
		// A snapshot of the log taken at reset. Later log changes are not seen until reset() runs
		// again.
		AdminTransaction[] atxns = SimpleLogAdministrator.getInstance()
				.getLogControl().getAdminTransactions();
		transactions = new AdminTransactionHelper[atxns.length];
		for (int i = 0; i < atxns.length; i++) {
			transactions[i] = new AdminTransactionHelper(atxns[i]);
		}
	}

	/**
	 * Get the next fetchSize transactions in the list. This method is intended
	 * to be called in combination with the next() and getMore() methods.
	 * 
	 * @return AdminTransactionHelper[] An array of AdminTransactionHelper
	 *         instances. If there are less than the next batch to give, then
	 *         the array will be smaller.
	 */
	public AdminTransactionHelper[] getBatch() {
		if (nextIndex < 0)
			throw new IllegalStateException("Next not called");
		int fs = fetchSize;
		// The last batch is trimmed: 25 transactions with fetchSize 10 give batches of 10, 10 and
		// 5.
		if ((nextIndex + fetchSize) > transactions.length)
			fs = transactions.length - nextIndex;
		AdminTransactionHelper[] batch = new AdminTransactionHelper[fs];
		System.arraycopy(transactions, nextIndex, batch, 0, fs);
		return batch;
	}

	/**
	 * Call next() before getBatch() to fetch the next set of transactions.
	 * 
	 * @return boolean True if there is a next batch. False if there are no more
	 *         transactions.
	 */
	public boolean next() {
		boolean ret = true;
		nextIndex += fetchSize;
		// Clamped to the length, so getMore() turns false. getBatch() after a false next() then
		// returns an empty array instead of reading past the end.
		if (nextIndex >= transactions.length) {
			nextIndex = transactions.length;
			ret = false;
		}
		return ret;
	}

	/**
	 * Check whether there are still more transactions.
	 * 
	 * @return boolean True if there are more. False if not.
	 */
	public boolean getMore() {
		return nextIndex < transactions.length;
	}

	/**
	 * Get one specific transaction from the log.
	 * 
	 * @param tid
	 *            The transaction id to get.
	 * @return AdminTransactionHelper The transaction, or null if no such
	 *         transaction.
	 */
	public AdminTransactionHelper getTransaction(String tid) {
		AdminTransactionHelper ret = null;
		AdminTransaction[] res = SimpleLogAdministrator.getInstance()
				.getLogControl().getAdminTransactions(new String[] { tid });
		// Only the first match is wrapped. A null or empty result gives null.
		if (res != null && res.length > 0)
			ret = new AdminTransactionHelper(res[0]);
		return ret;
	}

	/********************************************************************
	 * IMPLEMENTATION ********************************************************************
	 */

	private AdminTransactionHelper[] transactions;

	// The next index in the array of transactions representing the next batch
	// to process
	private int nextIndex;

	// The number of transactions to return in one batch
	private int fetchSize;

}

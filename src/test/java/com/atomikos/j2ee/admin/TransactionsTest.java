/*
 * Unit tests of TransactionListHandler and AdminTransactionHelper. They write a transactions log
 * into a temporary file and point the admin log_file system property at it. Each log line has five
 * |-separated fields: tid, a numeric state, a true/false flag, heuristic messages and tags, the
 * last two split by ;.
 */
package com.atomikos.j2ee.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransactionsTest {

	private static final String LOG_FILE = "com.atomikos.icatch.admin.log_file";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File log;

	@Before
	public void setUp() throws IOException {
		log = folder.newFile("transactions.log");
		// Runs before each test, so each test gets a fresh log file; tearDown clears the property
		// so it does not reach other tests.
		System.setProperty(LOG_FILE, log.getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty(LOG_FILE);
	}

	private void write(String lines, boolean append) throws IOException {
		FileWriter out = new FileWriter(log, append);
		out.write(lines);
		out.close();
	}

	private AdminTransactionHelper find(String tid) {
		// Builds a new handler for each lookup, so it sees what earlier operations wrote to the
		// log, as the last test expects.
		return new TransactionListHandler().getTransaction(tid);
	}

	@Test
	public void pagesThroughASnapshotOfTheLog() throws IOException {
		StringBuffer lines = new StringBuffer();
		for (int i = 0; i < 25; i++)
			lines.append("tx" + i + "|0|false||\n");
		write(lines.toString(), false);
		TransactionListHandler handler = new TransactionListHandler();
		try {
			handler.getBatch();
			fail();
		} catch (IllegalStateException expected) {
		}
		// Appended after the handler was built, so tx25 stays out of the pages read below until
		// reset.
		write("tx25|0|false||\n", true);
		// 25 lines at the default page size of 10 give tx0-tx9, tx10-tx19 and tx20-tx24; entry i
		// of page b is tx(b*10+i).
		int[] sizes = { 10, 10, 5 };
		for (int b = 0; b < sizes.length; b++) {
			assertTrue(handler.next());
			assertTrue(handler.getMore());
			AdminTransactionHelper[] batch = handler.getBatch();
			assertEquals(sizes[b], batch.length);
			for (int i = 0; i < batch.length; i++)
				assertEquals("tx" + (b * 10 + i), batch[i].getTid());
		}
		assertFalse(handler.next());
		assertFalse(handler.getMore());
		assertEquals(0, handler.getBatch().length);

		// After reset the handler sees all 26 lines, so the third page holds tx20 to tx25, six
		// entries.
		handler.reset();
		handler.next();
		handler.next();
		assertTrue(handler.next());
		AdminTransactionHelper[] last = handler.getBatch();
		assertEquals(6, last.length);
		assertEquals("tx25", last[5].getTid());

		assertEquals("tx7", handler.getTransaction("tx7").getTid());
		assertNull(handler.getTransaction("unknown"));
	}

	@Test
	public void statesOperationsOutcomesAndMessages() throws IOException {
		// States 0 to 7 and 9 are in the log, with 8 left out; 9 shows as UNKNOWN, and a page size
		// of 20 puts all nine in one batch.
		write("s0|0|true|m1;m2|t1;t2\ns1|1|true||\ns2|2|false||\ns3|3|true||\ns4|4|false||\n"
				+ "s5|5|true||\ns6|6|true||\ns7|7|true||\ns9|9|true||\n", false);
		TransactionListHandler handler = new TransactionListHandler(20);
		handler.next();
		AdminTransactionHelper[] tx = handler.getBatch();
		String[] labels = { "PREPARED", "HEURISTIC COMMIT", "HEURISTIC ROLLBACK", "HEURISTIC HAZARD",
				"HEURISTIC MIXED", "ROLLING BACK", "COMMITTING", "TERMINATED", "UNKNOWN" };
		// Commit for heuristic commit and hazard, rollback for heuristic rollback and mixed,
		// unknown for the rest.
		String[] outcomes = { "unknown", "commit", "rollback", "commit", "rollback", "unknown",
				"unknown", "unknown", "unknown" };
		String[] none = {};
		String[] forget = { "forceForget" };
		for (int i = 0; i < tx.length; i++) {
			assertEquals(labels[i], tx[i].getState());
			assertEquals(outcomes[i], tx[i].getGlobalOutcome());
			// Prepared (state 0) allows forceCommit and forceRollback, checked below; states 1 to
			// 4 allow only forceForget; states 5 and up allow none.
			if (i > 0)
				assertArrayEquals(tx[i].getTid(), i <= 4 ? forget : none, tx[i].getOperations());
		}
		assertArrayEquals(new String[] { "forceCommit", "forceRollback" }, tx[0].getOperations());
		assertArrayEquals(new String[] { "m1", "m2" }, tx[0].getHeuristicMessages());
		assertArrayEquals(new String[] { "t1", "t2" }, tx[0].getTags());
	}

	private void perform(String tid, String operation) throws Exception {
		AdminTransactionHelper tx = find(tid);
		tx.setOperation(operation);
		tx.performOperation();
	}

	@Test
	public void performOperationForcesOutcomesAndForgets() throws Exception {
		write("c|0|false||\nr|0|false||\nf|1|true||\nx|0|false||\n", false);
		// forceCommit on a transaction already in heuristic commit is refused with
		// IllegalStateException, and the state stays as it was.
		try {
			perform("f", "forceCommit");
			fail();
		} catch (IllegalStateException refused) {
		}
		assertEquals("HEURISTIC COMMIT", find("f").getState());
		perform("c", "forceCommit");
		perform("r", "forceRollback");
		perform("f", "forceForget");
		// An operation name outside the three force operations leaves x PREPARED and raises no
		// error.
		perform("x", "commit");
		assertEquals("HEURISTIC COMMIT", find("c").getState());
		assertEquals("commit", find("c").getGlobalOutcome());
		assertEquals("HEURISTIC ROLLBACK", find("r").getState());
		assertEquals("rollback", find("r").getGlobalOutcome());
		assertNull(find("f"));
		assertEquals("PREPARED", find("x").getState());
	}
}

/*
 * Checks the console's transaction pages against a log file written before start-up, with thirteen
 * transactions whose states cycle through the eight log states. The listing shows them a page at a
 * time, moved by next and reset, and re-reads the file on a plain refresh. The view page offers
 * forceCommit and forceRollback only for a prepared transaction, and forceForget once the outcome
 * is known. Each forced outcome must show in the returned listing and in the file itself.
 */
package com.atomikos.j2ee.admin.it;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Jobs 4 and 5: paging through the transaction log, and forcing the outcome of one. */
public class TransactionsIT {

	/**
	 * Matches the exact HTML of a listing row, so a state in another cell can't pass; the page is
	 * the failure message.
	 */
	private static void assertState(String page, String tid, String state) {
		assertTrue(page, page.contains(tid + "</a></td> <td>" + state + "</td>"));
	}

	@Test
	public void pagesThroughTheLogAndForcesOutcomes() throws Exception {
		RunningConsole console = new RunningConsole("transactions");
		File log = new File(console.base, "logs/transactions.log");
		StringBuffer lines = new StringBuffer();
		for (int i = 1; i <= 13; i++) {
			// State is (i-1)%8 and committed is i%2==0; for example i=9 gives "tx09|0|false|note
			// 9;second 9|db9", a prepared transaction with two messages and one tag.
			lines.append("tx" + (i < 10 ? "0" : "") + i + "|" + (i - 1) % 8 + "|" + (i % 2 == 0) + "|note " + i + ";second " + i + "|db" + i + "\n");
		}
		RunningConsole.write(log, lines.toString());
		console.start();
		try {
			// no listing in this session yet
			console.getError("viewTransaction.do?tid=tx01");
			String page = console.get("listTransactions.do");
			assertState(page, "tx01", "PREPARED");
			// tx10 has state 9%8=1; this page ends at tx10, and tx11 starts the next one.
			assertState(page, "tx10", "HEURISTIC COMMIT");
			assertFalse(page, page.contains("tx11"));
			page = console.get("listTransactions.do?next=true");
			// tx13 has state 12%8=4.
			assertState(page, "tx13", "HEURISTIC MIXED");
			assertFalse(page, page.contains("tx10"));
			assertTrue(console.get("listTransactions.do?reset=true").contains("tx01"));

			// a refresh shows the log as it is now, from the first page
			console.get("listTransactions.do?next=true");
			// tx02 goes from state 1 to 7 while the session sits on the second page.
			RunningConsole.write(log, lines.toString().replace("tx02|1|true", "tx02|7|true"));
			assertState(console.get("listTransactions.do"), "tx02", "TERMINATED");

			page = console.get("viewTransaction.do?tid=tx09");
			assertTrue(page, page.contains("State: PREPARED") && page.contains("Global outcome: unknown"));
			assertTrue(page, page.contains("<li>note 9</li><li>second 9</li>") && page.contains("<li>db9</li>"));
			assertTrue(page, page.contains("name=\"forceCommit\"") && page.contains("name=\"forceRollback\""));
			assertFalse(page, page.contains("forceForget"));
			// Forcing answers with the listing, where tx09 moves from state 0 to heuristic commit.
			assertState(console.post("viewTransaction.do", "tid=tx09&forceCommit=forceCommit"), "tx09", "HEURISTIC COMMIT");
			assertState(console.post("viewTransaction.do", "tid=tx01&forceRollback=forceRollback"), "tx01", "HEURISTIC ROLLBACK");

			page = console.get("viewTransaction.do?tid=tx09");
			assertTrue(page, page.contains("Global outcome: commit") && page.contains("name=\"forceForget\""));
			page = console.post("viewTransaction.do", "tid=tx09&forceForget=forceForget");
			assertFalse(page, page.contains("tx09"));
			console.getError("viewTransaction.do?tid=tx09");
			String file = RunningConsole.read(log);
			// tx01's line now holds state 2 and committed false.
			assertTrue(file, file.contains("tx01|2|false|") && !file.contains("tx09"));
		} finally {
			console.stop();
		}
	}
}

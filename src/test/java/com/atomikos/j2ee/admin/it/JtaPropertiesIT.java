/*
 * Integration test of the JTA properties page over a session. With no conf/jta.properties the
 * defaults show, and a posted edit stays in the session. Log out without saving drops it, while
 * saveConfig=true writes conf/jta.properties, which a restarted console reads back.
 */
package com.atomikos.j2ee.admin.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Properties;

import org.junit.Test;

/** Job 1, the JTA properties page, and job 6, log out with and without saving. */
public class JtaPropertiesIT {

	private static final String OUTPUT_DIR = "com.atomikos.icatch.output_dir";
	private static final String LOG_BASE_DIR = "com.atomikos.icatch.log_base_dir";

	/**
	 * The text input the page renders for one property, named value(name) to match the form's
	 * mapped setValue.
	 */
	private static String field(String name, String value) {
		return "name=\"value(" + name + ")\" size=\"60\" value=\"" + value + "\"";
	}

	/**
	 * Form body with both folder properties, names and values URL-encoded, plus the save button's
	 * parameter with value Keep.
	 */
	private static String edit(String outputDir, String logBaseDir) throws Exception {
		return URLEncoder.encode("value(" + OUTPUT_DIR + ")", "UTF-8") + "=" + URLEncoder.encode(outputDir, "UTF-8")
				+ "&" + URLEncoder.encode("value(" + LOG_BASE_DIR + ")", "UTF-8") + "=" + URLEncoder.encode(logBaseDir, "UTF-8")
				+ "&com.atomikos.web.saveJtaProperties=Keep";
	}

	@Test
	public void editedPropertiesArePendingUntilLogOutSavesOrDropsThem() throws Exception {
		RunningConsole console = new RunningConsole("jta");
		console.start();
		try {
			String logs = new File(console.base, "logs").getPath() + File.separator;
			// no conf/jta.properties: the defaults, with the folders at the base's logs/
			String page = console.get("jtaProperties.do");
			assertTrue(page, page.contains(field(OUTPUT_DIR, logs)) && page.contains(field(LOG_BASE_DIR, logs)));

			// The posted value shows in the answer and on a later GET, so the session keeps it
			// while the file is not yet written.
			page = console.post("jtaProperties.do", edit("/tmp/dropped/", logs));
			assertTrue(page, page.contains(field(OUTPUT_DIR, "/tmp/dropped/")));
			assertTrue(console.get("jtaProperties.do").contains(field(OUTPUT_DIR, "/tmp/dropped/")));
			String session = console.sessionId();
			console.get("logOut.do");
			// Log out ends the session: the next answer sets a new JSESSIONID.
			assertFalse(session.equals(console.sessionId()));
			assertTrue(console.get("jtaProperties.do").contains(field(OUTPUT_DIR, logs)));
			assertFalse(new File(console.base, "conf/jta.properties").exists());

			console.post("jtaProperties.do", edit("/tmp/saved/", logs));
			session = console.sessionId();
			console.get("logOut.do?saveConfig=true");
			assertFalse(session.equals(console.sessionId()));
			Properties saved = new Properties();
			FileInputStream in = new FileInputStream(new File(console.base, "conf/jta.properties"));
			saved.load(in);
			in.close();
			assertEquals("/tmp/saved/", saved.getProperty(OUTPUT_DIR));
			// Both properties are written, the untouched one with its default value.
			assertEquals(logs, saved.getProperty(LOG_BASE_DIR));

			// read back from conf/jta.properties after a restart
			console.stop();
			console.start();
			assertTrue(console.get("jtaProperties.do").contains(field(OUTPUT_DIR, "/tmp/saved/")));
		} finally {
			console.stop();
		}
	}
}

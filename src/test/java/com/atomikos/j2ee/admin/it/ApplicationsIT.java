/*
 * Integration test that lays out six applications in server.xml, each a web.xml plus resource
 * links. It starts the console once for the class and reads listApplications.do once. Each test
 * cuts one application's section out of that page and looks for the JTA flag, the error level with
 * its message, and one table row per link.
 */
package com.atomikos.j2ee.admin.it;

import static com.atomikos.j2ee.admin.it.RunningConsole.message;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: the applications page, with the checks of ApplicationConfig.verify and verifyLink. */
public class ApplicationsIT {

	/**
	 * Links to the UserTransaction, to a DataSourceBean and to its XA data source; only the clean
	 * application has all three.
	 */
	private static final String UT = "<ResourceLink name=\"UserTransaction\" global=\"UserTransaction\" type=\"com.atomikos.icatch.jta.tomcat.UserTransactionImp\"/>";
	private static final String DS = "<ResourceLink name=\"jdbc/example\" global=\"jdbc/example\" type=\"com.atomikos.jdbc.DataSourceBean\"/>";
	private static final String XA = "<ResourceLink name=\"jdbc/xa/example\" global=\"jdbc/xa/example\" type=\"org.h2.jdbcx.JdbcDataSource\"/>";
	/**
	 * web.xml references: REF matches the jdbc/example link, ORDERS has no matching link in any
	 * application, and QUEUE is a resource-env-ref.
	 */
	private static final String REF = "<resource-ref><res-ref-name>jdbc/example</res-ref-name><res-type>javax.sql.DataSource</res-type><res-auth>Container</res-auth></resource-ref>";
	private static final String ORDERS = "<resource-ref><res-ref-name>jdbc/orders</res-ref-name><res-type>javax.sql.DataSource</res-type><res-auth>Container</res-auth></resource-ref>";
	private static final String QUEUE = "<resource-env-ref><resource-env-ref-name>jms/queue</resource-env-ref-name><resource-env-ref-type>javax.jms.Queue</resource-env-ref-type></resource-env-ref>";

	private static RunningConsole console;
	private static String page;

	/**
	 * Writes WEB-INF/web.xml under the base's apps folder and returns the Context element, with
	 * the links nested in it, for the Host.
	 */
	private static String app(String name, String webXml, String links) throws Exception {
		File dir = new File(console.base, "apps/" + name);
		RunningConsole.write(new File(dir, "WEB-INF/web.xml"), webXml);
		return "<Context path=\"/" + name + "\" docBase=\"" + dir + "\">" + links + "</Context>";
	}

	/**
	 * web.xml in the DTD form, 2.2 or 2.3, each with its own public id and DTD address.
	 */
	private static String dtd(String version, String body) {
		String url = version.equals("2.2") ? "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd" : "http://java.sun.com/dtd/web-app_2_3.dtd";
		return "<?xml version=\"1.0\"?><!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application " + version
				+ "//EN\" \"" + url + "\"><web-app>" + body + "</web-app>";
	}

	private static String schema(String body) {
		return "<?xml version=\"1.0\"?><web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">" + body + "</web-app>";
	}

	@BeforeClass
	public static void start() throws Exception {
		console = new RunningConsole("applications");
		// mail/session is a global resource of type java.lang.Object; broken links to it and to
		// jdbc/missing, which no global resource defines.
		console.writeServerXml("<Resource name=\"mail/session\" auth=\"Container\" type=\"java.lang.Object\"/>",
				app("clean", schema(REF), UT + DS + XA)
				+ app("broken", schema(""), "<ResourceLink name=\"jdbc/missing\" global=\"jdbc/missing\" type=\"javax.sql.DataSource\"/>"
						+ "<ResourceLink name=\"mail/session\" global=\"mail/session\" type=\"java.lang.Object\"/>")
				+ app("noxa", schema(""), UT + DS)
				+ app("refs22", dtd("2.2", ORDERS), UT)
				+ app("refs23", dtd("2.3", QUEUE), UT)
				+ app("refs24", schema(ORDERS), UT));
		console.start();
		page = console.get("listApplications.do");
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	/**
	 * Section from this context's heading up to the next heading, or to the page end for the last
	 * one; fails with the whole page if the heading is missing.
	 */
	private static String app(String context) {
		int from = page.indexOf("<h2>localhost/" + context + "</h2>");
		assertTrue(page, from >= 0);
		int to = page.indexOf("<h2>", from + 1);
		return page.substring(from, to < 0 ? page.length() : to);
	}

	private static void assertShows(String app, String text) {
		assertTrue(app, app.contains(text));
	}

	/**
	 * One table row of the folded page: local name, global name, type, level and message, with
	 * cells separated by single spaces.
	 */
	private static String link(String local, String global, String type, int level, String message) {
		return "<td>" + local + "</td> <td>" + global + "</td> <td>" + type + "</td> <td>" + level + "</td> <td>" + message + "</td>";
	}

	@Test
	public void listsEveryApplicationWithItsLinks() throws Exception {
		String clean = app("clean");
		assertShows(clean, "Enabled for JTA: true");
		assertShows(clean, "Error level: 0 </p>");
		assertShows(clean, link("UserTransaction", "UserTransaction", "com.atomikos.icatch.jta.tomcat.UserTransactionImp", 0, ""));
		assertShows(clean, link("jdbc/example", "jdbc/example", "com.atomikos.jdbc.DataSourceBean", 0, ""));
		assertShows(clean, link("jdbc/xa/example", "jdbc/xa/example", "org.h2.jdbcx.JdbcDataSource", 0, ""));
		// The console application is listed too, at level 1 with the user-transaction message.
		assertShows(app("console"), "Error level: 1 " + message("jndi.link.usertransaction") + "</p>");
	}

	@Test
	public void showsLinksToMissingForeignAndIncompleteResources() throws Exception {
		String broken = app("broken");
		assertShows(broken, "Enabled for JTA: false");
		// Without a UserTransaction link the application reads as not enabled for JTA; the broken
		// link is level 2 and sets the application's level, while the foreign link is only level
		// 1.
		assertShows(broken, "Error level: 2 " + message("jndi.link.broken") + " : jdbc/missing</p>");
		assertShows(broken, link("jdbc/missing", "jdbc/missing", "javax.sql.DataSource", 2, message("jndi.link.broken") + " : jdbc/missing"));
		assertShows(broken, link("mail/session", "mail/session", "java.lang.Object", 1, message("jndi.link.foreign") + " : mail/session"));
		String noxa = app("noxa");
		assertShows(noxa, "Enabled for JTA: true");
		// noxa links the DataSourceBean without jdbc/xa/example, the XA link that clean has, so
		// that row is level 2 and names it.
		assertShows(noxa, link("jdbc/example", "jdbc/example", "com.atomikos.jdbc.DataSourceBean", 2, message("jndi.link.local.xa") + " : jdbc/xa/example"));
	}

	@Test
	public void showsReferencesOfEveryWebXmlFormWithoutALink() throws Exception {
		// Each web.xml form (2.2 doctype, 2.3 doctype, 2.4 schema) yields its reference; with no
		// link for it, the application is level 2 and names that reference.
		String missing = "Error level: 2 " + message("resource.missing.link") + " : ";
		assertShows(app("refs22"), missing + "jdbc/orders</p>");
		assertShows(app("refs23"), missing + "jms/queue</p>");
		assertShows(app("refs24"), missing + "jdbc/orders</p>");
	}
}

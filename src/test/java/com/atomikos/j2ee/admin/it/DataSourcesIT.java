/*
 * Integration test that adds five data sources to server.xml, each a DataSourceBean wrapper plus
 * its XA data source. It starts the console once and reads listDataSources.do once. It then checks
 * each row's XA class, error level and message, with each data source failing the check in a
 * different way. jdbc/example comes from the base server.xml.
 */
package com.atomikos.j2ee.admin.it;

import static com.atomikos.j2ee.admin.it.RunningConsole.message;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: the data sources page, with the checks of DataSourceConfig.verify. */
public class DataSourcesIT {

	private static final String H2 = "org.h2.jdbcx.JdbcDataSource";

	private static RunningConsole console;
	private static String page;

	/** The global pair of a data source: its DataSourceBean wrapper and its XA data source. */
	private static String dataSource(String name, String query, String xaClass, String xaParams) {
		// The wrapper's dataSourceName points at jdbc/xa/<name>, which the second Resource
		// defines; a null query leaves validatingQuery out.
		String wrapper = "<Resource name=\"jdbc/" + name + "\" auth=\"Container\" type=\"com.atomikos.jdbc.DataSourceBean\"/>"
				+ "<ResourceParams name=\"jdbc/" + name + "\">" + param("uniqueResourceName", "jdbc/" + name)
				+ param("dataSourceName", "jdbc/xa/" + name) + param("connectionTimeout", "20")
				+ param("exclusiveConnectionMode", "false") + param("statementTimeout", "30")
				+ (query == null ? "" : param("validatingQuery", query)) + "</ResourceParams>";
		return wrapper + "<Resource name=\"jdbc/xa/" + name + "\" auth=\"Container\" type=\"" + xaClass + "\"/>"
				+ "<ResourceParams name=\"jdbc/xa/" + name + "\">" + xaParams + "</ResourceParams>";
	}

	private static String param(String name, String value) {
		return "<parameter><name>" + name + "</name><value>" + value + "</value></parameter>";
	}

	@BeforeClass
	public static void start() throws Exception {
		console = new RunningConsole("datasources");
		String url = param("URL", "jdbc:h2:mem:test");
		// noquery has no validating query, badclass names a class that is not found, notxa a class
		// that is no XA data source, badprop a non-numeric loginTimeout, and badquery a query on a
		// missing table.
		console.writeServerXml(dataSource("noquery", null, H2, url)
				+ dataSource("badclass", "SELECT 1", "com.example.NoSuchDataSource", "")
				+ dataSource("notxa", "SELECT 1", "java.lang.Object", "")
				+ dataSource("badprop", "SELECT 1", H2, url + param("loginTimeout", "soon"))
				+ dataSource("badquery", "SELECT * FROM NO_SUCH_TABLE", H2, url), "");
		console.start();
		page = console.get("listDataSources.do");
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	private static void assertRow(String name, String xaClass, int level, String message) {
		// The message cell is left open so a caller can match only its start, as badquery does.
		String row = "<td>jdbc/" + name + "</td> <td>" + xaClass + "</td> <td>" + level + "</td> <td>" + message;
		assertTrue(page, page.contains(row));
	}

	@Test
	public void checksADataSourceWhoseQueryRuns() throws Exception {
		assertRow("example", H2, 0, "</td>");
	}

	@Test
	public void showsWhatFailsInTheCheck() throws Exception {
		assertRow("noquery", H2, 1, message("resource.validation.missing") + "</td>");
		assertRow("badclass", "com.example.NoSuchDataSource", 2, message("jndi.link.xa.broken") + " : com.example.NoSuchDataSource</td>");
		assertRow("notxa", "java.lang.Object", 2, message("resource.not.xa.compliant") + " : java.lang.Object</td>");
		assertRow("badprop", H2, 2, message("resource.xa.property.error") + " : loginTimeout</td>");
		// The message is followed by the exception's class name; the database's own error text,
		// naming the table, also appears on the page.
		assertRow("badquery", H2, 2, message("resource.validation.failed") + " : org.h2.jdbc.JdbcSQLSyntaxErrorException");
		assertTrue(page, page.contains("NO_SUCH_TABLE"));
	}
}

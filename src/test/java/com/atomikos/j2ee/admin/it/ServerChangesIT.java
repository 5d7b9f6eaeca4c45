/*
 * Integration test that places a JSP, PAGE, in the deployed console and calls it with an op
 * parameter to make one change through the facades. The JSP then prints three flags in brackets:
 * whether global jdbc/orders exists, whether a UserTransaction is installed, and whether it is the
 * Atomikos one. Log out without saveConfig must leave server.xml as it was, while saving must
 * write the changes into server.xml and the shop context file.
 */
package com.atomikos.j2ee.admin.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Jobs 7 to 9: data source, application link and server set-up changes, called from a page
 * placed in the deployed console, queued until log out saves them into Tomcat or drops them.
 */
public class ServerChangesIT {

	/**
	 * Ops: create a data source by name, update jdbc/example's query, update jdbc/example to the
	 * unique name jdbc/orders, delete jdbc/orders, link jdbc/example into /shop through
	 * ApplicationHelper, link to a missing global name, enable /shop for JTA, unlink
	 * jdbc/xa/example, enable the server for JTA; status changes nothing. A DuplicateNameException
	 * prints its message instead of the flags.
	 */
	private static final String PAGE = "<%@ page import=\"com.atomikos.j2ee.admin.*,com.atomikos.j2ee.admin.config.*,java.util.ResourceBundle\" %><%\n"
			+ "String op = request.getParameter(\"op\");\n"
			+ "DataSourceFacade sources = DataSourceFacade.getInstance();\n"
			+ "try {\n"
			+ "if (op.equals(\"create\")) { DataSourceTO to = new DataSourceTO(); to.setUniqueResourceName(request.getParameter(\"name\"));\n"
			+ "  to.setDataSourceName(\"jdbc/xa/orders\"); to.setXadsClassName(\"org.h2.jdbcx.JdbcDataSource\");\n"
			+ "  to.setValidatingQuery(\"SELECT 1\"); to.setXaProperty(\"URL\", \"jdbc:h2:mem:orders\"); sources.createDataSource(to); }\n"
			+ "if (op.equals(\"update\")) { DataSourceTO to = sources.getDataSource(\"jdbc/example\"); to.setValidatingQuery(\"SELECT 2\");\n"
			+ "  sources.updateDataSource(\"jdbc/example\", to); }\n"
			+ "if (op.equals(\"rename\")) { DataSourceTO to = new DataSourceTO(); to.setUniqueResourceName(\"jdbc/orders\");\n"
			+ "  to.setDataSourceName(\"jdbc/xa/renamed\"); to.setXadsClassName(\"org.h2.jdbcx.JdbcDataSource\"); sources.updateDataSource(\"jdbc/example\", to); }\n"
			+ "if (op.equals(\"delete\")) sources.deleteDataSource(\"jdbc/orders\");\n"
			+ "if (op.equals(\"link\")) { LinkTO link = new LinkTO(); link.setLocalName(\"jdbc/example\"); link.setGlobalName(\"jdbc/example\");\n"
			+ "  link.setType(\"com.atomikos.jdbc.DataSourceBean\");\n"
			+ "  new ApplicationHelper(\"localhost\", \"/shop\", ResourceBundle.getBundle(\"com.atomikos.j2ee.admin.Messages\")).addResource(link); }\n"
			+ "if (op.equals(\"foreign\")) { LinkTO link = new LinkTO(); link.setLocalName(\"jdbc/foreign\"); link.setGlobalName(\"jdbc/nosuch\");\n"
			+ "  link.setType(\"com.atomikos.jdbc.DataSourceBean\"); ApplicationFacade.getInstance().addLink(\"localhost\", \"/shop\", link); }\n"
			+ "if (op.equals(\"jta\")) ApplicationFacade.getInstance().enableForJta(\"localhost\", \"/shop\");\n"
			+ "if (op.equals(\"unlink\")) ApplicationFacade.getInstance().removeLink(\"localhost\", \"/shop\", \"jdbc/xa/example\");\n"
			+ "if (op.equals(\"install\")) new ServerFacade().enableForJta();\n"
			+ "ServerFacade server = new ServerFacade();\n"
			+ "out.print(\"[\" + server.existsGlobalResource(\"jdbc/orders\") + \" \" + server.hasUserTransactionInstalled() + \" \"\n"
			+ "  + server.hasAtomikosUserTransactionInstalled() + \"]\");\n"
			+ "} catch (DuplicateNameException e) { out.print(\"[duplicate \" + e.getMessage() + \"]\"); }\n"
			+ "%>";

	private RunningConsole console;

	/**
	 * Only the bracketed part, from the first '[', so anything the page puts before it is skipped.
	 */
	private String change(String op) throws Exception {
		String page = console.get("changes.jsp?op=" + op);
		return page.substring(page.indexOf('['));
	}

	/**
	 * White space is folded, so the checks do not depend on the file's layout.
	 */
	private String stored(String file) throws Exception {
		return RunningConsole.read(new File(console.base, "conf/" + file)).replaceAll("\\s+", " ");
	}

	@Test
	public void logOutSavesTheQueuedChangesIntoTomcatOrDropsThem() throws Exception {
		console = new RunningConsole("changes");
		File shop = new File(console.base, "apps/shop");
		// /shop's web.xml declares no references.
		RunningConsole.write(new File(shop, "WEB-INF/web.xml"), "<web-app/>");
		console.writeServerXml("", "<Context path=\"/shop\" docBase=\"" + shop + "\"/>");
		console.start();
		try {
			// Placed in the console's deployed folder so it runs with the console's classes.
			RunningConsole.write(new File(console.base, "webapps/console/changes.jsp"), PAGE);
			String before = stored("server.xml");
			assertEquals("[false false false]", change("status"));
			change("create&name=jdbc/orders");
			change("link");
			// The queued changes already show: the data source exists and the Atomikos
			// UserTransaction is installed, though no file is written yet.
			assertEquals("[true true true]", change("install"));
			// Log out without saveConfig drops the queue: server.xml is unchanged, and the flags
			// and the data sources page are back as before.
			console.get("logOut.do");
			assertEquals(before, stored("server.xml"));
			assertEquals("[false false false]", change("status"));
			assertFalse(console.get("listDataSources.do").contains("jdbc/orders"));

			assertEquals("[true false false]", change("create&name=jdbc/orders"));
			// Creating a name that already exists is refused, naming it.
			assertEquals("[duplicate jdbc/example]", change("create&name=jdbc/example"));
			// a refused update keeps the data source as it was
			assertEquals("[duplicate jdbc/orders]", change("rename"));
			assertTrue(console.get("listDataSources.do").contains("<td>jdbc/example</td>"));
			change("update");
			change("link");
			// A second identical link is refused as a duplicate of jdbc/example.
			assertEquals("[duplicate jdbc/example]", change("link"));
			change("foreign");
			change("jta");
			assertEquals("[true true true]", change("install"));
			// Saving writes the queue into Tomcat's files: the new pair with its XA URL, the
			// updated query and the UserTransaction resource go into server.xml.
			console.get("logOut.do?saveConfig=true");
			String server = stored("server.xml");
			assertTrue(server, server.contains("name=\"jdbc/orders\" type=\"com.atomikos.jdbc.DataSourceBean\""));
			assertTrue(server, server.contains("<name>dataSourceName</name> <value>jdbc/xa/orders</value>"));
			assertTrue(server, server.contains("name=\"jdbc/xa/orders\" type=\"org.h2.jdbcx.JdbcDataSource\""));
			assertTrue(server, server.contains("<name>URL</name> <value>jdbc:h2:mem:orders</value>"));
			assertTrue(server, server.contains("<name>validatingQuery</name> <value>SELECT 2</value>"));
			assertTrue(server, server.contains("name=\"UserTransaction\" type=\"com.atomikos.icatch.jta.tomcat.UserTransactionImp\""));
			// The links go into the context file under conf/Catalina/localhost.
			String context = stored("Catalina/localhost/shop.xml");
			assertTrue(context, context.contains("global=\"jdbc/example\" name=\"jdbc/example\" type=\"com.atomikos.jdbc.DataSourceBean\""));
			// The link op also added the XA data source link next to the DataSourceBean one, and
			// jta added the UserTransaction link.
			assertTrue(context, context.contains("global=\"jdbc/xa/example\" name=\"jdbc/xa/example\" type=\"org.h2.jdbcx.JdbcDataSource\""));
			assertTrue(context, context.contains("global=\"UserTransaction\" name=\"UserTransaction\""));
			// The link to a missing global name is saved all the same.
			assertTrue(context, context.contains("global=\"jdbc/nosuch\" name=\"jdbc/foreign\""));
			// Tomcat itself has them
			assertEquals("[true true true]", change("status"));
			assertTrue(console.get("listDataSources.do").contains("<td>jdbc/orders</td> <td>org.h2.jdbcx.JdbcDataSource</td> <td>0</td>"));
			assertTrue(console.get("listApplications.do").contains("<h2>localhost/shop</h2> <p>Enabled for JTA: true</p>"));

			// Second round: deleting jdbc/orders removes both its Resource entries, and unlink
			// removes the XA link while jdbc/example's link stays.
			change("delete");
			change("unlink");
			console.get("logOut.do?saveConfig=true");
			server = stored("server.xml");
			assertFalse(server, server.contains("jdbc/orders"));
			assertFalse(server, server.contains("jdbc/xa/orders"));
			context = stored("Catalina/localhost/shop.xml");
			assertFalse(context, context.contains("jdbc/xa/example"));
			assertTrue(context, context.contains("name=\"jdbc/example\""));
		} finally {
			console.stop();
		}
	}
}

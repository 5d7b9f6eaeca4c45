/*
 * Tests UndoableServerConfigurationImp over a ServerConfiguration proxy that answers queries with
 * fixed data and records every other call. One data source (jdbc/a over jdbc/xa/a) and one link of
 * /app exist. Adds, removals, init and JTA properties must stay pending, and stay visible through
 * the wrapper's queries, until save. Save then replays them to the server in call order and clears
 * them, and cancelChanges drops them unsent. JUnit builds a new instance for each test, so the
 * recorded calls start empty each time.
 */
package com.atomikos.j2ee.admin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.atomikos.j2ee.admin.config.ApplicationTO;
import com.atomikos.j2ee.admin.config.DataSourceTO;
import com.atomikos.j2ee.admin.config.LinkTO;

public class UndoableServerConfigurationTest {

	private static final String HOST = "localhost";
	private static final String ROOT = "/app";

	/**
	 * Calls the server received, one string each, in arrival order.
	 */
	private List calls = new ArrayList();
	/**
	 * Global names the server reports as existing; they match its one data source.
	 */
	private Set existing = new HashSet(Arrays.asList(new String[] { "jdbc/a", "jdbc/xa/a" }));
	private ApplicationTO app = new ApplicationTO(HOST, ROOT);
	private UndoableServerConfigurationImp config;

	private static DataSourceTO dataSource(String unique, String name) {
		DataSourceTO ds = new DataSourceTO();
		ds.setUniqueResourceName(unique);
		ds.setDataSourceName(name);
		return ds;
	}

	private static LinkTO link(String local, String global) {
		LinkTO link = new LinkTO();
		link.setLocalName(local);
		link.setGlobalName(global);
		return link;
	}

	/**
	 * Queries get canned answers, any has... query false; any other call is recorded as its name
	 * and arguments and returns null. A data source stands for its unique name and a link for its
	 * local name, so removeLink(HOST, ROOT, "jdbc/a") is kept as "removeLink
	 * localhost,/app,jdbc/a".
	 */
	private Object answer(String name, Object[] args) {
		if (name.equals("getAllDataSources"))
			return new DataSourceTO[] { dataSource("jdbc/a", "jdbc/xa/a") };
		if (name.equals("findAllApplications"))
			return new ApplicationTO[] { app };
		if (name.equals("findAllLinks"))
			return new LinkTO[] { link("jdbc/a", "jdbc/a") };
		if (name.equals("existsGlobalResource"))
			return Boolean.valueOf(existing.contains(args[0]));
		if (name.equals("getJtaProperties"))
			return new Properties();
		if (name.startsWith("has"))
			return Boolean.FALSE;
		if (name.equals("getGlobalUserTransactionName"))
			return "UserTransaction";
		StringBuffer call = new StringBuffer(name);
		for (int i = 0; args != null && i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof DataSourceTO)
				arg = ((DataSourceTO) arg).getUniqueResourceName();
			if (arg instanceof LinkTO)
				arg = ((LinkTO) arg).getLocalName();
			call.append(i == 0 ? " " : ",").append(arg);
		}
		calls.add(call.toString());
		return null;
	}

	@Before
	public void setUp() throws ServerException {
		// Every ServerConfiguration method on the proxy goes to answer.
		ServerConfiguration server = (ServerConfiguration) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { ServerConfiguration.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return answer(method.getName(), args);
					}
				});
		config = new UndoableServerConfigurationImp(server);
	}

	private void assertCalls(String[] expected) {
		assertEquals(Arrays.asList(expected), calls);
	}

	/**
	 * Passes only if the add is refused with DataSourceAlreadyExistsException.
	 */
	private void assertRefused(DataSourceTO ds) throws ServerException {
		try {
			config.addDataSource(ds);
			fail(ds.getUniqueResourceName());
		} catch (DataSourceAlreadyExistsException expected) {
		}
	}

	@Test
	public void dataSourceChangesArePendingUntilSave() throws ServerException {
		assertFalse(config.existsGlobalResource("jdbc/b"));
		config.addDataSource(dataSource("jdbc/b", "jdbc/xa/b"));
		assertTrue(config.existsGlobalResource("jdbc/b"));
		assertTrue(config.existsGlobalResource("jdbc/xa/b"));

		// Refused for a unique name that exists, a data source name that exists, and one that is
		// only pending.
		assertRefused(dataSource("jdbc/a", "jdbc/xa/new"));
		assertRefused(dataSource("jdbc/new", "jdbc/xa/a"));
		assertRefused(dataSource("jdbc/new", "jdbc/xa/b"));
		assertFalse(config.existsGlobalResource("jdbc/new"));
		// One loaded plus one pending.
		assertEquals(2, config.getAllDataSources().length);

		config.removeDataSource("jdbc/a", "jdbc/xa/a");
		assertFalse(config.existsGlobalResource("jdbc/xa/a"));
		assertNull(config.findDataSource("jdbc/a"));
		assertEquals(1, config.getAllDataSources().length);

		config.addDataSource(dataSource("jdbc/a", "jdbc/xa/a"));
		assertTrue(config.existsGlobalResource("jdbc/xa/a"));

		// An empty Properties prints as {}, so save also sends the server's own JTA properties.
		config.save();
		assertCalls(new String[] { "addDataSource jdbc/b", "removeDataSource jdbc/a,jdbc/xa/a",
				"addDataSource jdbc/a", "setJtaProperties {}", "save" });
	}

	@Test
	public void linksAreCheckedAgainstLoadedAndPendingLinks() throws ServerException {
		// jdbc/c is pending and jdbc/a is loaded; re-adding either local name must fail.
		config.addLink(HOST, ROOT, link("jdbc/c", "jdbc/a"));
		String[] taken = { "jdbc/a", "jdbc/c" };
		for (int i = 0; i < taken.length; i++) {
			try {
				config.addLink(HOST, ROOT, link(taken[i], "jdbc/a"));
				fail("linked " + taken[i] + " twice");
			} catch (ServerException expected) {
			}
		}
		config.removeLink(HOST, ROOT, "jdbc/a");
		LinkTO[] links = config.findAllLinks(app);
		assertEquals(1, links.length);
		assertEquals("jdbc/c", links[0].getLocalName());
		config.addLink(HOST, ROOT, link("jdbc/a", "jdbc/a"));
		assertEquals(2, config.findAllLinks(app).length);
	}

	@Test
	public void saveReplaysQueuedCallsInOrderThenResets() throws ServerException {
		config.addDataSource(dataSource("jdbc/b", "jdbc/xa/b"));
		config.removeLink(HOST, ROOT, "jdbc/a");
		config.addLink(HOST, ROOT, link("jdbc/a", "jdbc/b"));
		config.init();
		// Both report true from the pending init, though the server answers false.
		assertTrue(config.hasUserTransactionInstalled());
		assertTrue(config.hasAtomikosUserTransactionInstalled());
		Properties jta = new Properties();
		jta.setProperty("k", "v");
		config.setJtaProperties(jta);
		// Nothing reaches the server before save.
		assertCalls(new String[] {});
		config.save();
		assertCalls(new String[] { "addDataSource jdbc/b", "removeLink localhost,/app,jdbc/a",
				"addLink localhost,/app,jdbc/a", "init", "setJtaProperties {k=v}", "save" });

		calls.clear();
		// After save, answers come from the server again, which doesn't know jdbc/b.
		assertFalse(config.existsGlobalResource("jdbc/b"));
		assertFalse(config.hasUserTransactionInstalled());
		config.save();
		assertCalls(new String[] { "setJtaProperties {}", "save" });
	}

	@Test
	public void cancelChangesDropsEveryPendingChange() throws ServerException {
		config.addDataSource(dataSource("jdbc/b", "jdbc/xa/b"));
		config.removeDataSource("jdbc/a", "jdbc/xa/a");
		config.removeLink(HOST, ROOT, "jdbc/a");
		config.init();
		config.cancelChanges();
		assertFalse(config.existsGlobalResource("jdbc/b"));
		assertNull(config.findDataSource("jdbc/b"));
		assertTrue(config.existsGlobalResource("jdbc/a"));
		assertNotNull(config.findDataSource("jdbc/a"));
		// The removed link is back.
		assertEquals(1, config.findAllLinks(app).length);
		assertFalse(config.hasUserTransactionInstalled());
		config.save();
		assertCalls(new String[] { "setJtaProperties {}", "save" });
	}
}

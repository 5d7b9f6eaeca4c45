package com.atomikos.j2ee.admin.server;

import javax.naming.InitialContext;

/**
 * Singleton factory for server access objects.
 * Serves as a proxy so that any number of API classes
 * can be hooked in without needing to modify the rest of the code.
 * <p>
 * This proxy does not return a new {@link ServerConfiguration} each time, but
 * reuses an existing instance if available, and creates a new instance only
 * if it hasn't been called before. This is because we assume application scope.
 * <p>
 * Note that the <code>ServerConfiguration</code> instance can be configured through
 * the ENC used by this manager.
 * 
 */

public class ServerConfigurationFactory {
	
	
	
	
	/**
	 * Shared across requests. It is created lazily once and then kept, so every caller sees the
	 * same pending changes.
	 */
	private static UndoableServerConfiguration configuration = null;
	
	
	/**
	 * Gets the only instance of the server configuration.
	 * 
	 * @throws ServerException On errors. 
	 */
	public static synchronized UndoableServerConfiguration getServerConfiguration()
		throws ServerException
	{
			
		if (configuration != null)
		{
			//configuration has already been loaded by this classloader,
			//and we assume that there is only one classloader per JVM
			return configuration;
			
		} else {
						
			//create a new instance
			try {
				InitialContext ctx = new InitialContext();
				// The implementation class name comes from an entry in the component's JNDI
				// environment. The class needs a public no-argument constructor.
				String className = (String) ctx.lookup("java:comp/env/com.atomikos.j2ee.admin.server.ServerConfiguration");
				ServerConfiguration config = (ServerConfiguration) Class.forName(className).newInstance();
				
				//return undoable decorator to improve the GUI behaviour (can undo changes)
				configuration = new UndoableServerConfigurationImp(config);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Only the message is kept and the cause is not chained. configuration stays null,
				// so the next call retries.
				throw new ServerException(e.getMessage());
			}
			
			return configuration;
		}
	}

	
}

/*
 * Gives the web configuration layer a narrow view of the server configuration. It takes the shared
 * configuration instance from ServerConfigurationFactory once, forwards each query or action to
 * it, and turns every ServerException into a WebConfigurationException that keeps the original
 * message and cause.
 */
package com.atomikos.j2ee.admin.config;

import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerConfigurationFactory;
import com.atomikos.j2ee.admin.server.ServerException;

public class ServerFacade {
	
	
	private ServerConfiguration server;

	public ServerFacade() throws WebConfigurationException 
	{
		try {
			// The factory caches its instance, so every facade works against the same shared
			// state.
			server = ServerConfigurationFactory.getServerConfiguration();
		} catch (ServerException e) {
			// The trace is printed before the exception is wrapped and rethrown to the caller.
			e.printStackTrace();
			throw new WebConfigurationException(e.getMessage(),e);	
		}
	}
	
	public boolean existsGlobalResource(String resourceName) throws WebConfigurationException
	{
		try {
			return server.existsGlobalResource(resourceName);
		} catch (ServerException e) {
			throw new WebConfigurationException(e.getMessage(),e);
		}
	}
	
	public void enableForJta() throws WebConfigurationException
	{
		try {
			 // With the undoable configuration the factory returns, init only marks the instance
			 // initialized and queues a command that runs when save is called.
			 server.init();
		} catch (ServerException e) {
			throw new WebConfigurationException(e.getMessage(),e);
		}
	}
	
	public boolean hasUserTransactionInstalled() throws WebConfigurationException
	{
		try {
			 // Once enableForJta has run on the shared instance, this reports true even before the
			 // changes are saved.
			 return server.hasUserTransactionInstalled();
		} catch (ServerException e) {
			throw new WebConfigurationException(e.getMessage(),e);
		}
	}
	
	public boolean hasAtomikosUserTransactionInstalled() throws WebConfigurationException
	{
		try {
			 return server.hasAtomikosUserTransactionInstalled();
		} catch (ServerException e) {
			throw new WebConfigurationException(e.getMessage(),e);
		}
	}
	

}

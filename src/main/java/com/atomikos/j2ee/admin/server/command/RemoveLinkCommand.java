/*
 * Queued change that, on replay, removes the link with the given local name from the application
 * found by its virtual host and context root.
 */
package com.atomikos.j2ee.admin.server.command;

import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerException;

public class RemoveLinkCommand implements Command {

	private String virtualHostName;
	private String contextRoot;
	private String localName;

	public RemoveLinkCommand(String virtualHostName, String contextRoot, String localName) {
		this.virtualHostName = virtualHostName;
		this.contextRoot = contextRoot;
		this.localName = localName;
	}

	public void execute(ServerConfiguration config) throws ServerException {
		config.removeLink(virtualHostName, contextRoot, localName);
	}
}

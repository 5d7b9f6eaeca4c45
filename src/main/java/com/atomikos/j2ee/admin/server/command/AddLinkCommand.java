/*
 * Queued change that, on replay, adds one resource link to the application found by virtual host
 * and context root, passing on the three stored values unchanged.
 */
package com.atomikos.j2ee.admin.server.command;

import com.atomikos.j2ee.admin.config.LinkTO;
import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerException;

public class AddLinkCommand implements Command {

	private String virtualHostName;
	private String contextRoot;
	private LinkTO link;

	public AddLinkCommand(String virtualHostName, String contextRoot, LinkTO link) {
		this.virtualHostName = virtualHostName;
		this.contextRoot = contextRoot;
		this.link = link;
	}

	public void execute(ServerConfiguration config) throws ServerException {
		config.addLink(virtualHostName, contextRoot, link);
	}
}

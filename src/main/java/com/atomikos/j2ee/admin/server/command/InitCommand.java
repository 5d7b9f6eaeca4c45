/*
 * Queued change whose replay only calls the configuration's init; it holds no state.
 */
package com.atomikos.j2ee.admin.server.command;

import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerException;

public class InitCommand implements Command {

	public void execute(ServerConfiguration config) throws ServerException {
		config.init();
	}
}

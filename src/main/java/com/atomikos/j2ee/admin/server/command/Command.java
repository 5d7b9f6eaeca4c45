package com.atomikos.j2ee.admin.server.command;

import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerException;

/**
 * One queued change, replayed on the server configuration when the changes are saved.
 */

public interface Command {

	public void execute(ServerConfiguration config) throws ServerException;
}

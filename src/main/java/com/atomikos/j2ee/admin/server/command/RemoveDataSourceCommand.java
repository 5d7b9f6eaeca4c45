/*
 * Queued change that, on replay, removes a data source from the server configuration, naming it by
 * both its unique resource name and its data source name.
 */
package com.atomikos.j2ee.admin.server.command;

import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerException;

public class RemoveDataSourceCommand implements Command {

	private String uniqueResourceName;
	private String dataSourceName;

	public RemoveDataSourceCommand(String uniqueResourceName, String dataSourceName) {
		this.uniqueResourceName = uniqueResourceName;
		this.dataSourceName = dataSourceName;
	}

	public void execute(ServerConfiguration config) throws ServerException {
		config.removeDataSource(uniqueResourceName, dataSourceName);
	}
}

/*
 * Queued change that, on replay, passes the data source it was built with to the configuration's
 * addDataSource, holding that object until then.
 */
package com.atomikos.j2ee.admin.server.command;

import com.atomikos.j2ee.admin.config.DataSourceTO;
import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerException;

public class AddDataSourceCommand implements Command {

	private DataSourceTO dataSource;

	public AddDataSourceCommand(DataSourceTO dataSource) {
		this.dataSource = dataSource;
	}

	public void execute(ServerConfiguration config) throws ServerException {
		config.addDataSource(dataSource);
	}
}

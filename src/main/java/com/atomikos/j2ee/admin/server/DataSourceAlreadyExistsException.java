package com.atomikos.j2ee.admin.server;

/**
 * A resource with this name already exists in the server.
 */

public class DataSourceAlreadyExistsException extends ServerException {

	public DataSourceAlreadyExistsException() {
		super();
	}

	/**
	 * @param message
	 */
	public DataSourceAlreadyExistsException(String message) {
		// addDataSource passes the clashing unique resource name or datasource name as the
		// message.
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public DataSourceAlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public DataSourceAlreadyExistsException(Throwable cause) {
		super(cause);
	}

}

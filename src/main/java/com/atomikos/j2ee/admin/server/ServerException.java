package com.atomikos.j2ee.admin.server;

/**
 * Checked exception of the server layer: a failure to read or change the server's
 * configuration.
 */

public class ServerException extends Exception {

	public ServerException() {
		super();
	}

	/**
	 * @param message
	 */
	public ServerException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ServerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public ServerException(Throwable cause) {
		super(cause);
	}

}

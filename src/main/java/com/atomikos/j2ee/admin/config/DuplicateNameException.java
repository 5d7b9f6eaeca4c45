package com.atomikos.j2ee.admin.config;

/**
 * Signals a name clash in the web configuration layer. It is a WebConfigurationException, so
 * callers that catch that type also catch this one.
 */
public class DuplicateNameException extends WebConfigurationException {

	/**
	 * @see WebConfigurationException#WebConfigurationException()
	 */
	public DuplicateNameException() {
		super();
	}

	/**
	 * @param arg0
	 * @see WebConfigurationException#WebConfigurationException(String)
	 */
	public DuplicateNameException(String arg0) {
		super(arg0);
	}

	/**
	 * @param arg0
	 * @param arg1
	 * @see WebConfigurationException#WebConfigurationException(String, Throwable)
	 */
	public DuplicateNameException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * @param arg0
	 * @see WebConfigurationException#WebConfigurationException(Throwable)
	 */
	public DuplicateNameException(Throwable arg0) {
		super(arg0);
	}

}

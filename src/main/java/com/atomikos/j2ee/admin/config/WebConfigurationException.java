/*
 * Checked exception of the configuration layer; ServerFacade wraps server-layer failures in it,
 * keeping their message and cause.
 */
package com.atomikos.j2ee.admin.config;

public class WebConfigurationException extends Exception {

	public WebConfigurationException() 
	{
		super();
	}

	/**
	 * @param message
	 */
	public WebConfigurationException(String message) 
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public WebConfigurationException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public WebConfigurationException(Throwable cause) 
	{
		super(cause);
	}

}

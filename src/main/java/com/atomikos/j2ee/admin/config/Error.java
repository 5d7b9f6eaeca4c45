/*
 * Defines the common shape of a configuration check result: a severity level, a message code and
 * an optional parameter. The constants give the shared severity scale and the message codes that
 * results can report, and subclasses supply the three values.
 */
package com.atomikos.j2ee.admin.config;

public abstract class Error {

	protected Error()
	{
		;
	}
	/**
	 * The error level
	 */
	public static final int LEVEL_NONE = 0;
	/**
	 * Levels are ordered by number, so a higher value is more severe; Errors relies on this when
	 * it picks the worst entry with a plain greater-than comparison.
	 */
	public static final int LEVEL_WARNING = 1;
	public static final int LEVEL_FATAL = 2;
	
	/**
	 * The codes for the error messages that are defined here
	 */
	public static final String CODE_BROKEN_LINK = "jndi.link.broken";
	public static final String CODE_NOT_ATOMIKOS = "jndi.link.foreign";
	public static final String CODE_XA_DRIVER_NOT_FOUND = "jndi.link.xa.broken";
	public static final String CODE_USERTRANSACTION_NOT_LINKED = "jndi.link.usertransaction";
	public static final String CODE_LOCAL_XA_MISSING = "jndi.link.local.xa";
	
	public static final String CODE_RESOURCE_UNAVAILABLE = "resoure.unavailable";
	public static final String CODE_NOT_XA_DATASOURCE = "resource.not.xa.compliant";
	public static final String CODE_WRONG_XA_DATASOURCE_PROPERTY = "resource.xa.property.error";
	public static final String CODE_VALIDATION_QUERY_FAILED = "resource.validation.failed";
	public static final String CODE_APPLICATION_LINK_NOT_DEFINED = "resource.missing.link";
	public static final String CODE_UNNECESSARY_LINK = "resource.unnecessary.link";
	public static final String CODE_VALIDATING_QUERY_MISSING = "resource.validation.missing";
	
	/**
	 * Subclasses return "" rather than null when no parameter applies.
	 */
	public abstract String getParameter();
	public abstract int getLevel();
	public abstract String getCode();

}

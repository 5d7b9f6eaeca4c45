package com.atomikos.j2ee.admin;

/**
 *This file provides global definitions for atomikos web administration
 */
public interface Globals {
	
	/**
	 * Parameter names are built from this prefix, e.g. "com.atomikos.web.saveJtaProperties".
	 */
	public static final String PREFIX = "com.atomikos.web.";
	/**
	 * Used to check whether the user wishes to store JTA properties
	 */
	public static final String SAVE_JTA_PROPERTIES_PARAMETER_NAME = PREFIX
	            + "saveJtaProperties";

}

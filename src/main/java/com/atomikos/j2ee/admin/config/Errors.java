/*
 * Combines many Error results into one result that reports the most severe of them. The level,
 * code and parameter are not stored on add but recomputed by scanning the list each time they are
 * read.
 */
package com.atomikos.j2ee.admin.config;

import java.util.ArrayList;
import java.util.Iterator;

public class Errors extends Error {

	private ArrayList errors;
	private String code;
	private String parameter;
	
	/**
	 * Constructs an instance
	 */
	public Errors() {
		super();
		parameter = "";
		errors = new ArrayList();
	}

	public Errors(String parameter) {
		this();
		this.parameter = parameter;
	}
	/**
	 * Add an error
	 * 
	 * @param e
	 */
	public void addError(com.atomikos.j2ee.admin.config.Error e) {
		errors.add(e);
	}	

	/* (non-Javadoc)
	 * @see com.atomikos.j2ee.admin.config.Error#getCode()
	 */
	public String getCode() {
		// Called only for its side effect of refreshing code from the current list, so that the
		// returned code matches the worst child.
		getLevel();
		return code;
	}

	/**
	 * @see Error#getLevel()
	 */
	public int getLevel() {
		int level = Error.LEVEL_NONE;
		this.code = "";
		for (Iterator i=errors.iterator();i.hasNext();)
		{
			com.atomikos.j2ee.admin.config.Error e = (com.atomikos.j2ee.admin.config.Error) i.next();
			// Strict comparison keeps the first entry found at the top level: for warning, fatal
			// A, fatal B the level is 2 and the code and parameter come from A. With an empty
			// list, or only LEVEL_NONE entries, the level is 0, the code is "" and the parameter
			// keeps its constructor value.
			if (e.getLevel() > level)
			{
				level = e.getLevel();
				code = e.getCode();
				parameter = e.getParameter();
			}
		}	
		return level;
	}


	/* (non-Javadoc)
	 * @see com.atomikos.j2ee.admin.config.Error#getParameter()
	 */
	public String getParameter() {
		return parameter;
	}


}

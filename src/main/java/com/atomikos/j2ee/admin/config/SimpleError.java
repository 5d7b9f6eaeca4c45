package com.atomikos.j2ee.admin.config;

/**
 * A single fixed check result. The two-argument constructor leaves the parameter empty rather than
 * null.
 */
public class SimpleError extends Error {

	private int level;
	private String code;
	private String parameter;
	
	/**
	 * Constructs an instance
	 * 
	 * @param level
	 * @param code
	 */
	public SimpleError(int level,String code) {
		super();
		this.level = level;
		this.code = code;
		this.parameter = "";
	}

	public SimpleError(int level,String code,String parameter)
	{
		this(level,code);
		this.parameter = parameter;
	}
	
	/**
	 * Get the CODE of this error.
	 * 
	 * @return
	 */
	public String getCode() {
		return code;
	}
	/**
	 * Get the LEVEL of this error
	 * 
	 * @return
	 */
	public int getLevel() {
		return level;
	}
	/* (non-Javadoc)
	 * @see com.atomikos.j2ee.admin.config.Error#getParameter()
	 */
	public String getParameter() {
		return parameter;
	}

}

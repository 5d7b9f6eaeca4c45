package com.atomikos.j2ee.admin;

import com.atomikos.j2ee.admin.config.DataSourceFacade;
import com.atomikos.j2ee.admin.config.Errors;
import com.atomikos.j2ee.admin.config.WebConfigurationException;

import java.util.ResourceBundle;

/**
 * 
 * A class that maps XADataSource instances to form-bean instances. This just
 * makes it more web-friendly.
 * 
 */
public class DataSourceHelper {

	private ResourceBundle msgs;
	private String jndiName;

	// transient: errors of last operation
	private transient Errors errors;

	public DataSourceHelper() {
	}

	/**
	 * Constructor for data source helper.
	 * 
	 * @param jndiName
	 *            The JNDI name of the xadatasource this helper will handle.
	 * @param argMsgs
	 *            The resources bundle from the hosting environment, which holds
	 *            the logic validation/error messages definitions.
	 */
	public DataSourceHelper(String jndiName, ResourceBundle argMsgs) {
		this();
		setUniqueResourceName(jndiName);
		setResourceBundle(argMsgs);
	}

	/**
	 * Errors are fetched once and cached for the life of this helper. setUniqueResourceName does
	 * not clear the cache, so renaming after the first lookup still reports the old name's errors.
	 */
	private Errors getErrors() throws WebConfigurationException {
		if (errors == null)
			errors = this.getDataSource().getErrors(jndiName);
		return errors;
	}

	private void setResourceBundle(ResourceBundle msgs) {
		this.msgs = msgs;
	}

	private DataSourceFacade getDataSource() throws WebConfigurationException {
		return DataSourceFacade.getInstance();
	}

	/**
	 * Set a unique identifier for the target XA data source.
	 * 
	 * @param ur
	 *            The unique name of a predeclared XADataSource.
	 */
	public void setUniqueResourceName(String ur) {
		this.jndiName = ur;
	}

	/**
	 * Get the unique resource name for this helper.
	 * 
	 * @return String The unique name it was constructed for.
	 */
	public String getUniqueResourceName() {
		return jndiName;
	}

	/**
	 * Obtain the user-friendly error code of this data source.
	 * 
	 * @return A user- friendly error message (not the code internal to the
	 *         data source)
	 * 
	 */
	public String getErrorCode() {
		String message = "";

		try {
			// If the bundle has no entry, the raw code is returned. If fetching the errors fails,
			// the empty string is returned.
			message = this.getErrors().getCode();
			message = msgs.getString(message);
			String param = this.getErrors().getParameter();
			if (!"".equals(param))
				message = message + " : " + param;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Obtain the error level from the last operation done on this helper.
	 * 
	 * @return int The error level, or 0 if it could not be retrieved.
	 */
	public int getErrorLevel() {
		int level = 0;

		try {
			// Any failure, including an unknown name, yields level 0.
			level = this.getErrors().getLevel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return level;
	}

	/**
	 * Get the name of the XADataSource class in this helper.
	 * 
	 * @return String If the name could not be retrieved, then the empty string
	 *         is used as a placeholder.
	 */
	public String getXadsClassName() {
		String ret = "";
		try {
			// Any failure, including an unknown name, yields the empty string.
			ret = this.getDataSource().getDataSource(jndiName).getXadsClassName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}

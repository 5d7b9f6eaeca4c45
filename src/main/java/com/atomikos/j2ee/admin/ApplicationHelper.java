package com.atomikos.j2ee.admin;

import com.atomikos.j2ee.admin.config.ApplicationFacade;
import com.atomikos.j2ee.admin.config.DuplicateNameException;
import com.atomikos.j2ee.admin.config.Errors;
import com.atomikos.j2ee.admin.config.LinkTO;
import com.atomikos.j2ee.admin.config.WebConfigurationException;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A helper class that maps Application TO instances to form-bean instances.
 * This just makes it more web-friendly.
 * 
 */
public class ApplicationHelper {
	private ResourceBundle msgs;
	private String context;
	private String host;
	private Errors errors;
	private LinkHelper[] resources;
	private Map linkErrors;

	private ApplicationFacade getApplication()
			throws WebConfigurationException {
		return ApplicationFacade.getInstance();
	}

	/**
	 * You should not use this default constructor.
	 */
	public ApplicationHelper() {
		// A helper is always built from host, context and bundle; calling this constructor always
		// throws.
		throw new RuntimeException("This constructor should not be called.");
	}

	/**
	 * Construct a helper for the given application.
	 * 
	 * @param host
	 *            Name of the virtual host where this application is deployed
	 * @param context
	 *            The context of the application
	 * @param msgs
	 *            The application resource bundle, so we can map error codes to
	 *            user-friendly messages.
	 * @throws WebConfigurationException
	 */
	public ApplicationHelper(String host, String context, ResourceBundle msgs)
			throws WebConfigurationException {
		this.host = host;
		this.context = context;
		this.msgs = msgs;

		// The map must exist before the loop below fills it.
		linkErrors = new HashMap();
		// Application-level errors are read once here. getErrorCode() reports this snapshot, while
		// getErrorLevel() asks the facade again on every call.
		errors = this.getApplication().getErrors(host,
				context);
		// findResources never returns null: on a lookup failure it returns an empty array, so the
		// loop may run zero times.
		resources = this.findResources();
		for (int i = 0; i < resources.length; i++) {
			String globalName = resources[i].getGlobalName();
			String localName = resources[i].getLocalName();
			Errors linkErr = this.getApplication()
					.getLinkErrors(host, context, globalName, localName);
			// Keyed by local name only, so two links sharing a local name keep just the last one's
			// errors.
			linkErrors.put(localName, linkErr);
		}

	}

	private LinkHelper[] findResources() {
		LinkHelper[] tmp = new LinkHelper[0];

		try {
			LinkTO[] ref = this.getApplication().getLinks(host, context);
			tmp = new LinkHelper[ref.length];
			for (int i = 0; i < tmp.length; i++) {
				// Each link helper keeps a reference back to this application for its error
				// lookups.
				tmp[i] = new LinkHelper(this, ref[i]);
			}
		} catch (WebConfigurationException e) {
			e.printStackTrace();
		}

		return tmp;
	}

	/**
	 * Get the context of this application.
	 * 
	 * @return String
	 */
	public String getContext() {
		return this.context;
	}

	/**
	 * Get the host of this application.
	 * 
	 * @return String
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * Retrieve the array of helper resources used by this application.
	 * 
	 * @return An array of LinkHelper:s, each corresponding to one resource used
	 *         by the application. If the application uses no resources, then
	 *         the array has length zero.
	 */
	public LinkHelper[] getResources() {
		return this.resources;
	}

	/**
	 * Does this application use JTA?
	 * 
	 * @return TRUE if yes, FALSE if no.
	 */
	public boolean getJtaEnabled() throws WebConfigurationException {
		return this.getApplication().isEnabledForJta(host, context);
	}

	/**
	 * Add a DataSource to the application.
	 * 
	 * @param aResource
	 *            A Resource reference to add as a data source.
	 */
	public void addResource(LinkTO aResource) throws DuplicateNameException,
			WebConfigurationException {
		this.getApplication().addLink(host, context, aResource);
	}

	/**
	 * Remove a DataSource from the application.
	 * 
	 * @param aResourceName
	 *            The name of the resource to remove.
	 */
	public void removeResource(String aResourceName)
			throws WebConfigurationException {
		this.getApplication().removeLink(host, context, aResourceName);
	}

	/**
	 * Enable this application to use JTA.
	 */
	public void enableJTA() throws WebConfigurationException {
		this.getApplication().enableForJta(host, context);
	}

	/**
	 * Obtain the error level (if any) for a particular local name in this
	 * application
	 * 
	 * @param globalname
	 * @param localname
	 * @return An int, see Errors
	 */
	public int getErrorLevel(String globalname, String localname) {
		int level = 0;
		// globalname is not consulted. A local name absent from the map yields null here and
		// throws NullPointerException.
		level = ((Errors) linkErrors.get(localname)).getLevel();
		return level;
	}

	/**
	 * Obtain the user-friendly error code of this application (if any) for a
	 * given pair of global and local names.
	 * 
	 * @param globalname
	 * @param localname
	 * @return A user- friendly error message (not the code internal to the
	 *         application)
	 * 
	 */
	public String getErrorCode(String globalname, String localname) {
		String code = "";

		String message = "";

		Errors err = (Errors) linkErrors.get(localname);
		code = err.getCode();
		String param = err.getParameter();
		// A code with no bundle entry throws MissingResourceException, which is not caught in this
		// overload.
		message = msgs.getString(code);
		// The parameter is appended as " : param" only when it is non-empty.
		if (!"".equals(param)) {
			message = message + " : " + param;
		}
		return message;
	}

	/**
	 * Obtain the error level (if any) for this application.
	 * 
	 * @return An int error level
	 */
	public int getErrorLevel() {
		int level = 0;

		try {
			level = this.getApplication().getErrorLevel(host, context);
		} catch (WebConfigurationException e) {
			e.printStackTrace();
		}

		return level;
	}

	/**
	 * Obtain the user-friendly error code of this application (if any).
	 * 
	 * @return A user- friendly error message (not the code internal to the
	 *         application)
	 * 
	 */
	public String getErrorCode() {
		String message = "";

		String code = "";
		// At level 0 no bundle lookup is made and the empty string is returned.
		if (this.errors.getLevel() != Errors.LEVEL_NONE) {
			try {
				code = this.errors.getCode();
				// The raw code is set first, so if the bundle lookup throws, the code itself is
				// returned.
				message = code;
				message = msgs.getString(code);
				String param = this.errors.getParameter();
				if (!"".equals(param))
					message = message + " : " + param;
			} catch (Exception e) {
				System.out.println("ERROR LOOKING UP ERROR CODE: " + code);
				e.printStackTrace();
			}
		}

		return message;
	}
}

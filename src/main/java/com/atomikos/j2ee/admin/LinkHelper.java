package com.atomikos.j2ee.admin;

import com.atomikos.j2ee.admin.config.LinkTO;

/**
 * 
 * 
 * A utility class for the purpose of passing one LINK reference (local name,
 * global name, type) to the display layer. Note that this enables a webified
 * version of a TO.
 * 
 */
public class LinkHelper {

	private LinkTO link;
	private ApplicationHelper app;

	/**
	 * Construct a LinkHelper for the given application and given TO reference
	 * 
	 * @param app
	 *            The application hosting this link.
	 * @param link
	 *            The link TO to use.
	 */
	public LinkHelper(ApplicationHelper app, LinkTO link) {
		this.link = link;
		this.app = app;
	}

	/**
	 * Get the global name of the resource.
	 * 
	 * @return The global name
	 */
	public String getGlobalName() {
		return link.getGlobalName();
	}

	/**
	 * Get the local name.
	 * 
	 * @return The local name
	 */
	public String getLocalName() {
		return link.getLocalName();
	}

	/**
	 * Get the resource type.
	 * 
	 * @return The resource type
	 */
	public String getType() {
		return link.getType();
	}

	/**
	 * Return the error level (if any) of this link
	 * 
	 * 
	 * @return An int error level
	 */
	public int getErrorLevel() {
		// Delegates to the owning application, which looks errors up by local name only. A link
		// that application was not built with throws NullPointerException there.
		return app.getErrorLevel(getGlobalName(), getLocalName());

	}

	public String getErrorCode() {
		// Same lookup as getErrorLevel; gives the bundle message with any parameter appended.
		return app.getErrorCode(getGlobalName(), getLocalName());
	}

}

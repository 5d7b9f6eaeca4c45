package com.atomikos.j2ee.admin;

import com.atomikos.j2ee.admin.config.ApplicationConfig;
import com.atomikos.j2ee.admin.config.WebConfigurationException;

import java.util.ResourceBundle;

/**
 * 
 * 
 * A handler that is used by menu-related actions, to obtain the list of
 * applications available from the application layer. In particular, it
 * web-enables the application TO objects.
 * 
 */
public class ApplicationListHandler {

	private ResourceBundle msgs;

	public ApplicationListHandler(ResourceBundle msgs) {
		this.msgs = msgs;
	}

	public ApplicationHelper[] getApplications() {

		// Stays null if the lookup fails before allocation. If a helper constructor throws midway,
		// the array is returned with the remaining entries null.
		ApplicationHelper[] tmp = null;
		try {
			ApplicationConfig[] apps = ApplicationConfig.findAllApplications();
			
			tmp = new ApplicationHelper[apps.length];

			for (int i = 0; i < tmp.length; i++) {
				tmp[i] = new ApplicationHelper(apps[i].getVirtualHostName(),
						apps[i].getContextRoot(), msgs);
			}
		} catch (WebConfigurationException e) {
			e.printStackTrace();
		} catch (RuntimeException rex) {
			rex.printStackTrace();
		}
		return tmp;
	}

}

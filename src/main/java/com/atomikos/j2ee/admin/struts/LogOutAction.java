/*
 * Ends an admin session. Pending server configuration changes are saved when the request carries
 * saveConfig and are discarded otherwise, and then the HTTP session is replaced by a new one. A
 * failure while saving or cancelling forwards to error before the session is touched.
 */
package com.atomikos.j2ee.admin.struts;

import com.atomikos.j2ee.admin.server.ServerConfigurationFactory;
import com.atomikos.j2ee.admin.server.UndoableServerConfiguration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogOutAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			boolean save = false;
			if ( request.getParameter ( "saveConfig" ) != null) save = true;

			UndoableServerConfiguration serverConfiguration = ServerConfigurationFactory
					.getServerConfiguration();
			if (save)
				serverConfiguration.save();
			else
				serverConfiguration.cancelChanges();
			
			//Clear the HTTP session and start a fresh one
			request.getSession().invalidate();
			// Called after invalidate, this creates a new empty session, so later requests no
			// longer see the old list attribute.
			request.getSession( true );
		}  catch (Exception e) {
			e.printStackTrace();
			request.setAttribute ( "error" , e );
			return mapping.findForward ( "error" );
		}
		return mapping.findForward ( "success" );
	}
}

/*
 * Handles the JTA properties page: a request carrying the save parameter writes the form's
 * properties into the shared server configuration, and any other request loads the current
 * properties into the form for display. Any exception, including one from reading the properties,
 * forwards to error with the exception in the error attribute; otherwise the forward is success.
 */
package com.atomikos.j2ee.admin.struts;

import com.atomikos.j2ee.admin.Globals;
import com.atomikos.j2ee.admin.server.ServerConfiguration;
import com.atomikos.j2ee.admin.server.ServerConfigurationFactory;
import com.atomikos.j2ee.admin.server.ServerException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class JtaPropertiesAction extends Action {

	public ActionForward execute ( ActionMapping mapping,
						      ActionForm form,
						      HttpServletRequest request,
						      HttpServletResponse response ) {
		try {
			EditJtaPropertiesForm jtaform = (EditJtaPropertiesForm) form;
			ServerConfiguration serverConfiguration = 
				ServerConfigurationFactory.getServerConfiguration();
			// Only the parameter's presence counts, so even an empty value saves.
			boolean save = request.getParameter ( Globals.SAVE_JTA_PROPERTIES_PARAMETER_NAME ) != null;
			if ( save ) {
				serverConfiguration.setJtaProperties(jtaform.getAllProperties());
			} else {
				try {
				jtaform.setProperties(serverConfiguration.getJtaProperties());
				} catch (ServerException e) {
					e.printStackTrace();
					// Rethrown so that the outer catch turns it into the error forward.
					throw e;
				}
			}
				

		}  catch (Exception e) {
			e.printStackTrace();
			request.setAttribute ( "error" , e );
			return mapping.findForward ( "error" );
		}
		return mapping.findForward ( "success" );
	}
}

/*
 * Builds a fresh application listing on every request, localized with the message bundle for the
 * client's locale, and hands it to the view as the request attribute applications.
 */
package com.atomikos.j2ee.admin.struts;

import com.atomikos.j2ee.admin.ApplicationListHandler;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 *
 * Lists all deployed applications. Always creates a new listing.
 */

public class ListApplicationsAction extends Action {

	public ActionForward execute ( ActionMapping mapping,
						      ActionForm form,
						      HttpServletRequest request,
						      HttpServletResponse response ) {

		//get the resourcebundle for locale
		ResourceBundle resources =
			ResourceBundle.getBundle(
								"com.atomikos.j2ee.admin.Messages",
			 					 request.getLocale());
		if(resources == null)
			System.out.println("ERROR: LISTAPPLICATIONS: NO MESSAGES FOUND");

		// The handler lives only in request scope, so nothing carries over between requests,
		// unlike the transaction list that is kept in the session.
		ApplicationListHandler handler = new ApplicationListHandler(resources);
		request.setAttribute("applications", handler);

		return mapping.findForward ( "success" );
	}
}

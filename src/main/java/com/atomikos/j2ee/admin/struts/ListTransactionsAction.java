/*
 * Keeps one transaction list handler per HTTP session under the attribute list, and advances or
 * rebuilds it according to the request parameters before forwarding to success.
 */
package com.atomikos.j2ee.admin.struts;

import com.atomikos.j2ee.admin.TransactionListHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListTransactionsAction extends Action {

	public ActionForward execute ( ActionMapping mapping,
						      ActionForm form,
						      HttpServletRequest request,
						      HttpServletResponse response ) {
		TransactionListHandler l = (TransactionListHandler) request.getSession().getAttribute ( "list" );
		// On the first visit the new handler is stored in the session and next is called once.
		if( l == null ) {
			l = new TransactionListHandler ();
			request.getSession().setAttribute ( "list" , l );
			l.next();
		} else {
			// If both parameters are sent, next wins. With neither, the existing handler is reset
			// and advanced again instead of being replaced.
			if (request.getParameter ( "next" ) != null) { //if next
				l.next();
			} else if (request.getParameter ( "reset" ) != null) { //if reset
				l = new TransactionListHandler ();
				request.getSession().setAttribute ( "list" , l );
				l.next();
			} else { //refresh last list
				l.reset();
				l.next();
			}
		}
		return mapping.findForward ( "success" );
	}
}

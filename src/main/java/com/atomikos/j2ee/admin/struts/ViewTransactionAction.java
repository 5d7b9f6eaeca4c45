/*
 * Shows one transaction from the session's transaction list, or runs an operation on it. The list
 * must already be in the session, where the transaction listing action puts it. The tid parameter
 * selects the transaction, and a parameter named after one of its operations triggers that
 * operation. Without an operation the transaction is shown as the transaction attribute; a
 * successful operation forwards to done.
 */
package com.atomikos.j2ee.admin.struts;

import com.atomikos.j2ee.admin.AdminTransactionHelper;
import com.atomikos.j2ee.admin.TransactionListHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewTransactionAction extends Action {

	public ActionForward execute ( ActionMapping mapping,
						      ActionForm form,
						      HttpServletRequest request,
						      HttpServletResponse response ) {
		String tid = request.getParameter ( "tid" );
		TransactionListHandler l = (TransactionListHandler) request.getSession().getAttribute ( "list" );
		if ( l == null ) {
			// Here the error attribute holds a message string rather than an exception.
			request.setAttribute ( "error" , "No transaction list in this session: open the transactions first" );
			return mapping.findForward ( "error" );
		}
		AdminTransactionHelper t = l.getTransaction ( tid );
		if ( t == null ) {
			request.setAttribute ( "error" , "No such transaction: " + tid );
			return mapping.findForward ( "error" );
		}
		String[] ops = t.getOperations ();
		String op = null;
		// If several operation names are sent, the last one in getOperations order is used.
		for ( int i = 0; i < ops.length; i++) {
			if ( request.getParameter ( ops[i] ) != null ) {
				op = ops[i];
			}
		}
		if ( op == null) { 
			request.setAttribute ( "transaction" , t );
			return mapping.findForward ( "success" );
		}
		t.setOperation ( op );
		try {
			t.performOperation ();
		} catch ( Exception e ) {
			e.printStackTrace();
			request.setAttribute ( "error" , e );
			return mapping.findForward ( "error" );
		}
		t = l.getTransaction ( tid );
		return mapping.findForward ( "done" );
	}
}

/*
 * Lists the configured data sources. It fetches them from the data source facade, wraps each
 * unique resource name together with the locale's message bundle in a helper, and exposes the
 * helper array as the request attribute datasources. Any exception on the way, such as a missing
 * bundle, forwards to error with the exception as the error attribute.
 */
package com.atomikos.j2ee.admin.struts;

import com.atomikos.j2ee.admin.DataSourceHelper;
import com.atomikos.j2ee.admin.config.DataSourceFacade;
import com.atomikos.j2ee.admin.config.DataSourceTO;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListDataSourcesAction extends Action {

	public ActionForward execute ( ActionMapping mapping,
						      ActionForm form,
						      HttpServletRequest request,
						      HttpServletResponse response ) {
		DataSourceTO[] dataSources =  null;
		try
		{
			dataSources = DataSourceFacade.getInstance().getAllDataSources();
			ResourceBundle resources =
				ResourceBundle.getBundle(
								"com.atomikos.j2ee.admin.Messages",
			 					 request.getLocale());
			// Helpers match the fetched data sources index by index, and an empty result gives an
			// empty array.
			DataSourceHelper[] dataSourceHelpers = new DataSourceHelper[dataSources.length];
			for (int i = 0; i < dataSourceHelpers.length; i++) {
				dataSourceHelpers[i] = new DataSourceHelper( dataSources[i].getUniqueResourceName(), resources );
			}
			request.setAttribute ( "datasources" , dataSourceHelpers );
		}  catch (Exception e) {
			e.printStackTrace();
			request.setAttribute ( "error" , e );
			return mapping.findForward ( "error" );
		}
		return mapping.findForward ( "success" );
	}
}

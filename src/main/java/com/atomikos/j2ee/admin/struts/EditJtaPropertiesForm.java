/*
 * Holds the JTA properties as a name-to-value map kept sorted by name, so getNames lists them
 * alphabetically for the page. setProperties loads them, setValue takes each posted field, and
 * getAllProperties turns the map back into Properties.
 */
package com.atomikos.j2ee.admin.struts;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.struts.action.ActionForm;

/**
 * The JTA properties as the page shows and posts them: one mapped value a property, posted as
 * value(name).
 */
public class EditJtaPropertiesForm extends ActionForm {

	private Map values = new TreeMap();

	/**
	 * Clears first so names missing from the new set do not linger; propertyNames also yields the
	 * defaults of the Properties.
	 */
	public void setProperties ( Properties properties ) {
		values.clear();
		Enumeration names = properties.propertyNames();
		while ( names.hasMoreElements() ) {
			String name = (String) names.nextElement();
			values.put ( name , properties.getProperty ( name ) );
		}
	}

	public Properties getAllProperties() {
		Properties ret = new Properties();
		for ( Iterator i = values.keySet().iterator(); i.hasNext(); ) {
			String name = (String) i.next();
			ret.setProperty ( name , (String) values.get ( name ) );
		}
		return ret;
	}

	public String[] getNames() {
		return (String[]) values.keySet().toArray ( new String[0] );
	}

	public String getValue ( String name ) {
		return (String) values.get ( name );
	}

	public void setValue ( String name , String value ) {
		values.put ( name , value );
	}
}

/*
 * Resolves the public identifiers of the web application 2.3 and 2.2 DTDs to copies loaded from
 * the classpath, so that parsing a deployment descriptor does not need to fetch them remotely. Any
 * other identifier returns null, which tells a SAX parser to fall back to its default resolution.
 */
package com.atomikos.j2ee.admin.server;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 * 
 * Entity resolver that resolves the standard J2EE DTD's.
 */

public class J2eeEntityResolver implements EntityResolver {

	/* (non-Javadoc)
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 */
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		
		InputSource source = null;
		
		if ("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN".equals(publicId))
		{
			// The path is relative to the classpath root, so the DTD file must be packaged next to
			// this class.
			InputStream is = getClass().getClassLoader().getResourceAsStream("com/atomikos/j2ee/admin/server/web-app_2_3.dtd");
		
			// A missing copy only triggers a console warning, and an InputSource is still
			// returned.
			if (is == null)
			{
				System.out.println("WARNING: COULD NOT FIND CACHED DTD FOR " + publicId);
				System.out.println("PLEASE INSTALL web-app_2_3.dtd IN THE APPSERVER'S CLASSPATH");
				System.out.println("OR REMOTE ACCESS TO SUN WILL SLOW DOWN THE SYSTEM");
				
			}
			source = new InputSource(is);	
			
			
		} else if ("-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN".equals(publicId)) {
			
			// Unlike the 2.3 branch, no warning is printed when this resource cannot be found.
			InputStream is = getClass().getClassLoader().getResourceAsStream("com/atomikos/j2ee/admin/server/web-app_2_2.dtd");
			source = new InputSource(is);
			
		} 
		

		
		return source;
	
	}

}

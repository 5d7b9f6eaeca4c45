/*
 * Parses web.xml documents declared with the 2.2 and 2.3 web-app DTDs, as getResourceReferences
 * does, and checks that each yields its one res-ref-name. The parser hands its DOCTYPE to
 * J2eeEntityResolver and its elements to ResourceReferenceHandler.
 */
package com.atomikos.j2ee.admin.server;

import static org.junit.Assert.assertArrayEquals;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** The web.xml parse of ServerConfigurationImp.getResourceReferences, outside Tomcat's class loader. */
public class J2eeEntityResolverTest {

	private static String[] references(String version, String url) throws Exception {
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// No validation, so the DTD's content rules are not checked; an external DTD the parser
		// does load is first offered to the resolver set below.
		parser.setFeature("http://xml.org/sax/features/validation", false);
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setEntityResolver(new J2eeEntityResolver());
		ResourceReferenceHandler handler = new ResourceReferenceHandler();
		parser.setContentHandler(handler);
		parser.parse(new InputSource(new StringReader("<?xml version=\"1.0\"?><!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application "
				+ version + "//EN\" \"" + url + "\"><web-app><resource-ref><res-ref-name>jdbc/orders</res-ref-name></resource-ref></web-app>")));
		return handler.getResourceReferences();
	}

	@Test
	public void readsWebXmlOfTheDtdFormsWithTheCachedDtds() throws Exception {
		String[] orders = { "jdbc/orders" };
		assertArrayEquals(orders, references("2.2", "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd"));
		assertArrayEquals(orders, references("2.3", "http://java.sun.com/dtd/web-app_2_3.dtd"));
	}
}

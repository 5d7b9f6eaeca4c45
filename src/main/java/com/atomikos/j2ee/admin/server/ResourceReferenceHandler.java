package com.atomikos.j2ee.admin.server;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This handler extracts the application JNDI names.
 */

public class ResourceReferenceHandler extends DefaultHandler {

	private Collection resourceLinks;
	private StringWriter characters;
	 
	private boolean recording;
	
	
	public ResourceReferenceHandler() {
		super();
		resourceLinks = new ArrayList();
		characters = new StringWriter();
		recording = false;
	}
	
	/**
	 * @override
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException 
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes)
											throws SAXException 
	{
		
		// Compares localName, which SAX fills only during namespace-aware parsing.
		if (localName.equals("res-ref-name") || localName.equals("resource-env-ref-name"))
		{
			recording = true;
		} 	
	}
	
	/**
	 * @override
	 */
	public void characters(char[] ch, int start, int length) 
							throws SAXException {
		
		if (recording)
		{
			// Text for one element may arrive in several chunks, so it is appended until the end
			// tag.
			characters.write(ch, start, length);
		}
	}
	
	/**
	 * @override
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	public void endElement(String uri,
						String localName,
						String qName) throws SAXException {	

		
		if (recording)
		{	
			// Stored untrimmed. A fresh buffer follows, so that successive names never run
			// together.
			resourceLinks.add(characters.toString());
			
			//next one
			characters = new StringWriter();
			
		}
		
		recording = false;
		
	}
	
	/**
	 * Get the resource reference names, if any.
	 * @return
	 */
	public String[] getResourceReferences()
	{
		// Returns an empty array, not null, when no references were found. Order is document
		// order.
		return (String[]) resourceLinks.toArray(new String[0]);
	}

}

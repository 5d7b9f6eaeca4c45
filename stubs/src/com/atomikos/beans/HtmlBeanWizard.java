/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.beans;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the transaction manager library: names the writable bean properties of a class.
 * A class that cannot be loaded has none.
 */
public class HtmlBeanWizard
{
    private String className;

    public void setClassName ( String className )
    {
        this.className = className;
    }

    public String[] getPropertyNames() throws Exception
    {
        List ret = new ArrayList();
        Class clazz;
        try {
            clazz = Class.forName ( className );
        } catch ( ClassNotFoundException e ) {
            return new String[0];
        }
        PropertyDescriptor[] pds = BeanInspector.getDescriptors ( clazz );
        for ( int i = 0; i < pds.length; i++ ) {
            if ( pds[i].getWriteMethod() != null ) ret.add ( pds[i].getName() );
        }
        return (String[]) ret.toArray ( new String[0] );
    }
}

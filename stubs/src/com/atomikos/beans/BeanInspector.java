/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * STAND-IN for the transaction manager library: gives the bean properties of an object, to be
 * set from strings by reflection.
 */
public class BeanInspector
{
    private Object bean;

    public BeanInspector ( Object bean )
    {
        this.bean = bean;
    }

    static PropertyDescriptor[] getDescriptors ( Class clazz ) throws IntrospectionException
    {
        return Introspector.getBeanInfo ( clazz ).getPropertyDescriptors();
    }

    /**
     * @throws IntrospectionException when the bean has no writable property of this name
     */
    public Property getProperty ( String name ) throws IntrospectionException
    {
        PropertyDescriptor[] pds = getDescriptors ( bean.getClass() );
        for ( int i = 0; i < pds.length; i++ ) {
            if ( pds[i].getName().equals ( name ) && pds[i].getWriteMethod() != null )
                return new Property ( bean, pds[i] );
        }
        throw new IntrospectionException ( "No such property: " + name );
    }

    public Object getBean()
    {
        return bean;
    }
}

/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.beans;

import java.beans.PropertyDescriptor;

/**
 * STAND-IN for the transaction manager library: one writable property of a bean, with an editor
 * that turns a string into a value of the property's type.
 */
public class Property
{
    private Object bean;
    private PropertyDescriptor descriptor;
    private Editor editor;

    Property ( Object bean, PropertyDescriptor descriptor )
    {
        this.bean = bean;
        this.descriptor = descriptor;
        this.editor = new Editor ( descriptor.getPropertyType() );
    }

    public Editor getEditor()
    {
        return editor;
    }

    public void setValue ( Object value ) throws Exception
    {
        descriptor.getWriteMethod().invoke ( bean, new Object[] { value } );
    }
}

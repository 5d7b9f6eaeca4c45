/* Stand-in for the transaction manager library (see README.md): not the real library. */
package com.atomikos.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

/**
 * STAND-IN for the transaction manager library: converts a string into a value of a property's
 * type, with the JDK's property editors.
 */
public class Editor
{
    private Class type;
    private Object edited;

    Editor ( Class type )
    {
        this.type = type;
    }

    /**
     * @throws IllegalArgumentException when the type has no editor or the text does not convert
     */
    public void setStringValue ( String text )
    {
        if ( type == String.class ) {
            edited = text;
            return;
        }
        PropertyEditor editor = PropertyEditorManager.findEditor ( type );
        if ( editor == null ) throw new IllegalArgumentException ( "Cannot edit a " + type.getName() );
        editor.setAsText ( text );
        edited = editor.getValue();
    }

    public Object getEditedObject()
    {
        return edited;
    }
}

package com.norvania.data;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Cached property information for fast reflection access.  Searches first for configuration
 * method called "get"+name, then for a configuration field "name".
 * 
 *
 */
public class UniformProperty
{
    public UniformProperty(String name)
    {
        this.name = name;
    }
    
    public String name()
    {
        return name;
    }
    private String name;
    
    /**
     * Use reflection to get the requested property from the object. If property is empty string,
     * then return item.
     * 
     * @param   item    Object to get property value from
     * @return  Object indicating the reflected property value.  The item itself if no such
     *          property exists, null if reading it fails.
     */
    public Object get(Object item)
    {
        if ("".equals(name))
        {
            return item;
        }
        else if (item != null)
        {
            // Verify that the item is of the same type as items from before
            Class cls = item.getClass();
            // The getter or field lookup is cached per class and redone only when the class
            // differs from the previous item. Alternating classes therefore repeats the reflection
            // each time.
            if (itemClass != cls)
            {
                itemClass = cls;
                
                // Find the property getter accessor method
                try
                {
                    // Only public members are found. The name is used as given, so "Value" looks
                    // up getValue() and then a field named Value.
                    getter = cls.getMethod("get" + name);
                    field = null;
                }
                catch (Exception ex)
                {
                    getter = null;
                }

                // If no getter exists, search for a corresponding field
                if (getter == null)
                {
                    try
                    {
                        field = cls.getField(name);
                    }
                    catch (Exception ex)
                    {
                        field = null;
                    }
                }
            }
            
            try
            {
                // Invoke the getter method on the object to retrieve it's value
                if (getter != null)
                {
                    // If neither a getter nor a field exists, the item itself is returned
                    // unchanged. A failing invoke or field read yields null.
                    item = getter.invoke(item);
                }
                
                // Retrieve the value from the corresponding field
                if (field != null)
                {
                    item = field.get(item);
                }
            }
            catch (Exception ex)
            {
                // Flag value as not found
                item = null;
            }
        }
        
        return item;
    }
    
    /** Set of cached property callbacks */
    private Class itemClass = null;
    private Method getter = null;
    private Field field = null;
}

package com.norvania.data;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.RandomAccess;

/**
 * Provides a data structure suitable for numeric analysis.  Deployed UniformDataSource objects 
 * maintain a cache of data generated via the ItemsSource object with provided source data.  It 
 * also maintains a list of DataColumn objects, which provide materialized numeric analysis of 
 * the data contained in the UniformDataSource.
 */
public class UniformDataSource extends Observable
{
    /**
     * Payload passed to observers. action is one of the ACTION_ constants. For a reset, position
     * is 0 and count is the new size.
     */
    public static class UpdateArgs
    {
        private int action;
        private int position;
        private int count;
        
        public UpdateArgs(int action, int position, int count)
        {
            this.action = action;
            this.position = position;
            this.count = count;
        }
        
        public int action()
        {
            return action;
        }
        
        public int position()
        {
            return position;
        }
        
        public int count()
        {
            return count;
        }
    };
    
    /** Represents action reset performed on source  */
    public static final int ACTION_RESET  = 0;
    /** Represents insert action performed on source */
    public static final int ACTION_INSERT = 1;
    /** Represents remove action performed on source */
    public static final int ACTION_REMOVE = 2;
    /** Represents update action performed on source */
    public static final int ACTION_UPDATE = 3;
    
    /** Retrieves the number of objects in the data cache */
    public int size()
    {
        return items != null ? items.size() : 0;
    }

    /** Retrieves the object stored in the specified location of the data cache */
    public Object get(int position)
    {
        return items != null ? items.get(position) : null;
    }
    
    /** Retrieves the index of the requested object in the data cache */
    public int indexOf(Object object)
    {
        return items != null ? items.indexOf(object) : -1;
    }

    /** Retrieves the source of bound items */
    public Iterable getItemsSource()
    {
        return itemsSource;
    }
    /** Sets the source of bound items */
    public void setItemsSource(Iterable value)
    {
        // Stop observing the previous source, if observable
        if (itemsSource != null && itemsSource instanceof Observable)
        {
            ((Observable)itemsSource).deleteObserver(itemsSourceObserver);
        }

        // Set value and observe it, if observable
        itemsSource = value;
        if (itemsSource instanceof Observable)
        {
            ((Observable)itemsSource).addObserver(itemsSourceObserver);
        }
        
        // Reset this data cache with source
        reset();
    }
    /** The source for objects in the data cache */
    private Iterable itemsSource = null;
    private Observer itemsSourceObserver = new Observer()
    {
        @Override
        public void update(Observable observable, Object data)
        {
            // Reset this data cache with source
            reset();
        }
    };
   
    
    /** Recopies all source and refreshes all columns */
    public void reset()
    {
        if (itemsSource != null)
        {
            // A random-access AbstractList is used directly, not copied. With localItems false,
            // insert() and remove() leave the cache alone because the source already reflects the
            // change. Any other Iterable is copied into a local array.
            if (itemsSource instanceof AbstractList && itemsSource instanceof RandomAccess)
            {
                localItems = false;
                items = (AbstractList)itemsSource;
            }
            else
            {
                // The local array is reused when present. A cache that aliased a previous source
                // list is replaced, so that list is never written to.
                if (!localItems || items == null)
                {
                    localItems = true;
                    items = new DataArray<Object>();
                }
                
                // Reuse existing elements and add additional elements as necessary
                DataArray<Object> itemsList = (DataArray<Object>)items;
                if (itemsSource instanceof Collection)
                {
                    itemsList.ensureCapacity(((Collection)itemsSource).size());
                }
                // Existing slots are overwritten, extra items are appended, and the leftover tail
                // is removed. For example, with 4 cached and 2 in the source, 2 are set and the
                // range from 2 to 4 is removed.
                int size = 0;
                for (Object object: itemsSource)
                {
                    if (size < itemsList.size())
                        itemsList.set(size, object);
                    else
                        itemsList.add(object);
                    size++;
                }

                // Remove unused elements from the list
                if (itemsList.size() > size)
                    itemsList.removeRange(size, itemsList.size());

                // Optimize the list to contain exactly the necessary number of elements
                itemsList.trimToSize();
            }
        }
        else
        {
            localItems = false;
            items = null;
        }
        
        // Update all registered columns
        for (DataColumn column : columns.values())
        {
            column.reset();
        }
        
        setChanged();
        notifyObservers(new UpdateArgs(ACTION_RESET, 0, size()));
        clearChanged();
    }

    /** Inserts the specified number of items starting at the index specified into the cache */
    public void insert(int position, int count)
    {
        // A non-positive count is ignored, and neither columns nor observers are told.
        if (count <= 0)
            return;
        
        // Update cache of items
        if (localItems)
        {
            // Get iterator to the first new item
            Iterator iterator;
            // The source must already hold the new items at position to position + count - 1. A
            // plain Iterable is walked from its start. Too few items make next() throw
            // NoSuchElementException.
            if (!(itemsSource instanceof AbstractList))
            {
                iterator = itemsSource.iterator();
                for (int i = 0; i < position; i++)
                    iterator.next();
            }
            else
                iterator = ((AbstractList)itemsSource).listIterator(position);

            // Build an insertion list
            ArrayList<Object> newItems = new ArrayList<Object>();
            for (int i = 0; i < count; i++)
                newItems.add(iterator.next());
            // The cache is updated before the columns, because the columns read new values through
            // get().
            items.addAll(position, newItems);
        }

         // Update all registered columns
        for (DataColumn column : columns.values())
        {
            column.insert(position, count);
        }

        setChanged();
        notifyObservers(new UpdateArgs(ACTION_INSERT, position, count));
        clearChanged();
   }
    
    /** Removes the specified number of items starting at the index specified into the cache */
    public void remove(int position, int count)
    {
        if (count <= 0)
            return;
        
        // Update the cache of items
        if (localItems)
        {
            ((DataArray<Object>)items).removeRange(position, position + count);
        }
        
        // Update all registered columns
        for (DataColumn column : columns.values())
        {
            column.remove(position, count);
        }
        
        setChanged();
        notifyObservers(new UpdateArgs(ACTION_REMOVE, position, count));
        clearChanged();
    }
    
    /** Updates the specified number of items starting at the index specified into the cache */
    public void update(int position, int count)
    {
        if (count <= 0)
            return;
        
        // Get iterator to the first updated item
        Iterator iterator;
        // As with insert(), the source must already hold the new values at these positions.
        if (!(itemsSource instanceof AbstractList))
        {
            iterator = itemsSource.iterator();
            for (int i = 0; i < position; i++)
                iterator.next();
        }
        else
            iterator = ((AbstractList)itemsSource).listIterator(position);
        
        // Iterate through and replace cache data
        for (int i = 0; i < count; i++)
        {
            items.set(position + i, iterator.next());
        }
        
        // Update all registered columns
        for (DataColumn column : columns.values())
        {
            column.update(position, count);
        }
        
        setChanged();
        notifyObservers(new UpdateArgs(ACTION_UPDATE, position, count));
        clearChanged();
    }

    /** Registers a column of data points for access by the user */
    public FloatColumn registerFloatColumn(String propertyName)
    {
        // Check the hash map for an existing column
        DataColumn column = columns.get(propertyName);
        // Returns null when this property already has a column of another DataColumn type.
        if (column != null && !(column instanceof FloatColumn))
            return null;

        // Create new column if it doesn't exist
        if (column == null)
        {
            // Add newly created column to the map
            column = new FloatColumn(this, propertyName);
            // The column is mapped before reset() fills it from the current cache. reference()
            // below then raises its count from 0 to 1.
            columns.put(propertyName, column);

            // Reset column with the data present when the column was added
            column.reset();
        }
        
        // Increase reference count to colum
        column.reference();

        // Return column cast as a FloatColumn
        return (FloatColumn)column;
    }
    
    /** Deregisters a column of data points for access by the user */
    public void deregisterColumn(FloatColumn column)
    {
        // The map entry is dropped only when the last reference is released.
        if (column != null && column.dereference() == 0)
        {
            // Obtain the property name associated with the column
            String propertyName = column != null ? column.getPropertyName() : null;
            
            // Remove the column from the hash map
            columns.remove(propertyName);
        }
    }
    
    /** Determines if local data values are maintained */
    private boolean localItems = false;
    
    /** Stores the items that comprise the data cache */
    private AbstractList items = null;
    
    /** Stores a map of DataColumn objects by property name */
    private Map<String, DataColumn> columns = new HashMap<String, DataColumn>();

}

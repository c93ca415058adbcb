package com.norvania.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This is the abstract base class for all DataColumn classes.
 * 
 *
 */
public abstract class DataColumn<T> implements List<T>
{
    /**
     * The column starts empty. It is filled only when reset() copies values from the data source.
     */
    public DataColumn(UniformDataSource uniformDataSource, String propertyName)
    {
        this.uniformDataSource = uniformDataSource;
        property = new UniformProperty(propertyName);
        values = new DataArray<T>();
    }

    /** The data source providing the items of this column */
    protected UniformDataSource uniformDataSource = null;

    /** Retrieves the name of the associated property */
    public String getPropertyName()
    {
        return property.name();
    }
    protected UniformProperty property = null;

    /**
     * Each registration through the data source adds one reference. Every reference must be
     * matched by one dereference().
     */
    public void reference()
    {
        referenceCount++;
    }

    /**
     * Returns the count after decrementing, so the caller can drop the column at zero. At zero the
     * source is cleared, and after that reset(), insert() and update() must not be called.
     */
    public int dereference()
    {
        referenceCount--;

        // release the data source to prevent unmanaged reference
        if (referenceCount == 0)
            uniformDataSource = null;

        return referenceCount;
    }

    /**
     * Refresh hooks that the data source calls after changing its own item cache. Indices are
     * positions in the source.
     */
    public abstract void reset();

    /**
     * Called once the source already holds the new items at startIndex to startIndex +
     * numberAffected - 1.
     */
    public abstract void insert(int startIndex, int numberAffected);

    public abstract void remove(int startIndex, int numberAffected);

    public abstract void update(int startIndex, int numberAffected);

    private int referenceCount = 0;
    protected DataArray<T> values;


    /** @copydoc List<T>::size */
    public int size()
    {
        return values.size();
    }

    /** @copydoc List<T>::get */
    public T get(int location)
    {
        return values.get(location);
    }

    /** @copydoc List<T>::add */
    public boolean add(T object)
    {
        // Contents follow the data source only. List mutators change nothing and report no change
        // (false or null) instead of throwing.
        return false;
    }

     /** @copydoc List<T>::add */
    public void add(int location, T object) { }


    /** @copydoc List<T>::addAll */
    public boolean addAll(Collection<? extends T> collection)
    {
        return false;
    }

    /** @copydoc List<T>::addAll */
    public boolean addAll(int location, Collection<? extends T> collection)
    {
        return false;
    }

    /** @copydoc List<T>::clear */
    public void clear() { }

    /** @copydoc List<T>::contains */
    public boolean contains(Object object)
    {
        return values.contains(object);
    }

    /** @copydoc List<T>::containsAll */
    public boolean containsAll(Collection<?> collection)
    {
        return values.containsAll(collection);
    }

    /** @copydoc List<T>::indexOf */
    public int indexOf(Object object)
    {
        return values.indexOf(object);
    }

    /** @copydoc List<T>::isEmpty */
    public boolean isEmpty()
    {
        return values.isEmpty();
    }

    /** @copydoc List<T>::iterator */
    public Iterator<T> iterator()
    {
        return values.iterator();
    }

    /** @copydoc List<T>::lastIndexOf */
    public int lastIndexOf(Object object)
    {
        return values.lastIndexOf(object);
    }

    /** @copydoc List<T>::listIterator */
    public ListIterator<T> listIterator()
    {
        return values.listIterator();
    }

    /** @copydoc List<T>::listIterator */
    public ListIterator<T> listIterator(int location)
    {
        return values.listIterator(location);
    }

    /** @copydoc List<T>::remove */
    public T remove(int location)
    {
        return null;
    }

    /** @copydoc List<T>::remove */
    public boolean remove(Object object)
    {
        return false;
    }

    /** @copydoc List<T>::removeAll */
    public boolean removeAll(Collection<?> collection)
    {
        return false;
    }

    /** @copydoc List<T>::retainAll */
    public boolean retainAll(Collection<?> collection)
    {
        return false;
    }

    /** @copydoc List<T>::set */
    public T set(int location, T object)
    {
        return null;
    }

    /** @copydoc List<T>::subList */
    public List<T> subList(int start, int end)
    {
        // Sublists are not supported, and null is returned.
        return null;
    }

    /** @copydoc List<T>::toArray */
    public Object[] toArray()
    {
        return values.toArray();
    }

    /** @copydoc List<T>::toArray */
    public <U> U[] toArray(U[] array)
    {
        return values.toArray(array);
    }

}

/*
 * Keeps its items in a private ArrayList and reports each add, remove and set to observers after
 * the list has changed. AbstractList builds add(T), remove(Object), clear and iteration on these
 * three overrides, so every change made through the list passes through one of them and is
 * reported. A private Observable subclass carries the notices.
 */
package com.norvania;

import com.norvania.data.UniformDataSource;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A list that tells its observers of each change, with the action codes of UniformDataSource: 1
 * add (newItem), 2 remove (oldItem), 3 set (both). clear() removes item by item, so observers never
 * see a reset.
 */
public class ObservableList<T> extends AbstractList<T> {

    /**
     * The notice for one change. oldItem is null for an add and newItem is null for a remove.
     */
    public static class CollectionChangedArgs {
        public final int action;
        public final Object oldItem;
        public final Object newItem;

        public CollectionChangedArgs(int action, Object oldItem, Object newItem) {
            this.action = action;
            this.oldItem = oldItem;
            this.newItem = newItem;
        }
    }

    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    @Override
    public T get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, T object) {
        items.add(location, object);
        // A structural change, so open iterators fail fast on their next step. set leaves modCount
        // alone because the size stays the same.
        modCount++;
        // Sent after the insert, so an observer that reads the list sees the new item in place.
        observable.notify(new CollectionChangedArgs(UniformDataSource.ACTION_INSERT, null, object));
    }

    @Override
    public T remove(int location) {
        T oldItem = items.remove(location);
        modCount++;
        observable.notify(new CollectionChangedArgs(UniformDataSource.ACTION_REMOVE, oldItem, null));
        return oldItem;
    }

    @Override
    public T set(int location, T object) {
        T oldItem = items.set(location, object);
        observable.notify(new CollectionChangedArgs(UniformDataSource.ACTION_UPDATE, oldItem, object));
        return oldItem;
    }

    private final List<T> items = new ArrayList<T>();

    // Observable keeps setChanged to itself, so this opens it to the list.
    private static class Notifier extends Observable {
        void notify(CollectionChangedArgs args) {
            // notifyObservers does nothing unless changed is set, and it clears the flag again. So
            // every notice needs its own setChanged call.
            setChanged();
            notifyObservers(args);
        }
    }

    /**
     * Holds the list's observers. Observers added through addObserver hear every change made after
     * they were added.
     */
    private final Notifier observable = new Notifier();
}

/*
 * Tests UniformDataSource and FloatColumn. A source takes an items source, callers change their
 * list and then report the insert, remove or update, and registered columns follow while observers
 * hear each step. Other tests cover how a column reads its values, how columns are shared by
 * property, running statistics through changes, and fits that are cached until the data change.
 * Observable items sources get a full reset on each notice instead.
 */
package com.norvania.data;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DataTest {

	/**
	 * The "Value" member reads getValue and "weight" reads the public field, which is twice the
	 * value, so the two columns differ.
	 */
	public static class Item {
		public Float weight;
		private final float value;

		public Item(float value) {
			this.value = value;
			this.weight = 2 * value;
		}

		public float getValue() {
			return value;
		}
	}

	/** An Iterable that tells its observers when it changes, as a caller's model would. */
	static class Model extends Observable implements Iterable<Object> {
		final List<Object> items = new ArrayList<Object>();

		void add(Object item) {
			items.add(item);
			// Without setChanged, notifyObservers sends nothing.
			setChanged();
			notifyObservers();
		}

		public Iterator<Object> iterator() {
			return items.iterator();
		}
	}

	/**
	 * Attaches an observer that keeps every UpdateArgs in arrival order.
	 */
	static List<UniformDataSource.UpdateArgs> record(UniformDataSource source) {
		final List<UniformDataSource.UpdateArgs> told = new ArrayList<UniformDataSource.UpdateArgs>();
		source.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				told.add((UniformDataSource.UpdateArgs)arg);
			}
		});
		return told;
	}

	@Test
	public void dataSourceTellsColumnsAndObserversOfEachChange() {
		List<Item> items = new ArrayList<Item>(Arrays.asList(new Item(1), new Item(4), new Item(9)));
		UniformDataSource source = new UniformDataSource();
		// Recorded before setItemsSource, so the first notice comes from setting the source.
		List<UniformDataSource.UpdateArgs> told = record(source);
		source.setItemsSource(items);
		FloatColumn column = source.registerFloatColumn("Value");
		assertEquals(Arrays.asList(1f, 4f, 9f), new ArrayList<Float>(column));

		// The list changes first; the source is then told where and how many.
		items.add(1, new Item(2));
		source.insert(1, 1);
		assertEquals(Arrays.asList(1f, 2f, 4f, 9f), new ArrayList<Float>(column));

		items.remove(3);
		source.remove(3, 1);
		items.set(0, new Item(7));
		source.update(0, 1);
		assertEquals(Arrays.asList(7f, 2f, 4f), new ArrayList<Float>(column));

		int[] actions = new int[told.size()];
		for (int i = 0; i < actions.length; i++)
			actions[i] = told.get(i).action();
		// Setting the source is reported as 0, then insert as 1, remove as 2 and update as 3.
		assertArrayEquals(new int[] { 0, 1, 2, 3 }, actions);
		assertEquals(1, told.get(1).position());

		// Nothing to do tells nobody.
		source.insert(0, 0);
		assertEquals(4, told.size());
	}

	@Test
	public void dataSourceCopiesOtherIterablesAndResetsOnAnObservableSource() {
		LinkedList<Item> linked = new LinkedList<Item>(Arrays.asList(new Item(1), new Item(2)));
		UniformDataSource source = new UniformDataSource();
		source.setItemsSource(linked);
		FloatColumn column = source.registerFloatColumn("Value");
		// A copy, so a change the source is not told of leaves it as it was.
		linked.add(new Item(3));
		assertEquals(2, source.size());
		// Reporting the insert reads the new item from the LinkedList at position 2.
		source.insert(2, 1);
		assertEquals(3f, column.get(2), 0);
		assertEquals(2, source.indexOf(linked.getLast()));
		// Item does not override equals, so a different Item of equal value is not found.
		assertEquals(-1, source.indexOf(new Item(3)));

		Model model = new Model();
		model.add(new Item(5));
		// A Model is Observable, so the source rereads it on each notice and sends a reset instead
		// of an insert.
		source.setItemsSource(model);
		// Recorded after setItemsSource, so notice zero is the model's change.
		List<UniformDataSource.UpdateArgs> told = record(source);
		model.add(new Item(6));
		assertEquals(2, source.size());
		assertEquals(Arrays.asList(5f, 6f), new ArrayList<Float>(column));
		assertEquals(UniformDataSource.ACTION_RESET, told.get(0).action());

		// The old source is no longer observed.
		source.setItemsSource(null);
		model.add(new Item(7));
		assertEquals(0, source.size());
		assertEquals(0, column.size());
		assertEquals(-1, source.indexOf(null));
	}

	@Test
	public void columnsAreSharedByPropertyUntilTheLastDeregistration() {
		UniformDataSource source = new UniformDataSource();
		source.setItemsSource(Arrays.asList(new Item(1)));
		FloatColumn first = source.registerFloatColumn("Value");
		// Registering the same property gives back the same column and counts the registration.
		assertSame(first, source.registerFloatColumn("Value"));
		source.deregisterColumn(first);
		assertSame(first, source.registerFloatColumn("Value"));
		source.deregisterColumn(first);
		source.deregisterColumn(first);
		// Three registrations and three deregistrations bring the count to zero, so the next
		// request builds a new column.
		assertNotSame(first, source.registerFloatColumn("Value"));
	}

	@Test
	public void floatColumnReadsByGetterFieldOrItem() {
		UniformDataSource source = new UniformDataSource();
		// Mixed items: an Item, a bare Float and a String.
		source.setItemsSource(Arrays.<Object>asList(new Item(3), 5f, "text"));
		FloatColumn byGetter = source.registerFloatColumn("Value");
		FloatColumn byField = source.registerFloatColumn("weight");
		FloatColumn itself = source.registerFloatColumn("");
		assertEquals(3f, byGetter.get(0), 0);
		assertEquals(6f, byField.get(0), 0);
		assertEquals(5f, itself.get(1), 0);
		// Anything that is not a Float is not a number.
		assertTrue(Float.isNaN(itself.get(0)));
		assertTrue(Float.isNaN(itself.get(2)));
		// Of Item, 5f and "text", only 5f is a number.
		assertEquals(1, itself.numberCount());
	}

	@Test
	public void floatColumnKeepsItsStatisticsThroughChanges() {
		List<Object> items = new ArrayList<Object>(Arrays.<Object>asList(1f, 4f, Float.NaN, 9f));
		UniformDataSource source = new UniformDataSource();
		source.setItemsSource(items);
		FloatColumn column = source.registerFloatColumn("");

		// Inserted before the statistics were first asked for.
		items.add(5f);
		source.insert(4, 1);
		// After the insert: 1, 4, 9 and 5, with NaN not counted, give count 4, minimum 1, maximum
		// 9 and sum 19.
		assertEquals(4, column.numberCount());
		assertEquals(1, column.minimum(), 0);
		assertEquals(9, column.maximum(), 0);
		assertEquals(19, column.sum(), 0);

		items.remove(3);
		source.remove(3, 1);
		// Removing the 9 leaves 1, 4 and 5.
		assertEquals(5, column.maximum(), 0);
		assertEquals(10, column.sum(), 0);

		items.set(2, 0f);
		items.set(0, 2f);
		// One update covers positions 0 to 2, so the NaN at 2 becoming 0 is seen: 2, 4, 0 and 5
		// give sum 11.
		source.update(0, 3);
		assertEquals(4, column.numberCount());
		assertEquals(0, column.minimum(), 0);
		assertEquals(11, column.sum(), 0);

		items.clear();
		source.remove(0, 4);
		// With no numbers left, minimum and maximum are NaN.
		assertTrue(Float.isNaN(column.minimum()));
		assertTrue(Float.isNaN(column.maximum()));

		// Updated before the count was first asked for.
		items.add(Float.NaN);
		// The reset reads one NaN item; the update then makes it a number.
		source.reset();
		items.set(0, 3f);
		source.update(0, 1);
		assertEquals(1, column.numberCount());
	}

	@Test
	public void floatColumnFitsAreCachedUntilTheDataChange() {
		List<Object> items = new ArrayList<Object>(Arrays.<Object>asList(3f, 5f, 7f, 9f));
		UniformDataSource source = new UniformDataSource();
		source.setItemsSource(items);
		FloatColumn column = source.registerFloatColumn("");

		double[] linear = column.linearFit();
		// 3, 5, 7 and 9 equal 1 + 2x at x = 1 to 4, matching the asserted coefficients.
		assertArrayEquals(new double[] { 1, 2 }, linear, 1e-4);
		// The same array comes back while the data are unchanged.
		assertSame(linear, column.linearFit());
		// The same line with a zero square term.
		assertArrayEquals(new double[] { 1, 2, 0 }, column.quadraticFit(), 1e-3);
		assertEquals(4, column.cubicFit().length);
		assertNotNull(column.quarticFit());
		assertNotNull(column.quinticFit());
		assertNotNull(column.logarithmicFit());
		assertNotNull(column.exponentialFit());
		assertNotNull(column.powerLawFit());

		items.set(3, Float.NaN);
		source.update(3, 1);
		// The update drops the cached fit. 3, 5 and 7 remain on the same line once the NaN is left
		// out.
		assertNotSame(linear, column.linearFit());
		assertArrayEquals(new double[] { 1, 2 }, column.linearFit(), 1e-4);
	}
}

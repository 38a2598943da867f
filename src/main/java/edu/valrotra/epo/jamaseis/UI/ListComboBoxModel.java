/*
 * A mutable Swing combo-box and list model backed by a java.util.List, with a hide switch and
 * optional automatic selection of the first element. Each mutator changes the list and then fires
 * interval or contents events so attached views update. A selection change fires contentsChanged
 * with -1, -1, which is how combo boxes learn of a new selection. While elements are hidden, the
 * list still changes but the size reads 0, element lookups return null and most mutators skip
 * their events; setHideElements fires one bulk event whenever the switch flips.
 */
package edu.valrotra.epo.jamaseis.UI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public class ListComboBoxModel<E> extends AbstractListModel<E> implements Iterable<E>, MutableComboBoxModel<E>, Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Volatile so a flag flipped on one thread is seen by readers on another; it only masks the
	 * list and never empties it.
	 */
	private volatile boolean hideElements;
	private final List<E> objects;
	/**
	 * Held as Object because setSelectedItem accepts any value, including one that is not in the
	 * list.
	 */
	private Object selectedObject;
	private boolean selectFirstElementFlag;
	
	public ListComboBoxModel() {
		this(true);
	}
	
	public ListComboBoxModel(boolean selectFirstElementFlag) {
		this.selectFirstElementFlag = selectFirstElementFlag;
		objects = new ArrayList<E>();
	}
	
	public ListComboBoxModel(boolean selectFirstElementFlag, E[] items) {
		this.selectFirstElementFlag = selectFirstElementFlag;
		objects = new ArrayList<E>(items.length);
		for (int i = 0, c = items.length; i < c; i++) {
			objects.add(items[i]);
		}
		if (selectFirstElementFlag && !isEmpty()) {
			selectedObject = getElementAt(0);
		}
	}
	
	/**
	 * The given list becomes the backing store itself, not a copy, so later edits made directly on
	 * it show in the model without any event.
	 */
	public ListComboBoxModel(boolean selectFirstElementFlag, List<E> list) {
		this.selectFirstElementFlag = selectFirstElementFlag;
		objects = list;
		if (selectFirstElementFlag && !isEmpty()) {
			selectedObject = getElementAt(0);
		}
	}
	
	public void addElement(final E anObject) {
		objects.add(anObject);
		if (hideElements) {
			return;
		}
		// The new element always sits at the last index, so the added interval is that single
		// index.
		fireIntervalAdded(this, objects.size() - 1, objects.size() - 1);		
		// Auto-selection happens only for the first element added to an empty model with no
		// selection; a null first element leaves the selection empty.
		if (selectFirstElementFlag && objects.size() == 1 && selectedObject == null && anObject != null) {
			setSelectedItem(anObject);
		}
	}
	
	public void clear() {
		int index1 = objects.size()-1;
		objects.clear();
		selectedObject = null;
		// An empty list gives index1 of -1, and no event is fired for it.
		if(index1!=-1)
			fireIntervalRemoved(this, 0, index1);
	}
	
	public boolean containsElement(final E anObject) {
		return objects.contains(anObject);
	}
	
	/**
	 * Out-of-range indexes give null instead of throwing, which removeElement relies on when it
	 * looks for a neighbour.
	 */
	public E getElementAt(final int index) {
		if (hideElements) {
			return null;
		}
		if (index >= 0 && index < objects.size()) {
			return objects.get(index);
		}
		return null;
	}
	
	public int getIndexOf(final Object anObject) {
		return objects.indexOf(anObject);
	}
	
	public E getSelectedElement() {
		try {
			return (E) selectedObject;
		} catch (final Exception e) {
			return null;
		}
	}
	
	public Object getSelectedItem() {
		return selectedObject;
	}
	
	public int getSize() {
		if (hideElements) {
			return 0;
		}
		return objects.size();
	}
	
	public void insertElementAt(final E anObject, final int index) {
		objects.add(index, anObject);
		if (hideElements) {
			return;
		}
		fireIntervalAdded(this, index, index);
	}
	
	public boolean isEmpty() {
		return (getSize() == 0);
	}
	
	public boolean isHideElements() {
		return hideElements;
	}
	
	public boolean isSelectFirstElement() {
		return selectFirstElementFlag;
	}
	
	/**
	 * Iterates over all elements through a read-only view.
	 */
	public Iterator<E> iterator() {
		return Collections.unmodifiableList(objects).iterator();
	}
	
	public void removeAllElements() {
		final int size = objects.size();
		if (size > 0) {
			final int firstIndex = 0;
			final int lastIndex = size - 1;
			objects.clear();
			selectedObject = null;
			if (hideElements) {
				return;
			}
			fireIntervalRemoved(this, firstIndex, lastIndex);
		} else {
			selectedObject = null;
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a bad index, because objects.get runs before any check.
	 */
	public E removeElement(final int index) {
		final E element = objects.get(index);
		// Identity comparison: only the exact selected object moves the selection. With [A, B, C],
		// removing selected A selects B, removing selected C selects B, and removing the only
		// element clears the selection. The selection moves before the removal so the neighbour's
		// index is still valid.
		if (element == selectedObject) {
			if (index == 0) {
				setSelectedItem((objects.size() == 1 ? null : getElementAt(index + 1)));
			} else {
				setSelectedItem(getElementAt(index - 1));
			}
		}
		objects.remove(index);
		if (!hideElements) {
			fireIntervalRemoved(this, index, index);
		}
		return element;
	}
	
	/**
	 * Removes the first element equal to anObject; an absent object is ignored.
	 */
	public void removeElement(final Object anObject) {
		final int index = objects.indexOf(anObject);
		if (index != -1) {
			removeElementAt(index);
		}
	}
	
	public void removeElementAt(final int index) {
		removeElement(index);
	}
	
	public void selectFirstElement() {
		if (selectedObject == null && !isEmpty()) {
			setSelectedItem(getElementAt(0));
		}
	}
	
	public E set(int index, E element){
		E rv =objects.get(index);
		objects.set(index, element);
		fireContentsChanged(this, index, index);
		return rv;
	}
	
	/**
	 * Views are told the whole list vanished or reappeared so their cached size matches getSize;
	 * hiding also drops the selection, which is not restored when the elements are shown again.
	 */
	public void setHideElements(final boolean hideElements) {
		this.hideElements = hideElements;
		final int size = objects.size();
		if (hideElements) {
			selectedObject = null;
			if (size > 0) {
				final int firstIndex = 0;
				final int lastIndex = size - 1;
				selectedObject = null;
				fireIntervalRemoved(this, firstIndex, lastIndex);
			}
		} else {
			if (size != 0) {
				fireIntervalAdded(this, 0, size - 1);
			}
		}
	}
	
	/**
	 * Unlike setSelectedItem, this ignores a non-null object that is not in the list; both return
	 * early when nothing changes, so no redundant event fires.
	 */
	public void setSelectedElement(final E anObject) {
		if (anObject == null) {
			if (selectedObject == null) {
				return;
			}
		} else if (!containsElement(anObject)) {
			return;
		} else if (anObject.equals(selectedObject)) {
			return;
		}
		selectedObject = anObject;
		if (hideElements) {
			return;
		}
		fireContentsChanged(this, -1, -1);
	}
	
	public void setSelectedItem(final Object anObject) {
		if (anObject == null) {
			if (selectedObject == null) {
				return;
			}
		} else if (anObject.equals(selectedObject)) {
			return;
		}
		selectedObject = anObject;
		if (hideElements) {
			return;
		}
		fireContentsChanged(this, -1, -1);
	}
	
	public void setSelectFirstElement(boolean b) {
		selectFirstElementFlag = b;
		if (selectFirstElementFlag) {
			selectFirstElement();
		}
	}
	
	public void sort() {
		sort(null);
	}
	
	/**
	 * A null comparator sorts by natural order, which needs the elements to be Comparable; one
	 * contentsChanged event covers the whole range.
	 */
	public void sort(final Comparator<E> c) {
		int size = objects.size();
		if (size > 0) {
			Collections.sort(objects, c);
			if (hideElements) {
				return;
			}
			fireContentsChanged(this, 0, size - 1);
		}
	}
	
	/**
	 * Exchanges the elements at index and index + 1, so index + 1 must be below the size. With [A,
	 * B, C], swap(1) gives [A, C, B].
	 */
	public void swap(int index){
		E element=objects.set(index+1, objects.get(index));
		objects.set(index, element);
		fireContentsChanged(this, index, index+1);
	}
	
}

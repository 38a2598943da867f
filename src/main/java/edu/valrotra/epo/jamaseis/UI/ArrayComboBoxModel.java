package edu.valrotra.epo.jamaseis.UI;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A combo box model backed by an array of objects. It maintains a single
 * selected item in the array.
 *
 */
public class ArrayComboBoxModel<E> extends AbstractListModel<E> implements ComboBoxModel<E> {
	private static final long serialVersionUID = 1L;
	/**
	 * The combo box list items.
	 */
	private final E[] array;
	/**
	 * The current selected item.
	 */
	private Object selectedItem;

	/**
	 * Constructs an <code>ArrayComboBoxModel</code> object initialized with
	 * the objects in an array. 
	 * 
	 * @param array the array of objects to be loaded into the model
	 */	
	public ArrayComboBoxModel(E[] array) {	
		// An empty array is rejected so the selection can start at array[0] and the do-while in
		// setSelectedItem can read array[0].
		if(array.length == 0){
			throw new IllegalArgumentException("array cannot be empty");
		}
		// The caller's array is held as is, so later changes to its elements show in the model.
		this.array = array;
		selectedItem = array[0];
	}
	
	/**
	 * Returns the combo box list item at index. If index is out of range, the
	 * method returns null.
	 * 
	 * @param index the array index of the list item returned
	 * @returns the combo box list item at index, or null if index is out of
	 * 		range
	 */
	public E getElementAt(int index) {
		if ( index >= 0 && index < array.length ) {
			return array[index];
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the current selected item.
	 * 
	 * @returns the current selected item
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}
	
	/**
	 * Returns the number of list items in the model.
	 * 
	 * @returns the number of list items in the model.
	 */
	public int getSize() {
		return array.length;
	}

	/**
	 * Sets the selected item for the combo box model. An item that is not in
	 * the array leaves the selection unchanged.
	 * 
	 * @param anItem the item to select
	 */
	public void setSelectedItem(Object anItem) {
		if (anItem != null) {
			int i = 0;
			do {
				if ( anItem.equals(array[i]) ) {
					// The array's own element is stored, not the argument, so an equal but
					// distinct object yields the model's instance.
					selectedItem = array[i];
					// Indexes -1, -1 signal a selection change rather than a list edit, as
					// DefaultComboBoxModel does.
					this.fireContentsChanged(this, -1, -1);
					return;
				} 
			} while ( ++i < array.length );
			// An item not in the array leaves the selection and fires no event.
			return;
		} else if (selectedItem == null) {		
			return;
		}

		// A null item clears the selection, and fires an event only if something was selected.
		selectedItem = null;
		this.fireContentsChanged(this, -1, -1);
	}	
}

/*
 * Keeps an ordered list of event records and the index of the current one, and sends each change
 * to observers as an updateType. Adding a record always makes it current. Reading or setting the
 * current record forces an out-of-range index onto the last record.
 */
package edu.valrotra.epo.jamaseis.eventview;

import edu.valrotra.epo.jamaseis.common.ObservableBasic;

import java.util.ArrayList;

public final class EventModel extends ObservableBasic {
	private final ArrayList<EventRecord> eventRecords;
	/**
	 * The value -1 means nothing is selected. getCurrRecord and setCurrRecord handle a value that
	 * no longer fits the list.
	 */
	private int curr = -1;
	
	public enum updateType {REMOVED, ADDED, CURRENTCHANGED};

	public EventModel() {
		eventRecords = new ArrayList<EventRecord>();
	}

	public void addRecord(EventRecord er) {
		eventRecords.add(er);
		curr = eventRecords.size() - 1;
		changeOccured(updateType.ADDED);
	}
	
	private void changeOccured(updateType typeChange) {
		notifyObservers(typeChange);
	}

	public EventRecord getCurrRecord() {
		int thisCurr = curr;
		int size = eventRecords.size();
		if (size == 0)
			return null;
		// A stale index such as -1 falls back to the newest record, so this returns null only when
		// the list is empty.
		if (thisCurr < 0 || thisCurr >= size) {
			thisCurr = size - 1;
		}
		return getRecord(thisCurr);
	}

	public int getNumRecords() {
		return eventRecords.size();
	}

	public EventRecord getRecord(int loc) {
		try {
			return eventRecords.get(loc);
		} catch (Exception e) {
			return null;
		}
	}
	
    public Iterable<EventRecord> getRecords() {
    	return eventRecords;
    }

	public void removeCurrSelection() {
		removeRecord(curr);
	}

	/**
	 * When curr is -1, remove throws, the catch swallows it, and no observer hears anything.
	 */
	private void removeRecord(int loc) {
		try {
			eventRecords.remove(loc);
			if (loc == curr) {
				// The previous record becomes current. With records 0..2 and curr at 0, loc drops
				// to -1 and is raised back to 0 while records remain.
				loc--;
				if (loc < 0 && !eventRecords.isEmpty())
					loc = 0;
				curr = loc;
				changeOccured(updateType.REMOVED);
			}
		} catch (Exception e) {
			
		}
	}

	public void setCurrRecord(int loc) {
		int size = eventRecords.size();
		if (size == 0)
			loc = -1;
		else if (loc < 0 || loc >= size)
			loc = size - 1;
		
		// Observers hear CURRENTCHANGED only when the clamped index really differs.
		if (curr != loc) {
			curr = loc;
			changeOccured(updateType.CURRENTCHANGED);
		}
	}
}

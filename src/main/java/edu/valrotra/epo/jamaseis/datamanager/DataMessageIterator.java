/*
 * Iterates over data messages, skipping every element whose first timestamp is at or before a
 * given time. For a time of 1000, elements starting at 900 and 1000 are skipped and one starting
 * at 1100 is returned. One element is looked ahead and cached, so hasNext may consume from the
 * underlying iterator, and next hands the cached element out and clears it. The protected data
 * methods let a subclass read another element type and convert it.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class DataMessageIterator implements Iterator<IDataMessage> {

	private IDataMessage currentDataMessage;

	private final Iterator dataIterator;

	private final long time;

	public DataMessageIterator(Iterator dataIterator, long time) {
		this.dataIterator = dataIterator;
		this.time = time;
	}

	protected IDataMessage dataConvert(Object dataObj) {
		return (IDataMessage) dataObj;
	}

	protected long dataGetFirstTimeStamp(Object dataObj) {
		return ((IDataMessage) dataObj).getFirstTimeStamp();
	}

	protected boolean dataHasNext() {
		return this.dataIterator.hasNext();
	}

	protected Object dataNext() {
		return this.dataIterator.next();
	}

	protected IDataMessage getNext() {
		IDataMessage dataMessage = this.currentDataMessage;
		// The loop runs only while nothing is cached, so repeated hasNext calls never skip an
		// element.
		while ((dataMessage == null) && dataHasNext()) {
			Object dataObj = dataNext();
			if (dataGetFirstTimeStamp(dataObj) <= this.time) {
				continue;
			}
			dataMessage = dataConvert(dataObj);
			this.currentDataMessage = dataMessage;
		}
		return dataMessage;
	}

	@Override
	public boolean hasNext() {
		return getNext() != null;
	}

	@Override
	public IDataMessage next() {
		IDataMessage dataMessage = getNext();
		if (dataMessage == null) {
			throw new NoSuchElementException();
		}
		// Cleared so the next hasNext or next fetches a new element.
		this.currentDataMessage = null;
		return dataMessage;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove is not supported");
	}
}

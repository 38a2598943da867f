/*
 * Presents a list of StreamInfo objects to Swing list components and can be switched to look empty
 * without dropping its contents. While forced empty, reads go to an immutable empty list and
 * changes to the backing list fire no events. Switching the flag fires one removal or addition
 * event covering the whole backing list, so views stay in step.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.server.StreamInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

public class StreamListModel extends AbstractListModel<StreamInfo> implements ListModel<StreamInfo> {
    private static final long serialVersionUID = 1L;

    private final List<StreamInfo> EMPTY_LIST = Collections.emptyList();

    private final List<StreamInfo> list;
    private boolean empty;

    /**
     * Keeps the caller's list itself, so changes the caller makes to it directly fire no events.
     */
    public StreamListModel(List<StreamInfo> list) {
        this.list = list;
    }

    /**
     * The index is read before adding, so it is the position of the new element.
     */
    public void add(StreamInfo e) {
        int index = list.size();
        list.add(e);

        if (!isForcedEmpty())
            fireIntervalAdded(this, index, index);
    }

    public void clear() {
        int lastIndex = list.size() - 1;

        if (lastIndex >= 0) {
            list.clear();

            if (!isForcedEmpty())
                fireIntervalRemoved(this, 0, lastIndex);
        }
    }

    @Override
    public StreamInfo getElementAt(int index) {
        return getList().get(index);
    }

    private List<StreamInfo> getList() {
        if (isForcedEmpty())
            return EMPTY_LIST;
        else
            return list;
    }

    @Override
    public int getSize() {
        return getList().size();
    }

    public boolean isForcedEmpty() {
        return empty;
    }

    public Iterator<StreamInfo> iterator() {
        return getList().iterator();
    }

    public void setForcedEmpty(boolean forced) {
        if (forced != isForcedEmpty()) {
            empty = forced;

            int lastIndex = list.size() - 1;
            if (lastIndex >= 0)
                if (forced)
                    fireIntervalRemoved(this, 0, lastIndex);
                else
                    fireIntervalAdded(this, 0, lastIndex);
        }
    }

    public void sort() {
        Collections.sort(list);

        if (!isForcedEmpty()) {
            int lastIndex = list.size() - 1;
            if (lastIndex >= 0)
                fireContentsChanged(this, 0, lastIndex);
        }
    }
}

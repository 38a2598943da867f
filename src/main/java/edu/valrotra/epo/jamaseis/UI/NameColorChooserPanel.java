/*
 * A color chooser panel that picks colors by name from the IstiColor list. updateChooser mirrors
 * the chooser's current color into the list selection, and picking a list entry writes that color
 * back to the selection model.
 */
package edu.valrotra.epo.jamaseis.UI;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NameColorChooserPanel extends AbstractColorChooserPanel {
	
	private static final long serialVersionUID = 1;
	private final JList<IstiColor> colorList = new JList<IstiColor>(IstiColor.getListModel());
	
	/**
	 * A color with no named entry, an index below 0, clears the list selection so no stale name
	 * stays highlighted.
	 */
	public void updateChooser() {
		Color cc = getColorFromModel();
		int index = IstiColor.getColorDisplayNameIndex(cc);
	    if (index >= 0) {
	    	colorList.setSelectedIndex(index);
	    } else {
	    	colorList.clearSelection();
	    }
	}
	
	protected void buildChooser() {
		this.setBorder(BorderFactory.createLineBorder(Color.black));
		
		colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		colorList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events while a selection is still adjusting are skipped, and the
				// null selection left by clearSelection is ignored so it never sets a color.
				if (e.getValueIsAdjusting()) {
					return;
				}
				IstiColor istiColor = colorList.getSelectedValue();
				if(istiColor == null) {
					return;
				}
				getColorSelectionModel().setSelectedColor(istiColor);
			}
		});
		this.add(colorList);
	}
	
	public String getDisplayName() {
		return "Name";
	}
	
	public Icon getSmallDisplayIcon() {
	    return null;
	}
	
	public Icon getLargeDisplayIcon() {
	    return null;
	}
	
}

package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

/**
 * Component panel to wrap components into a JPanel using the GridBagLayout.
 * <p>
 * The final component panel is returned by invoking the getPanel() method.
 */
public class ComponentsPanel extends GuiUtilFns implements TextConstants {
	public static final int DEFAULT_GAP_HEIGHT = 10;
	public static final int NUM_CHARS_JCOMBOBOX = 7;
	/**
	 * Shared by every add call and changed between cells. GridBagLayout keeps its own copy of the
	 * constraints when a component is added, so later changes never move components already
	 * placed.
	 */
	private final GridBagConstraints constraints;

	private JPanel itemsPanel;

	private final JPanel mainPanel;

	private int numColumns;

	/**
	 * Resolved once, when the panel is constructed.
	 */
	private final String restartRequiredText = "(" + TextHandler.getInstance().get("RESTART_REQUIRED") + ")";

	private final JPanel topPanel;

	/** Panels constraints. */
	public enum ConstraintValue {

		// Anchor
		ANCHOR_CENTER(GridBagConstraints.CENTER),
		ANCHOR_EAST(GridBagConstraints.EAST),
		ANCHOR_NORTH(GridBagConstraints.NORTH),
		ANCHOR_SOUTH(GridBagConstraints.SOUTH),
		ANCHOR_WEST(GridBagConstraints.WEST),

		// Fill
		FILL_BOTH(GridBagConstraints.BOTH),
		FILL_HORIZONTAL(GridBagConstraints.HORIZONTAL),
		FILL_NONE(GridBagConstraints.NONE),
		FILL_RESET(GridBagConstraints.NONE),
		FILL_VERTICAL(GridBagConstraints.VERTICAL),
		;

		private final int value;

		ConstraintValue(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Create the main panel.
	 */
	public ComponentsPanel() {
		mainPanel = new JPanel(new BorderLayout());
		constraints = new GridBagConstraints();
		// Every cell gets 4 pixels above and below and 2 on each side.
		constraints.insets = new Insets(4, 2, 4, 2);
		topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		// In the NORTH slot the stacked items panels keep their preferred height instead of
		// stretching over the main panel.
		mainPanel.add(topPanel, BorderLayout.NORTH);
		// One label column and one component column; setNumColumns never allows fewer than 2.
		numColumns = 2;
	}

	/**
	 * This is a main GRIDBAG panel add method that adds a row of components in the
	 * main panel starting with a left aligned label and continuing with components
	 * on the right. The row height is based on the highest of component.
	 */
	public void add(Component firstComp, Component secondComp, Component... components) {
		setDefaultConstraints();
		int componentIndex = 0;
		setConstraintValue(ConstraintValue.ANCHOR_EAST);
		constraints.gridwidth = 1;
		addComponent(firstComp, componentIndex++);
		if (components.length == 0) {
			// With no extra components, the second component spans the rest of the row; for
			// example, numColumns 3 gives a span of 2.
			constraints.gridwidth = numColumns - 1;
		}
		addComponent(secondComp, componentIndex++);
		// Exactly one extra component is centered with weight 1 instead of going through the
		// even/odd alignment used for two or more.
		if (components.length == 1) {
			constraints.weightx = 1.0;
			setConstraintValue(ConstraintValue.ANCHOR_CENTER);
			addToItemPanel(components[0]);
		} else {
			for (Component comp : components) {
				addComponent(comp, componentIndex++);
			}
		}
		nextRow();
	}

	/**
	 * This is a main GRIDBAG panel add method that adds a row of components in the
	 * main panel starting with a left aligned label and continuing with components
	 * on the right. The row height is based on the highest of component.
	 */
	public void add(Component firstComp, Component secondComp, ConstraintValue constraintValue) {
		setDefaultConstraints();
		int componentIndex = 0;
		setConstraintValue(ConstraintValue.ANCHOR_EAST);
		constraints.gridwidth = 1;
		addComponent(firstComp, componentIndex++);
		// Applies only to the second component. addComponent then sets a west anchor and weightx 1
		// for index 1, so only the fill and any weighty from this value remain.
		setConstraintValue(constraintValue);
		addComponent(secondComp, componentIndex++);
		nextRow();
	}

	/**
	 * This is a main GRIDBAG panel add method that adds a single component,
	 * occupying the entire row. The row height set to the component's height. This
	 * method is intended to be used for JSeparators or other components that are
	 * not intended to be used with external labels or for JToggleButtons.
	 * 
	 * @param component component to be added, occupying the entire row.
	 * @param constraintValues Optional constraint values for the intended component.
	 */
	public void add(Component component, ConstraintValue... constraintValues) {
		setDefaultConstraints();
		constraints.weightx = 1.0;
		// Toggle buttons are left-aligned by default. Explicit constraint values are applied
		// afterwards and override this.
		if (component instanceof JToggleButton) {
			setConstraintValue(ConstraintValue.ANCHOR_WEST);
		}
		for (ConstraintValue constraintValue : constraintValues) {
			setConstraintValue(constraintValue);
		}
		addToItemPanel(component);
		nextRow();
	}

	/**
	 * This method adds a component into the items subpanel, aligning it according
	 * to its index (even indexes to the east, odd indexes to the west).
	 * 
	 * @param component component to be added
	 * @param componentIndex index value
	 */
	private void addComponent(Component component, int componentIndex) {
		// Fillers get ten times the weight of an ordinary component, so they take most of the
		// extra horizontal width. Their anchor is left unchanged.
		if (component instanceof Box.Filler) {
			constraints.weightx = 10.0;
		} else if (componentIndex % 2 == 0) {
			constraints.weightx = 0.0;
			setConstraintValue(ConstraintValue.ANCHOR_EAST);
		} else {
			constraints.weightx = 1.0;
			setConstraintValue(ConstraintValue.ANCHOR_WEST);
		}
		addToItemPanel(component);
	}

	/**
	 * Method used by add methods to add labels and components.
	 * 
	 * @param labelTag Tag/Component for all labels associated with the component.
	 * @param component Component to be added
	 */
	private void addComponent(Object labelTag, Component component) {
		Component label = null;
		// A toggle button carries its own text, so it takes the two columns of a label and
		// component and gets no separate label. A null labelTag reaching the else branch throws
		// NullPointerException.
		if (component instanceof JToggleButton && labelTag instanceof String) {
			((JToggleButton) component).setText(TextHandler.getInstance().get((String) labelTag, true));
			constraints.gridwidth = 2;
			constraints.weightx = 1.0;
			setConstraintValue(ConstraintValue.ANCHOR_WEST);
			addToItemPanel(component);
			// addToItemPanel already advanced gridx by one. This second step makes the total move
			// match the gridwidth of 2.
			nextColumn();
		} else {
			constraints.gridwidth = 1;
			if (labelTag instanceof Component) {
				label = (Component) labelTag;
			} else {
				label = createKeyLabel(labelTag.toString());
			}
			// The index restarts at 0 for each pair, so in a multi-pair row every label is
			// east-aligned and every component west-aligned.
			int componentIndex = 0;
			addComponent(label, componentIndex++);
			addComponent(component, componentIndex++);
		}
		if (label != null) {
			setLabelFor(label, component);
		}
	}

	/**
	 * Add a vertical gap using default vertical strut.
	 */
	public void addGap() {
		addGap(DEFAULT_GAP_HEIGHT);
	}

	/**
	 * Add vertical gap using specified height.
	 * 
	 * @param height gap height
	 */
	public void addGap(int height) {
		add(Box.createVerticalStrut(height));
	}

	/**
	 * Add a vertical strut that fills the remaining space.
	 */
	public void addGlue() {
		// FILL_BOTH sets weighty to 1, so this row takes the extra vertical space. The strut only
		// fixes its minimum height.
		add(Box.createVerticalStrut(DEFAULT_GAP_HEIGHT), ConstraintValue.FILL_BOTH, ConstraintValue.ANCHOR_CENTER);
	}

	/**
	 * Add a new Items Panel internally and return a reference to it.
	 * 
	 * @return a reference to the JPanel created and added to the top panel.
	 */
	public JPanel addItemsPanel() {
		return addItemsPanel(new JPanel(new GridBagLayout()));
	}

	/**
	 * Add and return the actual panel to be used.
	 * 
	 * @param panel JPanel instance
	 * @return a reference to the JPanel added to the top panel.
	 */
	public JPanel addItemsPanel(JPanel panel) {
		// Each new items panel starts its own grid at row 0, column 0. Later adds go to this
		// panel, and earlier panels keep their rows.
		top();
		itemsPanel = panel;
		// Components are added with GridBagConstraints, so a panel passed in is expected to use
		// GridBagLayout.
		topPanel.add(itemsPanel);
		return itemsPanel;
	}

	/**
	 * Add a new Items Panel internally and return a reference to it.
	 * 
	 * @param borderTitle Add a text border using the specified TextHandler border
	 *            title key/tag.
	 * @return a reference to the added JPanel.
	 */
	public JPanel addItemsPanel(String borderTitle) {
		JPanel panel = addItemsPanel(new JPanel(new GridBagLayout()));
		panel.setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get(borderTitle)));
		return panel;
	}

	/**
	 * This is a main GRIDBAG panel add method that adds a row of components in the
	 * main panel starting with a left aligned label and continuing with components
	 * on the right. The row height is based on the highest of component.
	 */
	public void addLabeledComponents(Object keyTag, Component component, ConstraintValue... constraintValues) {
		setDefaultConstraints();
		int componentIndex = 0;
		setConstraintValue(ConstraintValue.ANCHOR_EAST);
		constraints.gridwidth = 1;
		Component label;
		if (component instanceof JToggleButton && keyTag instanceof String) {
			((JToggleButton) component).setText(TextHandler.getInstance().get((String) keyTag, true));
			label = null;
		} else if (keyTag instanceof Component) {
			label = (Component) keyTag;
		} else {
			label = createKeyLabel(keyTag.toString());
		}
		if (label != null) {
			addComponent(label, componentIndex++);
			setLabelFor(label, component);
		} else {
			// With no label, gridx stays 0, so the toggle button starts in the first column. The
			// index still moves to 1, so addComponent gives it a west anchor and weight 1.
			componentIndex++;
		}
		// The component spans every column after the label. With the default 2 columns that is one
		// column; with 4 it is three.
		constraints.gridwidth = numColumns - 1;
		// These are applied before addComponent, which then resets the anchor and weightx for the
		// odd index. Only the fill and any weighty they set take effect.
		for (ConstraintValue constraintValue : constraintValues) {
			setConstraintValue(constraintValue);
		}
		addComponent(component, componentIndex++);
		nextRow();
	}

	/**
	 * This is a main GRIDBAG panel add method that adds two labeled components in
	 * a single row of the main panel. The row height is based on the highest of
	 * component.
	 */
	public void addLabeledComponents(Object firstLabelTag, Component firstComp, Object secondLabelTag,
			Component secondComp) {
		setDefaultConstraints();
		addComponent(firstLabelTag, firstComp);
		addComponent(secondLabelTag, secondComp);
		nextRow();
	}

	/**
	 * This is a main GRIDBAG panel add method that adds three labeled components in
	 * a single row of the main panel. The row height is based on the highest of
	 * component.
	 */
	public void addLabeledComponents(Object firstLabelTag, Component firstComp, Object secondLabelTag,
			Component secondComp, Object thirdLabelTag, Component thirdComp) {
		setDefaultConstraints();
		addComponent(firstLabelTag, firstComp);
		addComponent(secondLabelTag, secondComp);
		addComponent(thirdLabelTag, thirdComp);
		nextRow();
	}

	/**
	 * This method adds a panel containing the components provided as arguments.
	 * 
	 * @param comps
	 *            components
	 */
	public void addPanel(Component... comps) {
		JPanel subPanel = new JPanel();
		for (Component comp : comps) {
			subPanel.add(comp);
		}
		add(subPanel);
	}

	public void addPanel(Iterable<Component> comps) {
		JPanel subPanel = new JPanel();
		for (Component comp : comps) {
			subPanel.add(comp);
		}
		add(subPanel);
	}

	/**
	 * Add a row of components to be placed into the panel.
	 * 
	 * @param objects objects to be added to the row.
	 */
	public void addRow(Object... objects) {
		setDefaultConstraints();
		constraints.gridwidth = 1;
		// A constraint value changes every later cell in this row and stays until the next
		// setDefaultConstraints. Every other object fills one column; anything not a Component
		// becomes a label from its toString, so null throws NullPointerException.
		for (Object object : objects) {
			if (object instanceof ConstraintValue) {
				setConstraintValue((ConstraintValue) object);
			} else if (object instanceof Component) {
				addToItemPanel((Component) object);
			} else {
				addToItemPanel(createKeyLabel(object.toString()));
			}
		}
		nextRow();
	}

	/**
	 * Add the component to the internal items panel
	 * 
	 * @param component component to be added.
	 */
	private void addToItemPanel(Component component) {
		getItemsPanel().add(component, constraints);
		nextColumn();
	}

	/**
	 * Return a new glue component instance.
	 * 
	 * @return a new Glue Component
	 */
	public Component createGlue() {
		return Box.createGlue();
	}

	/**
	 * Create the standard restart required label.
	 * 
	 * @return restart required label.
	 */
	public JLabel createRestartLabel() {
		return createLabel(restartRequiredText);
	}

	public JPanel getItemsPanel() {
		if (itemsPanel == null) {
			addItemsPanel();
		}
		return itemsPanel;
	}

	/**
	 * Create a new or use an existing label. A new label is created using the
	 * labelTag as a textHandler key. If a labelTag is a Component, it will be used
	 * directly.
	 * 
	 * If a component is provided, its label property is set.
	 *
	 * @param labelTag Label tag/Component
	 * @param component Optional component to be associated with the returned label.
	 * @return the label
	 */
	public Component getLabelForComponent(Object labelTag, Component component) {
		Component label;
		if (labelTag instanceof Component) {
			label = (Component) labelTag;
		} else {
			label = createKeyLabel(labelTag.toString());
		}
		if (component != null) {
			setLabelFor(label, component);
		}
		return label;
	}

	public int getNumColumns() {
		return numColumns;
	}

	/**
	 * return the main panel associated to this class.
	 * 
	 * @return the main panel
	 */
	public JPanel getPanel() {
		return mainPanel;
	}

	/**
	 * Return the standard restart required text string used by the application.
	 * 
	 * @return the standard restart required text string.
	 */
	public String getRestartRequiredText() {
		return restartRequiredText;
	}

	/**
	 * Check if an integer is valid between lower and upper values, inclusively.
	 * 
	 * @param value value to check
	 * @param lower lower bounds (inclusive).
	 * @param upper upper bounds (inclusive).
	 * @return a true if valid; otherwise false.
	 */
	public boolean isValid(int value, int lower, int upper) {
		return value >= lower && value <= upper;
	}

	/**
	 * Check if an object is valid between lower and upper values, inclusively.
	 * 
	 * @param value value to check
	 * @param lower lower bounds (inclusive).
	 * @param upper upper bounds (inclusive).
	 * @return a true if valid; otherwise false.
	 */
	public boolean isValid(Object value, int lower, int upper) {
		try {
			// Any parse failure gives false, including null or surrounding spaces. For example,
			// "12" with 0..20 is true and "1.5" is false.
			return isValid(Integer.parseInt(value.toString()), lower, upper);
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Move to the next column
	 */
	public void nextColumn() {
		constraints.gridx++;
	}

	/**
	 * Move to the next row.
	 */
	public void nextRow() {
		constraints.gridy++;
	}

	/**
	 * Set the border to be used by the main component panel.
	 * 
	 * @param border border to be used by components panel.
	 */
	public void setBorder(Border border) {
		topPanel.setBorder(border);
	}

	/**
	 * Set constraint values anchor and fill constraints.
	 * 
	 * @param constraintValue constraint value
	 */
	private void setConstraintValue(ConstraintValue constraintValue) {
		// A null value leaves the constraints unchanged.
		if (constraintValue == null) {
			return;
		}
		switch (constraintValue) {
		case FILL_RESET:
			// FILL_RESET differs from FILL_NONE by also clearing both weights.
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.fill = constraintValue.getValue();
			break;
		case FILL_NONE:
			constraints.fill = constraintValue.getValue();
			break;
		case FILL_BOTH:
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.fill = constraintValue.getValue();
			break;
		case FILL_HORIZONTAL:
			constraints.weightx = 1.0;
			constraints.fill = constraintValue.getValue();
			break;
		case FILL_VERTICAL:
			constraints.weighty = 1.0;
			constraints.fill = constraintValue.getValue();
			break;

		case ANCHOR_CENTER: // $FALL-THROUGH$
		case ANCHOR_EAST: // $FALL-THROUGH$
		case ANCHOR_NORTH: // $FALL-THROUGH$
		case ANCHOR_SOUTH: // $FALL-THROUGH$
		case ANCHOR_WEST:
			constraints.anchor = constraintValue.getValue();
			break;
		default:
			break;
		}
	}

	/**
	 * Set the default label anchor position, column, and span.
	 */
	private void setDefaultConstraints() {
		// Resets anchor, fill and weights, and returns to column 0 with a full-row span. gridy is
		// kept, so the next row follows the last one.
		setConstraintValue(ConstraintValue.ANCHOR_CENTER);
		setConstraintValue(ConstraintValue.FILL_RESET);
		constraints.gridx = 0;
		constraints.gridwidth = numColumns;
	}

	private void setLabelFor(Component label, Component component) {
		if (label instanceof JComponent && component instanceof JComponent) {
			JComponent labelJC = (JComponent) label;
			JComponent componentJC = (JComponent) component;
			// The component's tooltip is copied only when the label has none, so an existing label
			// tooltip is kept.
			if (UtilFns.isEmpty(labelJC.getToolTipText())) {
				String text = componentJC.getToolTipText();
				if (!UtilFns.isEmpty(text)) {
					labelJC.setToolTipText(text);
				}
			}
		}
		if (label instanceof JLabel) {
			((JLabel) label).setLabelFor(component);
		}
	}

	public ComponentsPanel setNumColumns(int numColumns) {
		// Affects only rows added afterwards; returns this so calls can be chained.
		if (numColumns < 2) {
			throw new IllegalArgumentException("invalid number of columns: " + numColumns);
		}
		this.numColumns = numColumns;
		return this;
	}

	/**
	 * Move to the top of the main panel (0, 0).
	 */
	public void top() {
		GridBagConstraints constraints = this.constraints;
		// The local variable refers to the same object, so both fields are reset on the shared
		// constraints.
		this.constraints.gridy = 0;
		constraints.gridx = 0;
	}
}

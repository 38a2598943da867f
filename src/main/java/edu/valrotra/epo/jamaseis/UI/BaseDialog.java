/*
 * Builds a modal-style form dialog with a components panel in the centre and OK and Cancel buttons
 * pushed to the right of a bottom row. Subclasses add labelled fields through addLabeledComponents
 * or addTextField. Validated fields made by the createTextField overloads share the
 * validatedTextComponents list that isDataValid checks. Pressing OK with valid data runs the
 * listener given to setOKListener, or hides the dialog if none was set. Cancel always hides it.
 * The whole layout can optionally be nested inside a caller-supplied panel.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.UI.textvalidator.TextValidatorFactory;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedTextComponent;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class BaseDialog extends JamaseisDialog implements ActionListener {
	private static final int BORDERSIZE = 5;
	private static final long serialVersionUID = 1L;
	private final JPanel mainPanel;
	private final JPanel bottomPanel;
	private final JButton okButton;
	private final JButton cancelButton;
	
	private final JPanel overallPanel;
	private final ComponentsPanel componentsPanel;
	private ActionListener okButtonListener;
	/**
	 * Shared with TextValidatorFactory; it must exist before any validated field is created, so
	 * the constructor fills it first.
	 */
	private final List<ValidatedTextComponent> validatedTextComponents;

	public BaseDialog() {
		// Both arguments are null, so there is no parent and mainPanel becomes the content
		// directly.
		this((JPanel) null, (JPanel) null, null);
	}
	
	public BaseDialog(Component parent) {
		this(parent, (JPanel) null, null);
	}
	
	/**
	 * The constraints are only used when overallPanel is non-null, as the argument to
	 * overallPanel.add for mainPanel.
	 */
	public BaseDialog(Component parent, JPanel overallPanel, Object constraints) {
		super(parent);
		
		this.overallPanel = overallPanel;
		
		this.validatedTextComponents = new ArrayList<ValidatedTextComponent>();
		mainPanel = new JPanel( new BorderLayout() );
		
		bottomPanel = new JPanel();
		bottomPanel.setLayout( new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS) );
		
		componentsPanel = new ComponentsPanel();
		
		cancelButton = new JButton( TextHandler.getInstance().get("CANCEL") );
		cancelButton.addActionListener(this);
			
		okButton = new JButton( TextHandler.getInstance().get("OK") );
		okButton.addActionListener(this);
		

		// The glue takes up the free width, so OK and Cancel sit at the right end of the row.
		bottomPanel.add( Box.createHorizontalGlue() );
		bottomPanel.add( okButton );
		bottomPanel.add( cancelButton );
		
		mainPanel.add(componentsPanel.getPanel(), BorderLayout.CENTER);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		
		ContainerwideListener.create(this, cancelButton, okButton);
								
		JPanel contentPanel;
		
		// With an overall panel, mainPanel is nested inside it and the overall panel becomes the
		// content. Otherwise mainPanel itself is added.
		if (overallPanel != null) {
			contentPanel = overallPanel;
			overallPanel.add(mainPanel, constraints);
		} else {
			contentPanel = mainPanel;
			overallPanel = null;
		}
		
		add( contentPanel );
		// The 5-pixel empty border goes on whichever panel became the content.
		contentPanel.setBorder( BorderFactory.createEmptyBorder(BORDERSIZE, BORDERSIZE, BORDERSIZE, BORDERSIZE) );
		
		// Only the window close disposes the dialog. OK and Cancel just hide it with
		// setVisible(false).
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Invalid data leaves the dialog open with no action. When a listener is set, the dialog
		// is not hidden here, so that listener decides whether to close it.
		if (okButton.equals(e.getSource())) {
			if (isDataValid()) {
				if (okButtonListener != null) {
					okButtonListener.actionPerformed(e);
				} else {
					setVisible(false);
				}	
			}
		} else {
			setVisible(false);			
		}
	}
		
	protected JPanel addItemsPanel() {
		return componentsPanel.addItemsPanel();
	}
	
	protected void addLabeledComponents(Object firstLabel, Component firstComp, Object secondLabel, Component secondComp) {
		componentsPanel.addLabeledComponents(firstLabel, firstComp, secondLabel, secondComp);
	}
	
	/**
	 * A JButton gets the display text as its own caption and is added without a label, so the
	 * method returns null. Any other component gets a label with the suffix from UtilFns and
	 * receives the constraint values.
	 */
	protected final JLabel addLabeledComponents(String strDisplay, Component component, boolean useKeyLookup, ComponentsPanel.ConstraintValue... constraintValues) {
		JLabel labelComponent = null;
		String displayText = useKeyLookup ? TextHandler.getInstance().get(strDisplay, true) : strDisplay;

		if (component instanceof JButton) {
			((JButton) component).setText(displayText);
			componentsPanel.add(component);
		} else {
			labelComponent = ComponentsPanel.createLabel( UtilFns.addLabelSuffix(displayText) );				
			componentsPanel.addLabeledComponents(labelComponent, component, constraintValues);
		}
		
		// A name already set on the component is kept. Only unnamed components take the display
		// text as their name.
		if ( component.getName() == null) {
			//name the component after its display text
			component.setName(displayText); 
		}		
		
		return labelComponent;
	}
		
	protected final JTextField addTextField(String strLabel, int numCharacters, boolean useKeyLookup) {
		JTextField tf = createTextField(numCharacters);		
		
		// No constraint values are passed, so the components panel lays the field out with its
		// defaults.
		addLabeledComponents( strLabel, tf, useKeyLookup);			
		
		return tf;
	}
	
	/**
	 * Overriding this changes the kind of field that addTextField creates.
	 */
	protected JTextField createTextField(int numCharacters) {
		return ComponentsPanel.createTextField(numCharacters);
	}
	
	/**
	 * The factory is handed the shared list that isDataValid later checks. The returned field is
	 * not placed in the layout, so the caller must still add it.
	 */
	protected ValidatedJTextField createTextField(int min, int max, String labelKey) {
		ValidatedJTextField tf = TextValidatorFactory.createTextField(validatedTextComponents, min, max, labelKey);		
		return tf;
	}	
	
	protected ValidatedJTextField createTextField(TextValidatorType textValidatorType, String labelKey) {
		ValidatedJTextField tf = TextValidatorFactory.createTextField(validatedTextComponents, textValidatorType, labelKey);		
		return tf;
	}	
	
	protected JPanel getBottomPanel() {
		return bottomPanel;
	}
	
	protected JButton getCancelButton() {
		return cancelButton;
	}
	
	protected ComponentsPanel getComponentsPanel() {
		return componentsPanel;
	}
	
	protected JPanel getMainPanel() {
		return mainPanel;
	}

	protected JButton getOkButton() {
		return okButton;
	}
	
	protected JPanel getOverallPanel() {
		return overallPanel;
	}	
	
	protected List<ValidatedTextComponent> getValidatedTextComponents() {
		return validatedTextComponents;
	}
	
	public boolean isDataValid() {
		return TextValidatorFactory.isDataValid(validatedTextComponents, this);
	}
	
	protected void setOKEnabled(boolean b) {
		// setEnabled is only called when the state actually changes.
		if (b != okButton.isEnabled()) {
			okButton.setEnabled(b);
		}
	}
	
	public void setOKListener(final ActionListener actionListener) {
		this.okButtonListener = actionListener;
	}
	
	public void setSaveButtonText() {
		SaveFilePanel.setSaveButtonText(this);
	}
	
	protected void setTextIfEmpty(JTextComponent comp, String t) {
		// Text the field already holds is never overwritten, so this only seeds blank fields.
		if (comp.getText().isEmpty()) {
			comp.setText(t);
		}		
	}
	

	protected void setVisible(JLabel label, boolean b) {
		label.setVisible(b);
		
		// If the label has no component set with setLabelFor, only the label itself changes
		// visibility.
		Component comp = label.getLabelFor();
		
		if (comp != null) {
			comp.setVisible(b);
		}
	}	
}

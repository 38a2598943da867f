/*
 * Wraps a JSpinner that holds a Double and uses a validated filter text field as its editor, and
 * keeps the field's text and the spinner model in step. A "value" property change on the field
 * parses its text into the model. Any spinner change, from the arrows or from setValue, writes the
 * formatted model value back into the field. setNumber sets both sides, optionally storing the
 * reciprocal.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.filter;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.textvalidator.TextValidatorFactory;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FilterTextValue
{
	private static final Double DEFAULT_VALUE = Double.valueOf(0.0);
	private final ValidatedJTextField editor;
	private final SpinnerNumberModel model;
	private final JSpinner spinner;

	/**
	 * True only for changes of the "value" property, the one the editor listener below reacts to.
	 */
	public static final boolean isValueChange(PropertyChangeEvent evt) {
		return "value".equals(evt.getPropertyName());
	}

	/** Creates a spinner whose editor is a validated filter text field. */
	public FilterTextValue(int numChars, String key) {
		// Starts at 0.0 with minimum 0.0, no maximum and step 1.0, so the down arrow stops at
		// zero. createEditor is overridden so the spinner uses the validated field instead of its
		// default editor.
		spinner = new JSpinner(new SpinnerNumberModel(DEFAULT_VALUE,
				Double.valueOf(0.0), null, Double.valueOf(1.0))) {
			private static final long serialVersionUID = 1L;
			protected final JComponent createEditor(SpinnerModel model) {
				return TextValidatorFactory.createTextField(
						TextValidatorType.FILTER, key);
			}
		};
		// The cast holds because createEditor above returns the validated field.
		editor = (ValidatedJTextField) spinner.getEditor();

		GuiUtilFns.setSize(spinner, GuiUtilFns.setTextWidth(spinner, numChars));
		model = (SpinnerNumberModel) spinner.getModel();

		editor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Pushes committed field text into the model, so getNumber reflects what the user
				// typed.
				if ("value".equals(evt.getPropertyName())) {
					String s = editor.getText();
					setSpinnerValue(s);
				}
			}
		});

		spinner.addChangeListener(new ChangeListener() {
			// Reformats the model value into the field after arrow clicks or setValue.
			public void stateChanged(ChangeEvent e) {
				String s = getSpinnerText();
				editor.setText(s);
			}
		});

	}

	public void addMouseListener(MouseListener l) {
		editor.addMouseListener(l);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		editor.addPropertyChangeListener(l);
	}

	public JComponent getComponent() {
		return spinner;
	}

	public Number getNumber() {
		return model.getNumber();
	}

	private String getSpinnerText() {
		Number number = model.getNumber();
		return JamaseisDecimalFormatter.formatFilterValue(number.doubleValue());
	}

	public boolean isEmpty() {
		return editor.getText().trim().isEmpty();
	}

	public boolean isSource(Object source) {
		return source == editor;
	}

	public void requestFocusInWindow() {
		editor.requestFocusInWindow();
	}

	public void setEnabled(boolean b) {
		editor.setEnabled(b);
		spinner.setEnabled(b);
	}

	public void setNumber(Number number) {
		setNumber(number, false);
	}

	/**
	 * With inverseFlag set, 4 is stored as 0.25. Zero is kept as is to avoid dividing by it. A
	 * null number resets the model to 0.0 and clears the field.
	 */
	public void setNumber(Number number, boolean inverseFlag) {
		if (number == null) {
			setSpinnerValue(DEFAULT_VALUE);
			editor.clear();
		} else {
			if (inverseFlag && number.doubleValue() != 0)
				number = 1/number.doubleValue();
			setSpinnerValue(number);
			String s = getSpinnerText();
			editor.setValue(s);
		}
	}

	private void setSpinnerValue(Object value) {
		// Normalises the value to a Double, which the model was built with: an Integer 3 becomes
		// 3.0, and any non-number is parsed from its toString text.
		if (!(value instanceof Double)) {
			if (value instanceof Number)
				value = Double.valueOf(((Number)value).doubleValue());
			else
				value = UtilFns.parseDouble(value.toString()); 
		}
		// The previous value is kept so a value setValue rejects is reverted. If restoring it
		// fails too, that exception is ignored and the model is left unchanged.
		Object lastValue = spinner.getValue();
		try{
			spinner.setValue(value);
		} catch (IllegalArgumentException iae) {
			// restore the previous value when the new one is rejected
			try {
				spinner.setValue(lastValue);				
			} catch (IllegalArgumentException e) {
			}
		}
	}
}

package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.textvalidator.TextNumberValidator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Preview swatch plus an alpha slider and text field kept in step. Red, green and blue come from
 * the chooser, while alpha comes from this panel.
 */
class ChooserPreviewPanel extends JPanel implements ActionListener,ChangeListener,Serializable{
	private static final long serialVersionUID = 1L;
	final IstiColorChooser chooser;
	final ColorDisplayPanel displayPanel;
	final JSlider alphaSlider;
	final ValidatedJTextField alphaField;
	
	Color color=null;
	int alpha;
	
	/**
	 * Construct a preview panel to be used as the preview and input
	 * for a color's alpha value.
	 * 
	 * @param c The color chooser this panel belongs to
	 * @param initialColor The initial color associated with this panel
	 */
	public ChooserPreviewPanel(IstiColorChooser c, Color initialColor){
		super();
		chooser=c;
		Box sliderBox=Box.createHorizontalBox();
		
		//add the preview panel and the alpha value components
		displayPanel=new ColorDisplayPanel();
		
		AlphaNumberListener alphaNumberChange=new AlphaNumberListener();
		
		JLabel alphaLabel=new JLabel("Alpha");
		alphaLabel.setDisplayedMnemonic(alphaLabel.getText().charAt(0));
		
		//alpha values are from 0 to 255
		alphaSlider=new JSlider(0,255);
		// Over 0 to 255, 85 gives major ticks at 0, 85, 170 and 255, and 17 gives 15 minor
		// intervals.
		alphaSlider.setMajorTickSpacing(85);
		alphaSlider.setMinorTickSpacing(17);
		alphaSlider.setPaintLabels(true);
		alphaSlider.setPaintTicks(true);
		alphaSlider.addChangeListener(alphaNumberChange);
	
		//alpha value is an integer from 0 to 255
		TextNumberValidator tv=new TextNumberValidator(0l,255l,3);
		alphaField=new ValidatedJTextField(tv);
		
		JPanel alphaFieldHolder=new JPanel();
		alphaFieldHolder.add(alphaField);
		
		// Both listeners are attached before setColor runs, so its setText also moves the slider
		// to the initial alpha.
		alphaField.getDocument().addDocumentListener(alphaNumberChange);
		
		//set the tooltips
		String alphaToolTipText="Alpha value from 0 (completely transparent) to 255 (completely opaque)";
		alphaLabel.setToolTipText(alphaToolTipText);
		alphaSlider.setToolTipText(alphaToolTipText);
		alphaField.setToolTipText(alphaToolTipText);
		
		//set the color values for this display panel
		setColor(initialColor);
		
		displayPanel.setPreferredSize(new Dimension(80,40));
		
		//add the preview panel and alpha components to the parent panel
		sliderBox.add(displayPanel);
		sliderBox.add(Box.createGlue());
		sliderBox.add(Box.createHorizontalStrut(10));
		sliderBox.add(alphaLabel);
		sliderBox.add(Box.createGlue());
		sliderBox.add(alphaSlider);
		sliderBox.add(Box.createGlue());
		sliderBox.add(alphaFieldHolder);
		sliderBox.add(Box.createGlue());
		add(sliderBox);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Takes the chooser's color but keeps this panel's alpha.
		color=chooser.getColor();
		setDisplayPanelColor(color);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Ignores change events from any source other than a ColorSelectionModel.
		if(!(e.getSource() instanceof ColorSelectionModel)) return;
		Color c=((ColorSelectionModel)(e.getSource())).getSelectedColor();
		setDisplayPanelColor(c);
	}
	private void setDisplayPanelColor(Color c){
		setDisplayPanelColor(c,false);
	}
	private void setDisplayPanelColor(int a) {
		setDisplayPanelColor(displayPanel.getColor(),a);
	}
	private void setDisplayPanelColor(Color c,int a){
		
		setDisplayPanelColor(new Color(c.getRed(),c.getGreen(),c.getBlue(),a),true);
	}
	private void setDisplayPanelColor(Color c,boolean hasalpha){
		// Without the flag, the incoming alpha is discarded and the panel's alpha is used.
		if(!hasalpha) c=new Color(c.getRed(),c.getGreen(),c.getBlue(),alpha);
		displayPanel.setColor(c);
		
		displayPanel.repaint();
		
		displayPanel.setToolTipText(c.getRed()+", "+c.getGreen()+", "+c.getBlue());
	}
	/**
	 * Set the color for the preview panel and the alpha value
	 * 
	 * @param c The input color
	 */
	public void setColor(Color c){
		
		// alpha is set before the field text so the listeners see a matching value.
		alpha=c.getAlpha();
		
		setDisplayPanelColor(c,true);
		
		String alphaText=Integer.valueOf(alpha).toString();
		alphaField.setText(alphaText);
	}
	/**
	 * Get the color last taken from the chooser, with this panel's alpha value
	 * 
	 * @return The color associated with this panel.
	 */
	public Color getColor(){
		// color stays null until actionPerformed runs; setColor does not set it, so null is
		// returned until then.
		if(color!=null)
			color=new Color(color.getRed(),color.getGreen(),color.getBlue(),alpha);
		return color;
	}

	class AlphaNumberListener implements ChangeListener,DocumentListener,Serializable{
		private static final long serialVersionUID = 1L;

		@Override
		public void stateChanged(ChangeEvent ce) {
			// The slider and field sync through each other. When they differ, only the other
			// widget is updated; its own event then finds them equal and applies alpha once, so
			// there is no loop.
			int newAlpha=alphaSlider.getValue();
			if(alphaField.getIntegerValue()!=newAlpha){
				String alphaText=Integer.valueOf(newAlpha).toString();
				alphaField.setText(alphaText);
			}
			else{
				alpha=newAlpha;
				setDisplayPanelColor(alpha);
			}
		}

		@Override
		public void insertUpdate(DocumentEvent de) {
			updatePanel(de);
		}

		@Override
		public void removeUpdate(DocumentEvent de) {
			updatePanel(de);
		}

		@Override
		public void changedUpdate(DocumentEvent de) {}
		
		private void updatePanel(DocumentEvent de){
			int newAlpha=alphaField.getIntegerValue();
			if(alphaSlider.getValue()!=newAlpha){
				alphaSlider.setValue(newAlpha);
			}
			else{
				alpha=newAlpha;
				setDisplayPanelColor(alpha);
			}
		}
	}
}

package edu.valrotra.epo.jamaseis.UI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class ColorDisplayPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays white when a null color is given to the constructor.
	 */
	Color dc=Color.white;
	/**
	 * Construct a color display panel without a color (white is set as the default color)
	 */
	public ColorDisplayPanel(){
		this(null);
	}
	/**
	 * Construct a color display panel painted with the color supplied
	 * as a parameter.
	 * @param c The color to paint the panel when it is repainted
	 */
	public ColorDisplayPanel(Color c){
		super();
		setBackground(Color.white);
		if(c != null) {
			dc=c;
		}
	}
	/**
	 * Set the color for this panel.
	 * @param c The color for this panel
	 */
	public void setColor(Color c) {
		// Neither repaints nor rejects null; callers repaint afterwards, as ChooserPreviewPanel
		// does.
		dc=c;
	}
	/**
	 * Get this panel's color
	 * @return This color that is set on this panel
	 */
	public Color getColor(){
		return dc;
	}
	@Override
	public void paint(Graphics g){
		super.paint(g);
		// Fills the clip after normal painting, so a translucent color is seen blended over the
		// white background.
		g.setColor(dc);
		((Graphics2D)g).fill(g.getClip());
	}
}

/*
 * A color selection model that exposes a JButton showing the current color as an icon plus its
 * palette name. Clicking the button opens IstiColorChooser modally and stores a non-null result.
 * Each setSelectedColor updates the icon and the button text, then notifies this class's own
 * ActionListeners. The button width is fixed from the longest palette name or hex sample, so it
 * does not resize as names change.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.DefaultColorSelectionModel;

public class IstiColorSelector extends DefaultColorSelectionModel implements
	TextConstants
{
	private static final long	serialVersionUID	= 1L;

	private static final String	SIZING_STRING;

	/**
	 * Picks the longest of a hex sample and every palette name; on a tie the earlier string is
	 * kept.
	 */
	static
	{
		String sizingString =
			"0x" + UtilFns.toHexString( 0 );
		int maxStrLength = sizingString.length();
		for( IstiColor istiColor : IstiColor.getList() )
		{
			int strLength = istiColor.toString().length();
			if( strLength > maxStrLength )
			{
				maxStrLength = strLength;
				sizingString = istiColor.toString();
			}
		}
		SIZING_STRING = sizingString;
	}

	private final IstiColorIcon			icon;
	private final JButton					button;
	/**
	 * Kept apart from the change listeners that the superclass manages.
	 */
	private Vector<ActionListener>	listenerList		= new Vector<ActionListener>();

	public IstiColorSelector( final String title )
	{
		this.icon = new IstiColorIcon();
		this.button = new JButton( title, icon );
		this.button.setHorizontalAlignment( SwingConstants.LEFT );
		this.button.setMargin( new Insets( 0, 0, 0, 0 ) );
		FontMetrics metrics =
			button.getFontMetrics( button.getFont() );
		// Width is the text width plus 15, the icon gap and the icon width; for example 80 + 15 +
		// 4 + 16 = 115. Height is the font height plus 4.
		button.setPreferredSize( new Dimension( metrics
			.stringWidth( SIZING_STRING )
			+ 15
			+ button.getIconTextGap() + icon.getIconWidth(), metrics
			.getHeight() + 4 ) );
		button.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				Color c = IstiColorChooser.showDialog( button,
					title, getSelectedColor() );
				// A null result leaves the selection unchanged.
				if( c != null ) setSelectedColor( c );
			}
		} );
	}

	public void addActionListener( ActionListener l )
	{
		listenerList.add( l );
	}

	/**
	 * Works on a snapshot in reverse order, so the listener added last runs first, and a listener
	 * may add or remove listeners during dispatch.
	 */
	protected void fireActionPerformed( ActionEvent event )
	{
		Object[] listeners = listenerList.toArray();
		for( int i = listeners.length - 1; i >= 0; i-- )
		{
			( ( ActionListener )listeners[ i ] ).actionPerformed( event );
		}
	}

	public Component getSelectionComponent()
	{
		return button;
	}

	public void removeActionListener( ActionListener l )
	{
		listenerList.remove( l );
	}

	@Override
	public void setSelectedColor( Color color )
	{
		// The action event fires on every call, even when the color is unchanged. Until the first
		// call, the button shows the title instead of a color name.
		super.setSelectedColor( color );
		icon.setColor( color );
		button.setText( IstiColor.getColorDisplayName( color ) );
		fireActionPerformed( new ActionEvent( this,
			ActionEvent.ACTION_PERFORMED, "color selected" ) );
	}
}

/*
 * Extends JColorChooser with a NameColorChooserPanel ahead of the standard panels and a
 * ChooserPreviewPanel in place of the preview. The preview panel listens to the selection model
 * and is also updated directly in setColor. showDialog runs the chooser in a modal dialog and
 * reads the result back from the preview panel, not from the selection model.
 */
package edu.valrotra.epo.jamaseis.UI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class IstiColorChooser extends JColorChooser
{
	private static final long		serialVersionUID	= 1L;
	private final ChooserPreviewPanel	previewPanel;

	/**
	 * Creates a color chooser with a name panel in front of the standard panels.
	 *
	 * @param initialColor the initial color.
	 */
	public IstiColorChooser( Color initialColor )
	{
		super( initialColor );
		previewPanel = new ChooserPreviewPanel( this, initialColor );
		AbstractColorChooserPanel[] oldPanels = getChooserPanels();
		AbstractColorChooserPanel[] newPanels;
		// One extra slot, so the name panel goes at index 0 and the existing panels shift up by
		// one.
		newPanels = new AbstractColorChooserPanel[ oldPanels.length + 1 ];
		newPanels[ 0 ] = new NameColorChooserPanel();
		System.arraycopy( oldPanels, 0, newPanels, 1, oldPanels.length );
		setChooserPanels( newPanels );
		// Fixes the minimum size to the preferred size so layout cannot shrink the preview.
		Dimension size = previewPanel.getPreferredSize();
		previewPanel.setSize( size );
		previewPanel.setMinimumSize( size );
		previewPanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 1, 0 ) );
		setPreviewPanel( previewPanel );
		// Keeps the preview in step with changes made in any of the panels.
		getSelectionModel().addChangeListener( previewPanel );
	}

	@Override
	public void setColor( Color color )
	{
		super.setColor( color );
		previewPanel.setColor( color );
	}

	public static Color showDialog( Component component, String title,
		Color initialColor )
	{
		IstiColorChooser pane = new IstiColorChooser( initialColor );
		// The preview panel is passed as the OK listener; the cancel listener is null.
		JDialog dialog = createDialog( component, title, true, pane,
			pane.previewPanel, null );
		pane.setColor( initialColor );
		// The dialog is modal, so this blocks until it closes.
		dialog.setVisible( true );
		Window window;
		if( ( window = getWindowForComponent( component ) ) != null )
		{
			window.requestFocus();
		}
		return pane.previewPanel.getColor();
	}

	/**
	 * Walks up the parent chain to the first Frame or Dialog. A null component, or a chain that
	 * ends with no such ancestor, yields JOptionPane's root frame.
	 */
	private static Window getWindowForComponent( Component parentComponent )
	{
		if( parentComponent == null )
		{
			return JOptionPane.getRootFrame();
		}
		if( parentComponent instanceof Frame
			|| parentComponent instanceof Dialog )
		{
			return ( Window )parentComponent;
		}
		return getWindowForComponent( parentComponent.getParent() );
	}
}

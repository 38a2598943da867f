/*
 * Shows a dialog in which the user enters the base URLs for FDSN station and dataselect web
 * services. When globe display is on, it also offers a map view button beside the renamed OK
 * button. Both documents report edits to documentUpdate, which enables the buttons only while both
 * fields hold text; show runs the same check before display. actionPerformed records which button
 * was pressed in option and hides the dialog. The caller then reads getOption and the two URL
 * getters, which add a trailing slash and write it back into the field.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

//==============================================================================
//
//
//==============================================================================
public class WebServicesSourceDialog
		extends BaseDialog
		implements DocumentListener
{
	/**
	 * Default value of option. It is also the result when an action comes from any source other
	 * than the two known buttons.
	 */
	public static final int CLOSED_OPTION = -1;
	private static final String FDSN_DATASELECT_WEB_SERVICES_TEXT = "FDSN Dataselect Web Services";
	private static final String FDSN_STATION_WEB_SERVICES_TEXT = "FDSN Station Web Services";

	/**
	 * Values getOption reports after the manual (OK) button or the map view button is pressed.
	 */
	public static final int MANUAL_OPTION = 1;
	public static final int MAP_OPTION = 2;

	/**
	 * Column width passed for both URL fields.
	 */
	private static final int numCharacters = 80;
	private static final long serialVersionUID = 1L;

	private final JButton manualButton;
	private final JButton mapViewButton;

	/**
	 * Starts as CLOSED_OPTION, so a dialog hidden without a button press reports closed. show does
	 * not reset it, so a later showing keeps the previous choice until actionPerformed runs again.
	 */
	private int option = CLOSED_OPTION;
	private final JTextField wsDataselectBaseUrlTextField;
	private final JTextField wsStationBaseUrlTextField;

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	public WebServicesSourceDialog(Component parent)
	{
		super(parent);
		setTitle(TextHandler.getInstance().get("WEB_SERVICES_SOURCE", true));

		ComponentsPanel componentsPanel = getComponentsPanel();
		componentsPanel.setNumColumns(3);

		componentsPanel.add(new JLabel("The URL for the FDSN Station Web Services and FDSN Dataselect Web Services must be specified."));

		wsStationBaseUrlTextField = addTextField(FDSN_STATION_WEB_SERVICES_TEXT, numCharacters, false);
		wsDataselectBaseUrlTextField = addTextField(FDSN_DATASELECT_WEB_SERVICES_TEXT, numCharacters, false);

		// The base dialog's OK button acts as the manual choice. Its label changes to the manual
		// text only when globe display is on.
		manualButton = getOkButton();

		JamaseisOptions options = JamaseisOptions.getInstance();

		// Without globe display mapViewButton stays null, which is why actionPerformed and
		// documentUpdate test it before use.
		if (!options.isDisplayGlobe())
		{
			mapViewButton = null;
		}
		else
		{
			manualButton.setText(TextHandler.getInstance().get("MANUAL"));
			componentsPanel.add(new JLabel(TextHandler.getInstance().get("DMC_SOURCE_SELECTION_QUESTION")));

			mapViewButton = new JButton(TextHandler.getInstance().get("MAP_VIEW"));

			JPanel bottomPanel = getBottomPanel();
			// Index 1 places the map view button second in the bottom panel's component order.
			bottomPanel.add(mapViewButton, 1);
			mapViewButton.addActionListener(this);
		}

		//Determine the state of the buttons based on the information in
		//the text fields.
		wsStationBaseUrlTextField.getDocument().addDocumentListener(this);
		// Every insert or removal in either field reruns documentUpdate, so the enabled state
		// follows the text as it is typed.
		wsDataselectBaseUrlTextField.getDocument().addDocumentListener(this);

		pack();
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Check if the button was pressed and set the option accordingly
		Object source = e.getSource();
		// Buttons are matched by identity of the event source.
		if ( source == manualButton ) {
			option = MANUAL_OPTION;
		} else if ( (mapViewButton != null) && (source == mapViewButton) ) {
			option = MAP_OPTION;
		} else {
			option = CLOSED_OPTION;
		}

		// Hide this dialog box.
		setVisible(false);
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		documentUpdate();
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	private void documentUpdate()
	{
		// Both fields must be non-empty. Text is not trimmed, so a field holding a single space
		// counts as present.
		boolean urlsPresent = !wsStationBaseUrlTextField.getText().isEmpty() &&
			!wsDataselectBaseUrlTextField.getText().isEmpty();

		// setEnabled is called only when the state actually changes, for each button separately.
		if ( (mapViewButton != null) && (mapViewButton.isEnabled() != urlsPresent) ) {
			mapViewButton.setEnabled(urlsPresent);
		}

		if ( manualButton.isEnabled() != urlsPresent ) {
			manualButton.setEnabled(urlsPresent);
		}
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	public int getOption() {
		return option;
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	private String getUrl(JTextComponent textComponent)
	{
		// Normalises to a trailing slash: "abc" becomes "abc/" and an empty field becomes "/".
		// Because setText fires document events, documentUpdate runs again.
		String url = textComponent.getText();

		if (!url.endsWith("/"))
		{
			url = url + "/";
			textComponent.setText(url);
		}

		return url;
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	public String getWsDataselectBaseUrl() {
		// Reading the value can change the field's text, because getUrl writes the slash back.
		return getUrl(wsDataselectBaseUrlTextField);
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	public String getWsStationBaseUrl() {
		return getUrl(wsStationBaseUrlTextField);
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		documentUpdate();
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		documentUpdate();
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Deprecated
	@Override
	public void setOKListener(ActionListener actionListener)
	{
		//Do nothing as the OK button is set within the constructor.
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	public void setWsDataselectBaseUrl(String url)
	{
		// setText fires the document listener, so the buttons update at once to match the new
		// value.
		wsDataselectBaseUrlTextField.setText(url);
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	public void setWsStationBaseUrl(String url)
	{
		wsStationBaseUrlTextField.setText(url);
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public void show(Component parent)
	{
		// Needed when the fields were never edited, since no document event has run yet. A fresh
		// dialog would otherwise show enabled buttons over empty fields.
		documentUpdate();

		super.show(parent);
	}
}

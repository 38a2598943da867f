/*
 * Turns one ProxySetting into an input widget chosen by its value type: a combo box with a default
 * entry plus true/false for BOOLEAN, a password field for PASSWORD, and a text field otherwise.
 * reset loads the stored value from ProxySettingOptions. getText returns what was entered, or null
 * when the field is blank or the default entry is chosen. clear returns the widget to that empty
 * or default state, and isDataValid checks ADDRESS values by parsing them with AddressInfo.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.options.ProxySettingOptions;
import edu.valrotra.epo.jamaseis.proxy.ProxySetting;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ProxySettingEditor
{
	/**
	 * Localized "default" entry of the combo box; it stands for "no value" and maps to null in
	 * getText.
	 */
	private final String comboBoxDefault = TextHandler.getInstance().get("DEFAULT");
	private final Component component;
	private final ProxySetting proxySetting;
	
	public ProxySettingEditor(ProxySetting proxySetting)
	{
		this.proxySetting = proxySetting;
		
		JComponent component;
		
		switch(proxySetting.getValueType())
		{
			case BOOLEAN:
				component = new JComboBox<String>(new String[] {
					comboBoxDefault,
					TextHandler.getInstance().get("TRUE"),
					TextHandler.getInstance().get("FALSE")
				});
				break;
				
			case PASSWORD:
				component = new JPasswordField();
				AbstractSettingsEditor.setNumCharacters(component, 36);
				break;
				
			default:
				component = new JTextField();
				AbstractSettingsEditor.setNumCharacters(component, 36);
				break;
		}
		
		this.component = component;
	}
	
	public void addComponent(AbstractSettingsEditor settingsEditor)
	{
		Component label = AbstractSettingsEditor.createLabel(proxySetting.getText() + ":", JLabel.RIGHT);
		AbstractSettingsEditor.setNumCharacters(label, 20);
		settingsEditor.add(label, component);
	}
	
	public void clear()
	{
		// JPasswordField extends JTextField, so this branch also covers password fields.
		if(component instanceof JTextField)
		{
			((JTextField) component).setText(null);
		}
		else if(component instanceof JComboBox)
		{
			((JComboBox<?>) component).setSelectedItem(comboBoxDefault);
		}
	}
	
	public Component getComponent()
	{
		return component;
	}
	
	public ProxySetting getProxySetting()
	{
		return proxySetting;
	}

	public String getText()
	{
		if(component instanceof JTextField)
		{
			String text = ((JTextField) component).getText();
			// Whitespace-only input counts as no value and yields null; non-blank text is returned
			// untrimmed.
			if(text.trim().length() != 0)
			{
				return text;
			}
		}
		else if(component instanceof JComboBox)
		{
			Object sel = ((JComboBox<?>) component).getSelectedItem();
			if(sel != null && ! comboBoxDefault.equals(sel))
			{
				return sel.toString();
			}
		}
		
		return null;
	}
	
	public boolean isDataValid()
	{
		try
		{
			switch(proxySetting.getValueType())
			{
				case ADDRESS: {
					String text = getText();
					if(text != null)
					{
						// The AddressInfo constructor is used only to throw on a malformed
						// address. A blank field gives null and is accepted.
						new AddressInfo(text);
					}
					break;
				}
			}
			
			return true;
		}
		catch(Exception ex)
		{
			// Focus moves to the offending field so the user can see what failed.
			component.requestFocusInWindow();
			return false;
		}
	}
	
	public void reset()
	{
		String value = ProxySettingOptions.getInstance().get(proxySetting);
		
		if(component instanceof JTextField)
		{
			((JTextField) component).setText(value);
		}
		else if(component instanceof JComboBox)
		{
			// A missing stored value selects the default entry.
			if(value == null || comboBoxDefault.equals(value))
			{
				value = comboBoxDefault;
			}
			((JComboBox<?>) component).setSelectedItem(value);
		}
	}
}

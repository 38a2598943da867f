/*
 * Shows a settings page with every proxy setting, grouped into titled HTTP, FTP, SOCKS and general
 * sections, each backed by a ProxySettingEditor kept in proxySettingEditors. reset and save walk
 * ProxySettings.getProxySettings(), pair each setting with its editor by reference and skip any
 * setting that has no editor. save stores each editor's text, which is null when blank or default,
 * in ProxySettingOptions, then calls setSystemProperties. The Clear button empties every field
 * without saving anything.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.options.ProxySettingOptions;
import edu.valrotra.epo.jamaseis.proxy.ProxySetting;
import edu.valrotra.epo.jamaseis.proxy.ProxySettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class ProxySettingsEditor extends AbstractSettingsEditor implements TextConstants
{
	private final JButton clearButton;
	private final List<ProxySettingEditor> proxySettingEditors = new ArrayList<ProxySettingEditor>();
	private final String title = TextHandler.getInstance().get("PROXY_SETTINGS");
	
	public ProxySettingsEditor()
	{
		String text = TextHandler.getInstance().get("PROXY_SETTINGS_TEXT");
		// The "<html>" prefix makes the JLabel render the text as HTML, so long text can wrap.
		add(createLabel("<html>" + text, SwingConstants.CENTER), ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);
		clearButton = new JButton(TextHandler.getInstance().get("CLEAR"));
		clearButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				for(ProxySettingEditor editor : proxySettingEditors)
				{
					editor.clear();
				}
			}
		});
		add(clearButton);
		
		addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("HTTP_SETTINGS")));
		for(ProxySetting proxySetting : ProxySettings.HTTP_PROXY_SETTINGS)
		{
			addProperty(proxySetting);
		}
		
		addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("FTP_SETTINGS")));
		for(ProxySetting proxySetting : ProxySettings.FTP_PROXY_SETTINGS)
		{
			addProperty(proxySetting);
		}

		addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("SOCKET_SETTINGS")));
		for(ProxySetting proxySetting : ProxySettings.SOCKS_PROXY_SETTINGS)
		{
			addProperty(proxySetting);
		}
		
		addGlue();
		addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("GENERAL_SETTINGS")));
		for(ProxySetting proxySetting : ProxySettings.GENERAL_PROXY_SETTINGS)
		{
			addProperty(proxySetting);
		}
	}
	
	private void addProperty(ProxySetting proxySetting)
	{
		// The editor adds its own label and input to this page, and is also kept in the list for
		// clear, validation, reset and save.
		ProxySettingEditor editor = new ProxySettingEditor(proxySetting);
		editor.addComponent(this);
		proxySettingEditors.add(editor);
	}
	
	/**
	 * Linear search by reference; it returns null when no editor was built for the setting.
	 */
	private ProxySettingEditor getProxySettingEditor(ProxySetting proxySetting)
	{
		for(ProxySettingEditor editor : proxySettingEditors)
		{
			if(editor.getProxySetting() == proxySetting)
			{
				return editor;
			}
		}
		
		return null;
	}
	
	@Override
	public String getTitle()
	{
		return title;
	}
	
	@Override
	public boolean isDataValid()
	{
		// The inherited checks run first; validation then stops at the first invalid editor, which
		// has already moved focus to its field.
		if(! super.isDataValid())
		{
			return false;
		}
		
		for(ProxySettingEditor editor : proxySettingEditors)
		{
			if(! editor.isDataValid())
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public void reset()
	{
		for(ProxySetting proxySetting : ProxySettings.getProxySettings())
		{
			ProxySettingEditor editor = getProxySettingEditor(proxySetting);
			if(editor != null)
			{
				editor.reset();
			}
		}
	}
	
	@Override
	public void save()
	{
		for(ProxySetting proxySetting : ProxySettings.getProxySettings())
		{
			ProxySettingEditor editor = getProxySettingEditor(proxySetting);
			if(editor != null)
			{
				String value = editor.getText();
				// A null value is passed on as is when the field is blank or on the default entry.
				ProxySettingOptions.getInstance().put(proxySetting, value);
			}
		}
		
		// Runs once, after every value has been stored, so the updated options are applied in one
		// step.
		ProxySettingOptions.setSystemProperties();
	}
}

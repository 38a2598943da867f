/*
 * Collects the width, height and base font size for a saved image as three validated text fields,
 * which the constructor places into a caller's ComponentsPanel rather than into this panel. Each
 * field is created with the shared validation list and prefilled with a default. isDataValid is
 * the only code that assigns the int fields behind the getters, so it must return true before the
 * getters give the typed values; until then they may hold 0.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.textvalidator.TextValidatorFactory;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedTextComponent;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.streamview.DisplayConst;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ScreenshotParametersPanel extends JPanel implements DisplayConst
{
	private static final int DEFAULTIMAGEHEIGHT = 768;
	private static final int DEFAULTIMAGEWIDTH = 1024;
	private static final int MAXHEIGHT = 4000;
	private static final int MAXWIDTH = 4000;
	private static final int MINHEIGHT = 200;
	private static final int MINWIDTH = 200;
	private static final long serialVersionUID = 1L;

	/**
	 * Asks the ComponentsPanel for a new item panel and gives it the same titled border that
	 * setBorder applies to any component.
	 */
	public static void addItemsPanel(ComponentsPanel componentsPanel)
	{
		setBorder(componentsPanel.addItemsPanel());
	}

	public static void setBorder(JComponent panel)
	{
		panel.setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("PROPERTIES")));
	}

	private int fontSize;
	private ValidatedJTextField fontSizeField;
	private int imageHeight;
	private ValidatedJTextField imageHeightField;
	private int imageWidth;
	private ValidatedJTextField imageWidthField;

	public ScreenshotParametersPanel(ComponentsPanel componentsPanel, List<ValidatedTextComponent> validatedTextComponents)
	{
		// Each field gets its own min and max bounds and the key of its invalid-input message. All
		// three share the caller's list so the caller can check them together.
		this.imageWidthField = TextValidatorFactory.createTextField(validatedTextComponents, MINWIDTH, MAXWIDTH, "INVALID_IMAGE_WIDTH");
		this.imageHeightField = TextValidatorFactory.createTextField(validatedTextComponents, MINHEIGHT, MAXHEIGHT, "INVALID_IMAGE_HEIGHT");
		// The font size is bounded 6 to 72 and starts at 10; the image starts at 1024 by 768
		// within 200 to 4000.
		this.fontSizeField = TextValidatorFactory.createTextField(validatedTextComponents, 6, 72, "INVALID_FONT_SIZE");
		this.fontSizeField.setText(String.valueOf(10));
		this.imageHeightField.setText(String.valueOf(DEFAULTIMAGEHEIGHT));
		this.imageWidthField.setText(String.valueOf(DEFAULTIMAGEWIDTH));
		componentsPanel.addLabeledComponents("IMAGE_WIDTH", this.imageWidthField);
		componentsPanel.addLabeledComponents("IMAGE_HEIGHT", this.imageHeightField);
		componentsPanel.addLabeledComponents("BASE_FONT_SIZE", this.fontSizeField);
	}

	public int getFontSize()
	{
		return fontSize;
	}

	public int getImageHeight()
	{
		return imageHeight;
	}

	public int getImageWidth()
	{
		return imageWidth;
	}

	public boolean isDataValid()
	{
		try
		{
			// Integer.parseInt throws on empty or non-numeric text such as "12a", and the catch
			// turns that into false. Fields parsed before the failing one keep their new values.
			// Bounds are not rechecked here, so "5000" parses and is stored.
			fontSize = Integer.parseInt(fontSizeField.getText());
			imageHeight = Integer.parseInt(imageHeightField.getText());
			imageWidth = Integer.parseInt(imageWidthField.getText());
		}
		catch (Exception parseException)
		{
			return false;
		}

		return true;
	}
}

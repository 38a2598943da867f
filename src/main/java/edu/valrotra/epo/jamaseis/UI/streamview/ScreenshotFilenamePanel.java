/*
 * Save-file panel for the image dialogs, preset in its constructor with the IMAGE_FILE_EXTENSIONS
 * list instead of a single extension.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.SaveFilePanel;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedTextComponent;

import java.util.List;

public class ScreenshotFilenamePanel extends SaveFilePanel {
	public ScreenshotFilenamePanel(BaseDialog dialog, List<ValidatedTextComponent> validatedTextComponents) {
		super(dialog, validatedTextComponents);
		setFileExtensions(IMAGE_FILE_EXTENSIONS);
	}
}

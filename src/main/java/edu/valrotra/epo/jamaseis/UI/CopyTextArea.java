package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * This TextArea uses a popup menu to copy the text to the clipboard.
 */
@SuppressWarnings("serial")
public class CopyTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;
	private final JPopupMenu popupMenu = new JPopupMenu();

	/**
	 * Create a new selected text area.
	 */
	public CopyTextArea() {
		// A null document lets JTextArea create its default one. Zero rows and columns size the
		// area from its text.
		this(null, null, 0, 0);
	}

	/**
	 * Create a new selected text area.
	 * 
	 * @param doc
	 *            document
	 */
	public CopyTextArea(Document doc) {
		this(doc, null, 0, 0);
	}

	/**
	 * Create a new selected text area.
	 * 
	 * @param doc
	 *            document
	 * @param text
	 *            text string
	 * @param rows
	 *            height in rows
	 * @param columns
	 *            width in columns
	 */
	public CopyTextArea(Document doc, String text, int rows, int columns) {
		super(doc, text, rows, columns);
		// The menu is attached before any items exist. Items added here or by addPasteOption still
		// appear because the same menu instance is shown.
		setComponentPopupMenu(popupMenu);
		JMenuItem item = new JMenuItem(getCopyButtonText());
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard();
			}
		});
		popupMenu.add(item);
	}

	/**
	 * Create a new selected text area.
	 * 
	 * @param rows
	 *            height in rows
	 * @param columns
	 *            width in columns
	 */
	public CopyTextArea(int rows, int columns) {
		this(null, null, rows, columns);
	}

	/**
	 * Create a new selected text area.
	 * 
	 * @param text
	 *            text string
	 */
	public CopyTextArea(String text) {
		this(null, text, 0, 0);
	}

	/**
	 * Create a new selected text area.
	 * 
	 * @param text
	 *            string
	 * @param rows
	 *            height in rows
	 * @param columns
	 *            width in columns
	 */
	public CopyTextArea(String text, int rows, int columns) {
		this(null, text, rows, columns);
	}

	/**
	 * Add a paste option to the text area if it is editable.
	 * 
	 * @return text area reference for convenience.
	 */
	public CopyTextArea addPasteOption() {
		// Editability is checked only at this call, so it must come after setEditable(true). Each
		// call adds another paste item.
		if (isEditable()) {
			JMenuItem pasteItem = new JMenuItem(getPasteButtonText());
			pasteItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					pasteFromClipBoard();
				}
			});
			popupMenu.add(pasteItem);
		}
		return this;
	}

	/**
	 * This method is used to copy the selected text, or if none is selected, the
	 * entire text.
	 */
	public void copyToClipBoard() {
		GuiUtilFns.copyToClipBoard(getClipBoardText());
	}

	/**
	 * Create a copy to clip board button using the getClipBoardText() method.
	 * 
	 * @return copy to clip button
	 */
	public JButton createCopyButton() {
		JButton copyButton = new JButton(getCopyButtonText());
		copyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				copyToClipBoard();
			}
		});
		return copyButton;
	}

	/**
	 * This method is used to obtain the text for the copy to clip board function.
	 * By default it returns the selected text. If no text is selected the entire
	 * text area is copied.
	 * 
	 * @return text to copy to the clip board.
	 */
	public String getClipBoardText() {
		String text = getSelectedText();
		// An empty selection counts as none, so the whole text is copied.
		if (text == null || text.isEmpty()) {
			text = getText();
		}
		return text;
	}

	/**
	 * This method returns the copy to clipboard button text.
	 * 
	 * @return copy button text.
	 */
	public String getCopyButtonText() {
		return TextHandler.getInstance().get("COPY_TO_CLIPBOARD");
	}

	/**
	 * This method returns the paste from clipboard button text.
	 * 
	 * @return paste button text.
	 */
	public String getPasteButtonText() {
		return TextHandler.getInstance().get("PASTE_FROM_CLIPBOARD");
	}

	/**
	 * Paste from the clip board to the text area.
	 */
	public void pasteFromClipBoard() {
		String text = GuiUtilFns.getClipBoardText();
		// With no selection, start and end are equal and the text is inserted at the caret. A null
		// or empty clipboard changes nothing.
		if (text != null && !text.isEmpty()) {
			replaceRange(text, getSelectionStart(), getSelectionEnd());
		}
	}
}

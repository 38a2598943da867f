/*
 * Collects text written to an output stream and shows it in one shared, read-only text area that
 * keeps at most TOTAL_MAX_LENGTH characters. Writers fill a byte buffer. Each flush turns the
 * buffered bytes into a string, queues it and schedules run on the Swing event thread, which
 * appends the queued chunks after trimming the oldest text. getInstance builds the instance on its
 * first call and returns the stored one after that.
 */
package edu.valrotra.epo.jamaseis.UI;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

public class LogTextArea implements Runnable {
	
	private static volatile LogTextArea _logTextArea;
	
	public static LogTextArea getInstance() {
		LogTextArea logTextArea = _logTextArea;
		if(logTextArea == null) {
			logTextArea = new LogTextArea();
			_logTextArea = logTextArea;
		}
		return logTextArea;
	}
	
	private static final int TOTAL_MAX_LENGTH = 80 * 1000; // maximum number of characters kept
	private final ConcurrentLinkedQueue<String> fifo = new ConcurrentLinkedQueue<String>();
	/**
	 * Bytes are converted with the platform default charset on flush, so nothing reaches the
	 * screen until flush is called.
	 */
	private final OutputStream outputStream = new ByteArrayOutputStream() {
		@Override
		public synchronized void flush() throws IOException {
			super.flush();
			String text = toString();
			// Resetting right after the copy means each chunk is queued exactly once.
			reset();
			if (text.length() == 0) {
				return;
			}
			fifo.add(text);
			SwingUtilities.invokeLater(LogTextArea.this);
		}
	};
	private final CopyTextArea textArea;
	
	private LogTextArea() {
		textArea = new CopyTextArea();

		// The default caret hides itself in a non-editable area; showing it and the selection on
		// focus lets the user see and copy selected text.
		DefaultCaret caret = new DefaultCaret() {
			private static final long serialVersionUID = 1L;

			@Override
			public void focusGained(FocusEvent e) {
				if (getComponent() != null && getComponent().isEnabled()) {
					setVisible(true);
					setSelectionVisible(true);
				}
			}
		};
		Caret oldCaretObj = textArea.getCaret();
		caret.setBlinkRate(oldCaretObj != null ? oldCaretObj.getBlinkRate() : 500);
		// NEVER_UPDATE keeps the caret, and so the view, from jumping to the end as log text is
		// appended.
		caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		textArea.setEditable(false);
		textArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		textArea.setCaret(caret);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
	}
	
	private void append(final String t) {
		textArea.append(t);
	}
	
	public void copyToClipBoard() {
		textArea.copyToClipBoard();
	}
	
	public JButton createCopyButton() {
		return textArea.createCopyButton();
	}
	
	public Component getComponent() {
		return textArea;
	}
	
	public String getName() {
		return "LogTextArea";
	}
	
	public OutputStream getOutputStream() {
		return outputStream;
	}
	
	private String getText() {
		return textArea.getText();
	}
	
	public void run() {
		String text;
		int textLength;
		// One run drains every chunk queued so far, so later scheduled runs may find the queue
		// empty and do nothing.
		while ((text = fifo.poll()) != null && (textLength = text.length()) > 0) {
			// trim the old text so the total stays within TOTAL_MAX_LENGTH
			final int maxLength = Math.max(0, TOTAL_MAX_LENGTH - textLength);
			final String oldText = getText();
			// Keeps the end of the old text. With 80,000 old characters and a 500-character
			// chunk, the old text is cut to its last 79,500 before the append.
			if (oldText.length() > maxLength) {
				setText(oldText.substring(oldText.length() - maxLength));
			}
			append(text);
		}
	}
	
	private void setText(final String t) {
		textArea.setText(t);
	}
	
}

/*
 * Shows a dialog for an uncaught exception. setThrowable fills a read-only text area with version
 * or update status, the exception class, message and stack trace, and the system properties. From
 * there the user can copy the report, open a mail draft, close the dialog or exit the program. The
 * components are built once in the constructor and reused, so callers call setThrowable and then
 * setVisible(true). The copied and mailed text wraps the report in the prefix and suffix, while
 * the dialog shows it without them.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerDialogInfo;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerResult;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerThread;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;
import edu.valrotra.epo.jamaseis.version.VersionInformation;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public final class ErrorFeedback implements TextConstants {

    /**
     * Width in pixels of the empty border on each side of the content panel.
     */
    private static final int BORDERSIZE = 5;

    // Text is pre-pended and post-pended because we want the display and
    // the clipboard data to differ slightly.
    private static final String TEXT_PREFIX = "PLEASE ADD DESCRIPTION OF WHAT YOU WERE DOING WHEN THIS WINDOW APPEARED HERE\n\n---------- Uncaught Exception Begin ----------\n";
    /**
     * Appended after the report in copied and mailed text.
     */
    private static final String TEXT_SUFFIX = "\n----------- Uncaught Exception End -----------\n";

    private final JButton closeButton;
    private final JamaseisDialog dialog;
    private final JButton exitButton;
    private final JTextArea instructions;
    private final JScrollPane instructionsScrollPane;
    private final JButton mailButton;
    /**
     * A comma-separated list used both as the mailto target and in the instructions text.
     */
    private final String recipients = "errors@feedback.example,support@feedback.example";
    private final CopyTextArea userMessage;
    private final JScrollPane userMessageScrollPane;

    public ErrorFeedback() {
        dialog = new JamaseisDialog();
        dialog.setTitle(TextHandler.getInstance().get("UNCAUGHT_EXCEPTION_DIALOG", true));
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(BORDERSIZE, BORDERSIZE, BORDERSIZE, BORDERSIZE));
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Set size of dialog
        Dimension size = new Dimension(665, 414);
        // The same size is used as minimum and preferred, so pack opens the dialog at this size
        // and it cannot shrink below it.
        dialog.setMinimumSize(size);
        dialog.setPreferredSize(size);

        userMessageScrollPane = new JScrollPane();
        userMessage = new CopyTextArea(5, 20) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getClipBoardText() {
                String text = getText();
                // The buffer is sized up front for prefix, report and suffix; the result is always
                // prefix + report + suffix, even when the report is empty.
                StringBuilder sb = new StringBuilder(TEXT_PREFIX.length() + TEXT_SUFFIX.length() + text.length());
                sb.append(TEXT_PREFIX);
                sb.append(text);
                sb.append(TEXT_SUFFIX);
                text = sb.toString();
                return text;
            }
        };
        closeButton = new JButton(TextHandler.getInstance().get("CLOSE", true));

        instructionsScrollPane = new JScrollPane();
        instructions = new CopyTextArea(5, 20);
        mailButton = new JButton(TextHandler.getInstance().get("SEND_MAIL", true));
        exitButton = new JButton(TextHandler.getInstance().get("EXIT_PROGRAM", true));

        JLabel jLabel1 = new JLabel("Oops, it appears that you have stumbled across a problem in jAmaseis.");
        jLabel1.setFont(new Font("Lucida Grande", 0, 18)); // NOI18N

        userMessage.setEditable(false);
        userMessageScrollPane.setViewportView(userMessage);

        // The background matches the internal frame colour and the border is removed, so the
        // instructions read as a label rather than an input box.
        instructions.setBackground(UIManager.getDefaults().getColor("InternalFrame.background"));
        instructions.setEditable(false);
        instructions.setLineWrap(true);
        instructions.setBorder(null);
        instructionsScrollPane.setViewportView(instructions);

        exitButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Exits with status 1 to signal an abnormal end.
                System.exit(1);
            }

        });

        mailButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The mail body is the wrapped clipboard text. If mailto reports failure, the
                // button is disabled so the failing action can't be repeated.
                if (!GuiUtilFns.mailto(recipients,
                        dialog.getTitle(),
                        userMessage.getClipBoardText())) {
                    mailButton.setEnabled(false);
                }
            }
        });

        // Without desktop support the mail action cannot work, so the button is hidden.
        if (!GuiUtilFns.isDesktopSupported()) {
            mailButton.setEnabled(false);
            mailButton.setVisible(false);
        }

        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                // The dialog is only hidden, not disposed, so it can be reused; clearing the text
                // keeps a closed report from being sent again.
                userMessage.setText(""); // Don't save messages
            }

        });

        instructions.setText("Please email the text below to " + recipients + ".\n\nAlong with the error message, please include a description of what you were doing when this window appeared.");

        ContainerwideListener.create(dialog,
                closeButton,
                closeButton);

        // Every row spans the full width. Only the message row gets weight, so it alone takes up
        // extra space when the dialog is resized.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridy = 0;
        panel.add(jLabel1, c);
        c.gridy++;
        panel.add(instructionsScrollPane, c);
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        panel.add(userMessageScrollPane, c);

        c.gridy++;
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));
        // The weights are reset so the button row keeps its natural height.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.0;
        c.weighty = 0.0;
        bottomPanel.add(exitButton);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(mailButton);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(userMessage.createCopyButton());
        bottomPanel.add(closeButton);
        panel.add(bottomPanel, c);

        dialog.add(panel);
        dialog.pack();
    }

    public void setThrowable(Throwable theThrowable) {
        // Clearing first keeps a report from a previous throwable out of the new one.
        userMessage.setText("");
        VersionInformation versionInformation = VersionManager.getVersionManager().getVersionInformation();
        VersionCheckerResult result =
                VersionCheckerThread.getInstance().getVersionCheckerResult();

        // The version checker message replaces the version line only when a check result exists
        // and reports an incompatible or outdated version; for example, a compatible but outdated
        // result shows that message.
        if (result == null || (result.isCompatible() && result.isUpToDate())) {
            // no version problem to report, so just show the version
            userMessage.append("jAmaseis version " + versionInformation);
        } else {
            VersionCheckerDialogInfo info =
                    VersionCheckerDialogInfo.createInstance(result, false);
            userMessage.append(info.getMessage());
        }
        userMessage.append("\n\n");
        userMessage.append("Uncaught Exception: " + theThrowable.getClass().getName());
        userMessage.append("\n\n");
        userMessage.append(theThrowable.getMessage());
        userMessage.append("\n\n");
        for (StackTraceElement ste : theThrowable.getStackTrace()) {
            userMessage.append(ste.toString() + "\n");
        }

        // Properties.toString is split at commas, one entry per line; a property value that
        // contains a comma is broken across two lines.
        StringTokenizer tempTokenizer = new StringTokenizer(System.getProperties().toString(), ",");
        while (tempTokenizer.hasMoreTokens()) {
            userMessage.append("\n" + tempTokenizer.nextToken());
        }
        // Moves the caret to the start so the view opens at the top of the report instead of at
        // the last property.
        userMessage.setCaretPosition(0);

    }

    /**
     * Shows or hides the dialog; call setThrowable first so it shows the current report.
     */
    public void setVisible(boolean b) {
        dialog.setVisible(b);
    }
}

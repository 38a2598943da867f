/*
 * Builds the FTP server block of a settings page inside the AbstractSettingsEditor it is given: a
 * validated server field with a test button, plus directory, username and password fields. One
 * document listener on all four fields runs enableFtpServer on every edit. That call immediately
 * sets the shared FTPServerEnable option to whether all four fields are non-empty and enables the
 * test button to match; reset and save both branch on that option. The test button copies the
 * fields into JamaseisOptions, runs FTPServerStatusProgressBar.verifyServer, restores the previous
 * options and reports the status.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.SwingWorkerResult;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.Logger;

/**
 * FTPServerSettings represents the group of FTP server components
 * in a settings dialog.<p>
 * Note that FTPServerSettings is not itself a AbstractSettingsEditor;
 * its components are added to the AbstractSettingsEditor passed to
 * the constructor.
 *
 */
public class FTPServerSettings
    implements TextConstants
{
    private static final Logger logger = JamaseisLog.getLogger(FTPServerSettings.class);

    private final JTextField directoryTextField;
    /**
     * The owning editor; its panel is the parent of the progress dialog used by the connection
     * test.
     */
    private final AbstractSettingsEditor editor;
    private final JTextField passwordTextField;
    private final JTextField serverTextField;
    private final JButton testServerConnectionButton;
    private final JTextField usernameTextField;

    /**
     * Enables or disables a component.
     **/
    private static void setEnabled(JComponent comp, boolean enabled)
    {
        GuiUtilFns.setEnabled(comp, enabled);
    }

    /**
     * Create and populate the FTP server attributes within an
     * AbstractSettingsEditor.
     *
     * @param editor the AbstractSettingsEditor that will use the newly
     *        created FTPServerSettings object.
     * @param numCharacters the desired width of the various text fields.
     */
    public FTPServerSettings(AbstractSettingsEditor editor, int numCharacters)
    {
        // A non-positive width falls back to 10 characters.
        if (numCharacters <= 0)
            numCharacters = 10;

        this.editor = editor;

        // Shared by all four fields, so any insert, removal or attribute change re-evaluates the
        // enable state and writes it to options.
        DocumentListener ftpDocumentListener = new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                enableFtpServer();
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                enableFtpServer();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                enableFtpServer();
            }
        };

        // The same key is passed to createTextField and used as the server row's label key.
        String key = "SERVER";
        serverTextField = editor.createTextField(
            TextValidatorType.HOSTNAME_FTP, key);
        serverTextField.getDocument().addDocumentListener(ftpDocumentListener);
        GuiUtilFns.setNumCharacters(serverTextField, numCharacters);

        testServerConnectionButton = new JButton(
            TextHandler.getInstance().get("TEST_SERVER_CONNECTION"));
        testServerConnectionButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                testServerConnectionButtonActionPerformed(evt);
            }
        });

        // Unlike the server field, the directory, username and password fields are plain text
        // fields with no validator type.
        directoryTextField = new JTextField();
        directoryTextField.getDocument().addDocumentListener(ftpDocumentListener);
        GuiUtilFns.setNumCharacters(directoryTextField, numCharacters);

        usernameTextField = new JTextField();
        usernameTextField.getDocument().addDocumentListener(ftpDocumentListener);
        GuiUtilFns.setNumCharacters(usernameTextField, numCharacters);

        passwordTextField = new JTextField();
        passwordTextField.getDocument().addDocumentListener(ftpDocumentListener);
        GuiUtilFns.setNumCharacters(passwordTextField, numCharacters);

        editor.addItemsPanel().setBorder(
            BorderFactory.createTitledBorder(
                TextHandler.getInstance().get("SCREENSHOT_FTP_SERVER")));

        // The server row also carries the test button and glue from the editor.
        editor.addLabeledComponents(
            key, serverTextField, testServerConnectionButton,
            editor.createGlue());
        editor.addLabeledComponents("DIRECTORY", directoryTextField);
        editor.addLabeledComponents("USERNAME", usernameTextField);
        editor.addLabeledComponents("PASSWORD", passwordTextField);
    }

    /**
     * Clears all FtpServer fields.
     **/
    private void clearFtpFields()
    {
        // Each setText(null) empties a field and fires the shared listener, so clearing leaves
        // FTPServerEnable false and the test button disabled.
        serverTextField.setText(null);
        directoryTextField.setText(null);
        usernameTextField.setText(null);
        passwordTextField.setText(null);
    }

    /**
     * Enables the FTP Server in the user profile only if all fields
     * are non-blank.  Otherwise, disables the FTP server.
     **/
    private void enableFtpServer()
    {
        JamaseisOptions options = JamaseisOptions.getInstance();
        boolean enable = true;

        // Disable it only if any fields are blank.
        if (enable)
        {
            // The first empty field found clears the flag, and the checking order does not change
            // the result. Only exact emptiness counts, so a field holding just spaces still
            // passes.
            if (usernameTextField.getText().isEmpty())
            {
                enable = false;
            }
            else if (passwordTextField.getText().isEmpty())
            {
                enable = false;
            }
            else if (serverTextField.getText().isEmpty())
            {
                enable = false;
            }
            else
            {
                if (directoryTextField.getText().isEmpty())
                {
                    enable = false;
                }
            }
        }

        // Now set the correct state in options
        if (options.getFTPServerEnable() != enable)
        {
            options.setFTPServerEnable(enable);
        }
        // Keeps the test button usable only while every field is filled.
        setEnabled(testServerConnectionButton, enable);
    }

    private String getFTPServerName(String serverName)
    {
        // An empty server field falls back to the stored server name and shows it in the field;
        // that setText fires the listener again.
        if (serverName.isEmpty())
        {
            serverName = JamaseisOptions.getInstance().getFTPServerName();
            serverTextField.setText(serverName);
        }
        else
        {
            // UtilFns.getHost with "ftp" normalizes the entry. A null result makes this method
            // return null and leaves the field as typed, while a different non-null host replaces
            // the field text.
            String s = UtilFns.getHost(serverName, "ftp");

            if (s == null)
            {
                serverName = null;
            }
            else if (!s.equals(serverName))
            {
                serverName = s;
                serverTextField.setText(serverName);
            }
        }

        return serverName;
    }

    /**
     * Reset FTPServerSettingspane attributes.
     **/
    public void reset()
    {
        JamaseisOptions options = JamaseisOptions.getInstance();
        boolean enabled = options.getFTPServerEnable();

        // Filling the fields one by one fires the listener after each setText. FTPServerEnable is
        // therefore false while some fields are still empty, and it ends true only if all four
        // stored values are non-empty.
        if (enabled)
        {
            serverTextField.setText(options.getFTPServerName());
            directoryTextField.setText(options.getFTPWorkingDirectory());
            usernameTextField.setText(options.getFTPUserName());
            passwordTextField.setText(options.getFTPPassword());
        }
        else
        {
            clearFtpFields();
        }

        // Applied after the listener calls, so the button follows the flag read at the start of
        // reset.
        setEnabled(testServerConnectionButton, enabled);
    }

    /**
     * Save FTPServerSettings pane attributes.
     **/
    public void save()
    {
        JamaseisOptions options = JamaseisOptions.getInstance();

        // Reads the flag that enableFtpServer keeps current, so saving happens only when all four
        // fields were non-empty at the last edit.
        boolean enabled = options.getFTPServerEnable();

        if (enabled)
        {
            // The normalized host, or null when getHost rejects the text, is compared with and
            // written to the stored name.
            String value = getFTPServerName(serverTextField.getText());
            if (!options.getFTPServerName().equals(value))
                options.setFTPServerName(value);

            value = directoryTextField.getText();
            if (!options.getFTPWorkingDirectory().equals(value))
                options.setFTPWorkingDirectory(value);

            value = usernameTextField.getText();
            if (!value.equals(options.getFTPUserName()))
                options.setFTPUserName(value);

            value = passwordTextField.getText();
            if (!value.equals(options.getFTPPassword()))
                options.setFTPPassword(value);
        }
        else
        {
            // When the FTP server is disabled, the fields are emptied instead of saved.
            clearFtpFields();
        }
    }

    /**
     * Tests the FTP server entered in the fields, then restores the
     * previous FTP options and reports the result.
     */
    private void testServerConnectionButtonActionPerformed(ActionEvent evt)
    {
        // The current options are kept so the test leaves them unchanged whatever it finds.
        JamaseisOptions options = JamaseisOptions.getInstance();

        String oldFTPServerName = options.getFTPServerName();
        String oldFTPUsername = options.getFTPUserName();
        String oldFTPPassword = options.getFTPPassword();
        String oldFTPWorkingDir = options.getFTPWorkingDirectory();

        // verifyServer takes no server details, so the values under test go into the shared
        // options before it runs.
        String ftpServer = getFTPServerName(serverTextField.getText());
        String ftpWorkingDir = directoryTextField.getText();
        options.setFTPServerName(ftpServer);
        options.setFTPWorkingDirectory(ftpWorkingDir);
        options.setFTPUserName(usernameTextField.getText());
        options.setFTPPassword(passwordTextField.getText());

        String msg;
        String title = TextHandler.getInstance().get("CONNECTION_ERROR");
        SwingWorkerResult<FTPServerStatus> result = null;

        try
        {
            // Returns the worker's status and any exception; the status is CANCELED when the user
            // cancelled and ERROR when the result could not be retrieved.
            result = FTPServerStatusProgressBar.verifyServer(editor.getPanel());
        }
        finally
        {
            // Runs even if verifyServer throws, so the typed values never stay in the options.
            options.setFTPServerName(oldFTPServerName);
            options.setFTPWorkingDirectory(oldFTPWorkingDir);
            options.setFTPUserName(oldFTPUsername);
            options.setFTPPassword(oldFTPPassword);
        }

        // The first pass picks the message and title; the title stays CONNECTION_ERROR text unless
        // a case replaces it.
        switch (result.getResult())
        {
            case CANCELED:
                msg = TextHandler.getInstance().get("CANCELED");
                break;
            case LOGIN_ERROR:
                msg = TextHandler.getInstance().get(
                    "USERNAME_PASSWORD_INCORRECT") + ": " + ftpServer;
                title = TextHandler.getInstance().get("LOGIN_ERROR");
                break;
            case LOGIN_SUCCESSFUL:
                msg = ftpServer + " " + TextHandler.getInstance().get(
                    "VALID_FTP_SERVER");
                title = TextHandler.getInstance().get("SERVER_VALID");
                break;
            case PASV_ERROR:
                msg = TextHandler.getInstance().get(
                    "PASSIVE_MODE_ERROR_TEXT");
                title = TextHandler.getInstance().get("PASSIVE_MODE_ERROR_TITLE");
                break;
            case WORKDIR_ERROR:
                msg = TextHandler.getInstance().get(
                    "WORKING_DIRECTORY_ERROR_TEXT") + ": " + ftpWorkingDir;
                title = TextHandler.getInstance().get("WORKING_DIRECTORY_ERROR_TITLE");
                break;
            // Covers CONNECTION_ERROR and ERROR, naming the server that was tried.
            default:
                msg = TextHandler.getInstance().get("FTP_CONNECTION_ERROR") + ": " +
                    ftpServer;
                break;
        }

        Exception ex = result.getException();

        switch (result.getResult())
        {
            // A cancellation is only logged at debug level, with no dialog.
            case CANCELED:
                logger.debug(UtilFns.getMessage(msg, ex));
                break;
            case LOGIN_ERROR:
            case PASV_ERROR:
            case WORKDIR_ERROR:
            case CONNECTION_ERROR:
                DialogUtils.showMessageDialog(null, msg, ex, title, JOptionPane.ERROR_MESSAGE);
                break;
            case LOGIN_SUCCESSFUL:
                // Success is the only outcome shown as an information dialog; every other
                // non-cancel status gets an error dialog.
                DialogUtils.showMessageDialog(null, msg, ex, title, JOptionPane.INFORMATION_MESSAGE);
                break;
            default:
                DialogUtils.showMessageDialog(null, msg, ex, title, JOptionPane.ERROR_MESSAGE);
                break;
        }
    }
}

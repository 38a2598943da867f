package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.setupwizard.LocalSource;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.network.streamRequester.ShareDataErrorMessages;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;
import edu.valrotra.epo.jamaseis.streamview.IDataSource;
import edu.valrotra.epo.jamaseis.streamview.LocalDataSource;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * This dialog box handles communicating with the server to verify the
 * information. A progress bar is displayed while the verification is being
 * processed.
 */
public final class ShareDataProgressDialog extends JamaseisDialog implements
		PropertyChangeListener, TextConstants {

	/**
	 * The preferred width of this dialog box.
	 */
	private static final int DIALOGHEIGHT = 350;

	/**
	 * The preferred height of this dialog box.
	 */
	private static final int DIALOGWIDTH = 100;

	/**
	 * The size of a large boarder.
	 */
	private static final int LARGEBOARDER = 20;

	/**
	 * Needed for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The size of a small boarder.
	 */
	private static final int SMALLBOARDER = 10;

	/**
	 * Background worker that verifies the source with the server.
	 */
	private DataVerifier dataVerifier;

	/**
	 * The parent panel.
	 */
	private final Component parent;

	/**
	 * The source properties returned by the server during verification.
	 */
	private ISourceProperties sourceProperties;

	/**
	 * Constructs a new dialog box that shows the progress bar and handles
	 * verifying the information in the source.
	 * 
	 * @param parent
	 *            The parent to display the progress dialog on.
	 */
	public ShareDataProgressDialog(final Component parent) {
		super(parent);
		this.parent = parent;
	}

	/**
	 * Creates this dialog box and its contents.
	 */
	private void createAndShowDialog() {

		final JProgressBar progressBar = new JProgressBar();
		// Indeterminate because no step count is shown; the bar only signals that work is under
		// way.
		progressBar.setIndeterminate(true);

		progressBar.setBorder(BorderFactory.createEmptyBorder(SMALLBOARDER, SMALLBOARDER, SMALLBOARDER, SMALLBOARDER));

		final JLabel label = new JLabel("Verifying Connection...");
		label.setBorder(BorderFactory.createEmptyBorder(LARGEBOARDER, SMALLBOARDER, SMALLBOARDER, SMALLBOARDER));

		// Dimension takes width then height, so the dialog is 350 wide and 100 tall.
		setPreferredSize(new Dimension(DIALOGHEIGHT, DIALOGWIDTH));
		setResizable(false);
		setLayout(new BorderLayout());
		add(label, BorderLayout.NORTH);
		add(progressBar, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Informs the user if the information in this source is valid and correct.
	 * 
	 * @param sourceProperties
	 *            The properties of the DMC source to verify.
	 * @return True if the verification was successful; false otherwise.
	 */
	public boolean getIsVerified(final DmcSourceProperties sourceProperties) {
		// Wraps the DMC properties in a source read in the JAMASEIS_RAW form, then runs the common
		// check.
		final DMCDataSource dataSource = new DMCDataSource( sourceProperties, null, DataForm.JAMASEIS_RAW );
		return getIsVerified(dataSource);
	}

	/**
	 * Informs the user if the information in this source is valid and correct.
	 * 
	 * @param dataSource
	 *            The source to have its information verified.
	 * @return True if the verification was successful; false otherwise.
	 */
	public boolean getIsVerified(final IDataSource dataSource) {

		// The dialog is built before the worker starts, so the DONE event has a dialog to dispose.
		createAndShowDialog();

		dataVerifier = new DataVerifier( dataSource );
		// The listener is attached before execute() so the state change to DONE cannot be missed.
		dataVerifier.addPropertyChangeListener(this);
		dataVerifier.execute();
		show(parent);

		try {
			// get() waits for the worker to finish. Its exceptions are ignored; the outcome is
			// read from getReturnMessage() instead.
			dataVerifier.get();
		} catch (final InterruptedException ignore) {
		} catch (final ExecutionException ignore) {
		}

		final ReturnMessage result = dataVerifier.getReturnMessage();

		// The message table must be set up before getErrorMessage is called below.
		ShareDataErrorMessages.setUpMessages();

		String messageToDisplay = null;
		boolean verifiedFlag;
		int messageType;

		switch (result.getResponseMessage()) {

		case BAD_PASSWORD:
		case USERNAME_NOT_REGISTERED:

			verifiedFlag = false;
			messageType = JOptionPane.WARNING_MESSAGE;
			// Only these two cases build their own HTML message; every other case falls back to
			// the plain text built below.
			messageToDisplay = "<html>"
					+ ShareDataErrorMessages
							.getErrorMessage(result.getResponseMessage())
					+ "<p>"
					+ result.getMessage()
					+ "<p>" + "If you do not have a password please click "
					+ "<a href=\"http://geoserver.example/user/register\">here"
					+ "</a> to register your station.";
			break;

		case DEVICE_TYPE_MISMATCH:
			verifiedFlag = false;
			messageType = JOptionPane.WARNING_MESSAGE;
			break;

		case NO_ERRORS_OCCURED:
			// Returns before the message object is read, so sourceProperties stays null and
			// showUpdateDialog offers nothing.
			return true;

		case STATION_INFORMATION_MISMATCH:
			// A mismatch still passes; the server's station values can be applied afterwards
			// through showUpdateDialog.
			verifiedFlag = true;
			messageType = JOptionPane.WARNING_MESSAGE;
			break;

		default:
			verifiedFlag = false;
			messageType = JOptionPane.ERROR_MESSAGE;
			break;

		}

		final Object messageObject = result.getMessageObject();
		// When the server sends properties back, no message dialog is shown in any case, and the
		// values are kept for showUpdateDialog.
		if (messageObject instanceof ISourceProperties) {
			sourceProperties = (ISourceProperties) messageObject;
		} else {

			// Plain text with a newline is used here because no HTML message was built for this
			// case.
			if (messageToDisplay == null) {
				messageToDisplay = ShareDataErrorMessages
						.getErrorMessage(result.getResponseMessage())
						+ '\n' + result.getMessage();
			}

			DialogUtils.showMessageDialog(parent, messageToDisplay, messageType);
		}
		
		return verifiedFlag;
	}

	/**
	 * A LocalSource is converted to its properties and checked as a local data source.
	 */
	public boolean getIsVerified( final LocalSource localSource ) {
		return getIsVerified(localSource.convert());
	}

	public boolean getIsVerified( final LocalSourceProperties sourceProperties ) {
		final LocalDataSource dataSource = new LocalDataSource( sourceProperties, null, DataForm.JAMASEIS_RAW );
		return getIsVerified(dataSource);
	}

	/**
	 * Gets the source properties from the server that was retrieved during the
	 * update.
	 * 
	 * @return The source properties retrieved from the server.
	 */
	public ISourceProperties getSourceProperties() {
		return sourceProperties;
	}

	/**
	 * Closes the dialog once the verifier has finished.
	 * 
	 * @param evt
	 *            The event that occurred.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Only the worker's change to DONE closes the dialog; other property events are ignored.
		if ("state".compareTo(evt.getPropertyName()) == 0
				&& SwingWorker.StateValue.DONE == dataVerifier.getState()) {
			dispose();
		}
	}

	/**
	 * Shows the station information from the server in a dialog box and
	 * returns it if the user wants to apply it.
	 * 
	 * @return The server's source properties, or null if there are none or the
	 *         user declined.
	 */
	public ISourceProperties showUpdateDialog() {

		// This is null unless an earlier getIsVerified call received properties from the server.
		final ISourceProperties sp = getSourceProperties();

		if (sp != null) {

			String message = "Update the station information to match the server values?\n"
					+ sp.toString();

			int option = DialogUtils
					.showConfirmDialog(
							parent,
							message,
							"Station information does not match the server values",
							JOptionPane.YES_NO_OPTION);

			// Answering No or closing the dialog returns null.
			if (option == JOptionPane.YES_OPTION) {
				return sp;
			}
		}

		return null;
	}
}

/*
 * Builds the program's secondary windows once, from the stream and event models, and hands them
 * out by getter or opens them through show methods. The stream view is made first because its
 * frame owns the log view and setup wizard, and the event view second because its dialog parents
 * the magnitude, travel time and selection views. Each show method that takes an event record
 * loads that record into the view before making it visible. Many views receive this manager so
 * they can reach the other windows through it.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.UI.aboutWindow.AboutWindow;
import edu.valrotra.epo.jamaseis.UI.eventview.EventViewUI;
import edu.valrotra.epo.jamaseis.UI.eventview.StationInformationFrame;
import edu.valrotra.epo.jamaseis.UI.help.HelpWindow;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.filter.EventFilterView;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.magnitudeview.MagnitudeView;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.selectionview.SelectionView;
import edu.valrotra.epo.jamaseis.UI.settings.SettingsWindow;
import edu.valrotra.epo.jamaseis.UI.setupwizard.SetupWizardFrame;
import edu.valrotra.epo.jamaseis.UI.streamview.DataProcessingDialog;
import edu.valrotra.epo.jamaseis.UI.streamview.LocalSourceWindow;
import edu.valrotra.epo.jamaseis.UI.streamview.SaveSelectionSacDialog;
import edu.valrotra.epo.jamaseis.UI.streamview.SourcesManagerWindow;
import edu.valrotra.epo.jamaseis.UI.streamview.StreamView;
import edu.valrotra.epo.jamaseis.UI.streamview.StreamViewMenu;
import edu.valrotra.epo.jamaseis.UI.traveltimedisplay.TravelTimeView;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.Component;

import javax.swing.JFrame;

public final class WindowManager {
	private final AboutWindow aboutWindow;
	private final DataProcessingDialog dataProcessing;
	private final ErrorFeedback errorFeedback;
	private final EventFilterView eventFilterView;
	private final EventViewUI eventView;
	private final HelpWindow helpWindow;
	private final LocalSourceWindow localSourceWindow;
	private final LogView logView;
	private final MagnitudeView magnitudeView;
	private final SaveSelectionSacDialog saveSac;
	private final SelectionView selectionView;
	private final SettingsWindow settingsWindow;
	private final SourcesManagerWindow sourceManager;
	private final StationInformationFrame stationInformationFrame;
	private final StreamView streamView;
	private final TravelTimeView travelTimeView;
	private final SetupWizardFrame wizard;
	
	public WindowManager(StreamModel streamModel, EventModel eventModel) {
		// Created first because getFrame is read on the next line. This manager is passed in while
		// its own constructor is still running, so any field assigned below is still null at that
		// moment.
		streamView = new StreamView(streamModel, this);
		JFrame frame = streamView.getFrame();
		// Must come before the magnitude, travel time and selection views, which take its dialog
		// as their parent.
		eventView = EventViewUI.createEventView(eventModel, this);
		helpWindow = new HelpWindow();
		stationInformationFrame = new StationInformationFrame();
		eventFilterView = new EventFilterView(this, eventModel);
		magnitudeView = new MagnitudeView(this, eventView.getDialog());
		settingsWindow = new SettingsWindow(streamModel, this);
		travelTimeView = new TravelTimeView(this, eventView.getDialog());
		selectionView = new SelectionView(eventModel, this, eventView.getDialog());
		saveSac = new SaveSelectionSacDialog();
		errorFeedback = new ErrorFeedback();
		logView = new LogView(frame);
		aboutWindow = new AboutWindow();
		dataProcessing = new DataProcessingDialog();
		wizard = new SetupWizardFrame(frame);
		sourceManager = new SourcesManagerWindow(streamModel,this);
		localSourceWindow = new LocalSourceWindow(this);
	}
	
	public DataProcessingDialog getDataProcessing() {
		return dataProcessing;
	}
	
	public ErrorFeedback getErrorFeedback() {
		return errorFeedback;
	}
	
	public HelpWindow getHelpWindow() {
		return helpWindow;
	}
	
	public LocalSourceWindow getLocalSourceWindow() {
		return localSourceWindow;
	}
	
	public LogView getLogView() {
		return logView;
	}
	
	public SaveSelectionSacDialog getSaveSacDialog() {
		return saveSac;
	}
	
	public SettingsWindow getSettingsWindow() {
		return settingsWindow;
	}
	
	public SetupWizardFrame getSetupWizard() {
		return wizard;
	}
	
	public StreamView getStreamView() {
		return streamView;
	}
	
	/**
	 * Reads the frame from the stream view on each call instead of keeping a separate copy.
	 */
	public JFrame getStreamViewParent() {
		return streamView.getFrame();
	}

	/**
	 * Only hides the window. The same instance is kept and reused by the next
	 * showSourcesManagerWindow call.
	 */
	public void hideSourcesManagerWindow() {
		sourceManager.setVisible(false);		
	}
	
	public void showAboutWindow(Component parent) {
		aboutWindow.show(parent);
	}
	
	public void showEventFilterView(Component parent, EventRecord record) {
		// The record is set before show so the view opens on the given event. One view object
		// serves every call, so each call replaces the record of the previous one.
		eventFilterView.setEventRecord(record);
		eventFilterView.show(parent);		
	}
	
	/**
	 * Unlike the other show methods, this one takes no parent and always opens over the stream
	 * view frame.
	 */
	public void showEventView() {
		eventView.show(getStreamViewParent());		
	}
	
	public void showMagnitudeView(Component parent, EventRecord record) {
		magnitudeView.setEventRecord(record);
		magnitudeView.show(parent);
	}
	
	public void showSelectionView(EventRecord record, boolean isFromStreamView, Component parent) {
		// isFromStreamView is passed to the selection view along with the record; this manager
		// does not inspect it.
		selectionView.setEventRecord(record, isFromStreamView);
		selectionView.show(parent);
	}
	
	public void showSourcesManagerWindow(StreamViewMenu.MenuItem menuItem, Component parent) {
		// Resetting first clears the panel left by an earlier opening. Only the ADD_SOURCE menu
		// item then switches to the add-source display, and any other item shows the reset panel.
		sourceManager.resetPanel();		
		if (menuItem == StreamViewMenu.MenuItem.ADD_SOURCE) {
			sourceManager.setDisplayAddSource();
		}
		sourceManager.show(parent);	
	}
	
	public void showStationInformationFrame(Component parent, EventRecord record) {
		stationInformationFrame.setEventRecord(record);
		stationInformationFrame.show(parent);
	}
	
	public void showTravelTimeView(Component parent, EventRecord record) {
		travelTimeView.setEventRecord(record);
		travelTimeView.show(parent);
	}
}

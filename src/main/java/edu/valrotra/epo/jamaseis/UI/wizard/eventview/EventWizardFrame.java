/*
 * A wizard dialog under the logo banner that gathers values for a PDF: student name, earthquake
 * summary, output file, a colour flag and a globe image. Panels read and write these through the
 * frame's getters and setters. reset clears the globe image, builds or resets the first panel and
 * shows it, and cancelling also clears the image.
 */
package edu.valrotra.epo.jamaseis.UI.wizard.eventview;

import com.itextpdf.text.Image;

import edu.valrotra.epo.jamaseis.UI.GuiConst;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.globe.GlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.ImageCreator;
import edu.valrotra.epo.jamaseis.UI.pdf.PdfFile;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardFrame;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardLogoPanel;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.eventview.EventModel;

import java.awt.Component;
import java.io.File;

public class EventWizardFrame extends WizardFrame implements GuiConst {
	private boolean changeColorFlag;
	private String earthquakeSummary;
	private final EventModel eModel;
	private WizardPanel firstPanel;
	/**
	 * getGlobeImage reads it once into a local so the null check and the use see the same
	 * reference.
	 */
	private volatile ImageCreator imageCreator;
	private final GlobePanel gPanel;
	private final Image irisLogo;
	private File outputFile;
	private String studentName;
	private final WindowManager windows;

	public EventWizardFrame(final Component parentComp,
			final String dialogTitle, final EventModel eModel,
			final WindowManager windows, final GlobePanel gPanel) {
		super(parentComp, dialogTitle, new WizardLogoPanel());
		this.eModel = eModel;
		this.windows = windows;
		this.gPanel = gPanel;
		irisLogo = PdfFile.loadImage(Graphic.EARTHSCOPE_LOGO);
		// Colour changing starts on and is passed to each globe image creator made in
		// createGlobeImage.
		this.changeColorFlag = true;
	}

	private void clear() {
		imageCreator = null;
	}

	/**
	 * Without a globe panel, or when it returns no creator, the callback runs at once; otherwise
	 * the creator runs and is kept for getGlobeImage.
	 */
	public void createGlobeImage(Runnable run) {
		ImageCreator imageCreator = null;

		if (gPanel != null) {
			imageCreator = gPanel.createImageCreator(run, changeColorFlag);
		}
		if (imageCreator == null) {
			run.run();
			return;
		}
		imageCreator.run();
		this.imageCreator = imageCreator;
	}

	public String getEarthquakeSummary() {
		return earthquakeSummary;
	}

	public EventModel getEventModel() {
		return eModel;
	}

	public Image getGlobeImage() {
		ImageCreator imageCreator = this.imageCreator;
		if (imageCreator != null) {
			return PdfFile.getImage(imageCreator.getImage());
		}
		return null;
	}

	public Image getIrisLogo() {
		return irisLogo;
	}

	// Number of Stations
	public int getNumStations() {
		return eModel.getNumRecords();
	}

	public File getOutputFile() {
		return outputFile;
	}

	public String getStudentName() {
		return studentName;
	}

	protected WindowManager getWindows() {
		return windows;
	}

	@Override
	protected void handleCancel() {
		clear();
		super.handleCancel();
	}

	@Override
	protected void handleFinish() {
		super.handleFinish();
	}

	public boolean isChangeColor() {
		return changeColorFlag;
	}

	@Override
	public void reset() {
		super.reset();
		clear();
		// The first panel is built once and reused; its reset drops its successor so the chain
		// after it is rebuilt, while its text fields keep their contents.
		if (firstPanel == null) {
			firstPanel = new EventWizardPanelFirst(this);
		} else {
			firstPanel.reset();
		}
		setCurrentPanel(firstPanel);
	}

	public void setChangeColor(boolean changeColor) {
		this.changeColorFlag = changeColor;
	}

	public void setEarthquakeSummary(String earthquakeReport) {
		this.earthquakeSummary = earthquakeReport;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
}

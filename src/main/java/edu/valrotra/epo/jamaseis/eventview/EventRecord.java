/*
 * Wraps one seismogram segment together with its station and source properties and the user's
 * analysis state: selected time window, display data form (offset and filter), travel-time wave
 * toggles, distance, picks and two magnitude marker lines. A record is built from a SAC file, from
 * a source plus a data range cut to a time window, or as a copy of another record. Most setters
 * change state and then notify observers with a ChangeType so that views can redraw. getMagnitude
 * combines the left marker's amplitude, the period between the two markers and the distance.
 */
package edu.valrotra.epo.jamaseis.eventview;

import edu.valrotra.epo.jamaseis.UI.globe.GlobeStation;
import edu.valrotra.epo.jamaseis.UI.seismicdisplay.magnitudeview.DeviceConstantTableAS1;
import edu.valrotra.epo.jamaseis.UI.traveltimedisplay.WaveDepth;
import edu.valrotra.epo.jamaseis.UI.traveltimedisplay.WaveType;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.ObservableBasic;
import edu.valrotra.epo.jamaseis.common.SourcePropertiesBuffer;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.filter.FilterDescriptor;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;
import edu.valrotra.epo.jamaseis.sacfile.SacFileFormatException;
import edu.valrotra.epo.jamaseis.seismicdata.DataPoint;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public final class EventRecord extends ObservableBasic
				implements GlobeStation, IEventRecord, ISourceProperties {
	private static final double MILLIES_PER_SEC = 1000.0;
	private static final double POINT_ZERO_ONE = .01;
	private static final double ONE_POINT_SIX_SIX = 1.66;
	private static final double THREE_POINT_THREE = 3.3;
	/**
	 * This is the divisor that places the default markers a tenth of the samples in from each end,
	 * not a count of samples.
	 */
	private static final double MIN_SAMPLE_NUM = 10;
	private static final double FIVE_POINT_NINE = 5.9;
	/**
	 * The counter is shared by all records. The file and source constructors each take the next
	 * value, while the copy constructor reuses the original's id.
	 */
	private static int nextID = 0;
	//constants for notifyObservers
	public enum ChangeType {CALCULATIONS, DATAFORM, DEPTH, DEVICE, DISTANCE, DISTDISPLAYED, EVENTSOURCE,
				MAGNITUDE, PICK, SEISLOC, SELECTION, STATIONCODE, STATIONELEVATION, STATIONLOC,
				STATIONLOCNAME, STATIONNAME, WAVES};
	public enum ImageType {MAGNITUDE, TRAVEL_TIME};
	
	private DataForm currDataForm;
	private boolean isDistanceComputed;
	private boolean isMagnitudeComputed;
	private int idNum;
	private double distance;
	private final DataRange completeDataRange;
	private DataRange selectedDataRange;
	private SourcePropertiesBuffer eventRecordSourceProperties;
	private WaveDepth theDepth;
	private boolean fileOk;
	private boolean distanceDisplayed;
	private boolean pWaveOn;
	private boolean ppWaveOn;
	private boolean pPWaveOn;
	private boolean sWaveOn;
	private boolean ssWaveOn;
	private boolean surfaceWaveOn;
	private long seismogramTimeLocation;
	private Picks thePicks;
	private long leftLineTime;
	private long rightLineTime;
	private int leftLineAmp;
	private int rightLineAmp;
	private String magType;
	/**
	 * One slot per ImageType, indexed by ordinal. Each slot stays null until setImage fills it.
	 */
	private BufferedImage[] images = new BufferedImage[ImageType.values().length];
	private String noteText;

	/**
	 * Source properties and picks are copied into new objects. The data ranges and data form are
	 * shared references. fileOk, images and the note are not copied, so fileOk stays false.
	 */
	public EventRecord(EventRecord eventRecordIn) {
		this.idNum = eventRecordIn.idNum;
		this.eventRecordSourceProperties = new SourcePropertiesBuffer(eventRecordIn.eventRecordSourceProperties);
		this.currDataForm = eventRecordIn.currDataForm;
		copyCalculationData(eventRecordIn);
		this.completeDataRange = eventRecordIn.completeDataRange;
		this.selectedDataRange = eventRecordIn.selectedDataRange;
	}

	public EventRecord(File eventFile) throws IOException,
										SacFileFormatException {
		// The exception from opening or reading propagates, and finally closes the file only if it
		// was opened. An id is consumed only after the header has been read.
		this.fileOk = false;
		SacFile sacFile = null;

		try {
			sacFile = SacFile.openExistingFile(eventFile);
			eventRecordSourceProperties = new SourcePropertiesBuffer(sacFile);
			fileOk = true;
			idNum = nextID++;
			completeDataRange = DataRangeUtils.createDataRange(sacFile);
			this.selectedDataRange = completeDataRange;
			// The selected range and data form must be set before initCalculations, because the
			// markers are placed from them.
			currDataForm = DataForm.JAMASEIS_RAW;
			initCalculations();
		} finally {
			if (sacFile != null)
				sacFile.close();
		}
	}

	public EventRecord(ISourceProperties eventSource, DataRange data,
						long startTime, long endTime) {
		this.idNum = nextID++;
		this.completeDataRange = data;
		// The selection is cut from data between startTime and endTime, while the complete range
		// keeps everything.
		this.selectedDataRange = DataRangeUtils.createDataRange(data,
																startTime,
																endTime);
		this.eventRecordSourceProperties = new SourcePropertiesBuffer(eventSource);
		currDataForm = DataForm.JAMASEIS_RAW;
		initCalculations();
	}

	public boolean addPick(Long newPick){
		// Observers hear PICK only when Picks accepted the new pick.
		boolean pickPlaced = thePicks.addPick(newPick);
		if (pickPlaced)
			notifyObservers(ChangeType.PICK);		
		return pickPlaced;
	}
	
	private void copyCalculationData(EventRecord er) {
		this.isDistanceComputed = er.isDistanceComputed;
		this.isMagnitudeComputed = er.isMagnitudeComputed;
		this.distanceDisplayed = er.distanceDisplayed;
		this.pWaveOn = er.pWaveOn;
		this.ppWaveOn = er.ppWaveOn;
		this.pPWaveOn = er.pPWaveOn;
		this.sWaveOn = er.sWaveOn;
		this.ssWaveOn = er.ssWaveOn;
		this.surfaceWaveOn = er.surfaceWaveOn;
		this.seismogramTimeLocation = er.seismogramTimeLocation;
		this.theDepth = er.theDepth;
		// A fresh Picks keeps pick edits on one record from showing up in the other.
		this.thePicks = new Picks().addAll(er.thePicks);
		this.distance = er.distance;
		this.magType = er.magType;
		this.leftLineTime = er.leftLineTime;
		this.rightLineTime = er.rightLineTime;
		this.leftLineAmp = er.leftLineAmp;
		this.rightLineAmp = er.rightLineAmp;
	}

	/**
	 * Returns the signed sample with the largest absolute value between startTime and endTime.
	 * Ties keep the earliest sample because the comparison is strict.
	 */
	private DataPoint findMax(long startTime, long endTime) {
		DataRange dr = DataRangeUtils.createDataRange(completeDataRange, startTime, endTime);
		// If the window holds no samples, the sample just before the first one later than
		// startTime is used instead. With samples at 0, 10 and 20 ms and a window of 12–18, this
		// returns the sample at 10.
		if (dr.getNumSamples() == 0) {
			for (int i = 0; i < completeDataRange.getNumSamples(); i++)
				if (completeDataRange.getTimeStamp(i) > startTime) {
					long timeStamp = completeDataRange.getTimeStamp(i -1);
					return new DataPoint(timeStamp,
											completeDataRange.getSample(i -1));
				}
		}
		float maxValue = dr.getSample(0);
		float amp = Math.abs(maxValue);
		long timeStamp = dr.getTimeStamp(0);

		// The loop starts at 0 so the first sample is compared again. maxValue starts out signed,
		// and this pass replaces it with an absolute value. For samples 3, -7, 7 the result is -7.
		for (int i = 0; i < dr.getNumSamples(); i++) {
			float newZ  = dr.getSample(i);
			float newAmp = Math.abs(newZ);
			long newTime = dr.getTimeStamp(i);
			if (newAmp > maxValue) {
				maxValue = newAmp;
				amp = newZ;
				timeStamp = newTime;
			}
		}

		DataPoint curMax = new DataPoint(timeStamp, amp);
		return curMax;
	}
	
	public String getChannelCode()
    {
    	return eventRecordSourceProperties.getChannelCode();
    }

	public String getComparatorObject(){
		return StaChaNetLoc.getComparatorObject(this);
	}

	public DataRange getCompleteDataRange() {
		return completeDataRange;
	}

	public DataForm getDataForm() {
		return currDataForm;
	}

	/**
	 * The shift is applied to the complete range, not the selection. With offset 0 the same range
	 * object is returned.
	 */
	public DataRange getDataRange() {
		DataRange forDisplay;
		
		forDisplay = getCompleteDataRange();
		int offset = getDataForm().getOffset();  // use prepared dataForm
		if (offset != 0)
			forDisplay = DataRangeUtils.createOffsetDataRange(forDisplay, offset);
		return forDisplay;
	}
	
 	public double getDegreeDistance() {
		return distance;
	}
	
 	public IDeviceProperties getDeviceType() {
		return eventRecordSourceProperties.getDeviceType();
	}
	
	/**
	 * For example, 10 degrees gives 1111.95 km.
	 */
	public double getDistanceInKM() {
		return distance * DEGREES_TO_KILOMETERS;
	}

	public double getElevation() {
		return eventRecordSourceProperties.getElevation();
	}

 	public FilterDescriptor getFilter() {
		return currDataForm.getFilterDescriptor(); // use prepared dataForm
	}

 	public int getIDNum() { return idNum;}
	
 	public BufferedImage getImage(ImageType imageType) {
 		return images[imageType.ordinal()];
 	}
 	
 	public float getLatitude() {
		return eventRecordSourceProperties.getLatitude();
	}

 	public int getLeftLineAmp() {
		return leftLineAmp;
	}

 	public long getLeftLineTime() {
		return leftLineTime;
	}

 	public String getLocation() {
		return eventRecordSourceProperties.getLocation();
	}

	public String getLocationCode()
	{
		return eventRecordSourceProperties.getLocationCode();
	}

 	public float getLongitude() {
		return eventRecordSourceProperties.getLongitude();
	}

 	public double getMagnitude() {
		// A zero amplitude returns 0 instead of taking the log of zero. This is also the state
		// left when the selection had fewer than two samples.
		if (leftLineAmp == 0) {
			return 0;
		}
		DeviceConstantTableAS1 deviceConstantTable =
									new DeviceConstantTableAS1();
		double T = getPeriod();
		double deviceConstant = deviceConstantTable.getDeviceConstant(T);

		// use "Body Wave" or MAG_TYPE_BODY_WAVE
		if ("Body Wave".equals(magType)) {
			return Math.log10(Math.abs(leftLineAmp) /
						deviceConstant /
						T) +
						(POINT_ZERO_ONE * distance) +
						FIVE_POINT_NINE;
		} else {	// use "Surface Wave" or MAG_TYPE_SURFACE_WAVE
			return Math.log10(Math.abs(leftLineAmp) /
							deviceConstant /
							T) +
							(ONE_POINT_SIX_SIX * Math.log10(distance)) +
							THREE_POINT_THREE;
		}
	}

	public String getMagType() {
		return magType;
	}

 	public String getName() {
		return eventRecordSourceProperties.getName();
	}

 	public String getNetworkCode()
 	{
 		return eventRecordSourceProperties.getNetworkCode();
 	}

 	/**
     * Return the users note for this event.
     */
    public String getNote() {
        return noteText;
    }
    
 	public int getOffset() {
		return currDataForm.getOffset(); // use prepared dataForm
	}

 	public String getPassword() {
 		return "";
 	}

    public double getPeriod() {
		// Converts the millisecond gap between the markers to seconds, so 1000 to 3000 ms gives T
		// = 2.0. The result is negative if the right marker lies before the left one.
		return (rightLineTime - leftLineTime) / MILLIES_PER_SEC; // T
	}

	public Long getPick(long pickStart, long pickEnd){return thePicks.getAPick(pickStart, pickEnd);}
 	
 	public int getRightLineAmp() {
		return rightLineAmp;
	}

 	public long getRightLineTime() {
		return rightLineTime;
	}

	public int getScreenShotInterval() 
	{
		return 0;
	}

 	public long getSeismogramTimeLocation() { return seismogramTimeLocation;}
	
 	public DataRange getSelectedDataRange() {
		return selectedDataRange;
	}

 	public ISourceProperties getSourceProperties(){
 		return eventRecordSourceProperties;
 	}

 	public String getStationCode() {
		return eventRecordSourceProperties.getStationCode();
	}

 	public String getStationText() {
		// Station code, a dash and the record id, then a newline and the formatted latitude and
		// longitude in parentheses.
		return getStationCode() + "-" +
					getIDNum() + "\n(" +
					JamaseisDecimalFormatter.formatLatitude(getLatitude()) +
					", " +
					JamaseisDecimalFormatter.formatLongitude(getLongitude()) +
					")";
	}

 	public WaveDepth getTheDepth() {
		return theDepth;
	}

	public Iterable<Long> getThePicks(){return thePicks;}

	public long getTimeOffset()
	{
		return 0;
	}

 	public String getUniqueId() {
		return eventRecordSourceProperties.getUniqueId();
	}

 	/**
 	 * Restores default analysis state: P, S and surface waves on, the other waves off, no picks,
 	 * zero distance, body-wave magnitude and markers placed across the current selection.
 	 */
 	private void initCalculations() {
		this.theDepth = WaveDepth.NORMAL;
		this.pWaveOn = true;
		this.ppWaveOn = false;
		this.pPWaveOn = false;
		this.sWaveOn = true;
		this.ssWaveOn = false;
		this.surfaceWaveOn = true;
		this.distance = 0.0;
		this.isDistanceComputed = false;
		this.isMagnitudeComputed = false;
		this.distanceDisplayed = false;
		this.thePicks = new Picks();
		this.seismogramTimeLocation = 0;
		magType = MAG_TYPE_BODY_WAVE;
		initializeMagnitudeMarkers();
	}

 	private void initializeMagnitudeMarkers() {
		DataRange oData = DataRangeUtils.createOffsetDataRange(this.selectedDataRange,
														this.currDataForm.getOffset());
		int num = oData.getNumSamples();
		// For 25 samples, start is ceil(2.5) = 3 and end is 22. For 2 samples, both markers land
		// on sample 1, which gives a period of 0.
		if (num >= 2) {
			// place the markers a tenth of the samples in from each end
			int start = (int) Math.ceil((num / MIN_SAMPLE_NUM));

			int end = num - start;
			leftLineTime = oData.getTimeStamp(start);
			leftLineAmp = (int) oData.getSample(start);
			rightLineTime = oData.getTimeStamp(end);
			rightLineAmp = (int) oData.getSample(end);
		} else {
				// With fewer than two samples, the markers sit at the range bounds with zero
				// amplitude.
				leftLineTime = oData.getRangeStartTime();
				leftLineAmp = 0;
				rightLineTime = oData.getRangeEndTime();
				rightLineAmp = 0;
			}
	}

 	public boolean isDistanceComputed() {
		return isDistanceComputed;
	}

 	public boolean isDistanceDisplayed() {
		return distanceDisplayed;
	}

 	public boolean isFileOk() {
		return fileOk;
	}

 	public boolean isMagnitudeComputed() {
		return isMagnitudeComputed;
	}

	public boolean isSendingData()
	{
		return eventRecordSourceProperties.isSendingData();
	}

	public boolean isSendingScreenshots()
	{
		return eventRecordSourceProperties.isSendingScreenshots();
	}
	
	public boolean isWaveOn(WaveType theWaveType) {
		// P and P-shadow share one flag, and Love and Rayleigh share the surface flag. Any other
		// type reports off.
		if (theWaveType.equals(WaveType.PWAVE) ||
				theWaveType.equals(WaveType.PSHADOWWAVE)) {
			return pWaveOn;
		} else if (theWaveType.equals(WaveType.SWAVE)) {
				return sWaveOn;
			} else if (theWaveType.equals(WaveType.PPWAVE)) {
				return ppWaveOn;
			} else if (theWaveType.equals(WaveType.LITTLEPPWAVE)) {
				return pPWaveOn;
			} else if (theWaveType.equals(WaveType.SSWAVE)) {
				return ssWaveOn;
			} else if (theWaveType.equals(WaveType.LOVEWAVES) ||
							theWaveType.equals(WaveType.RAYLEIGHTWAVES)) {
				return surfaceWaveOn;
			} else {
				return false;
			}
	}

	public boolean movePickAtTime(Long oldLoc, Long newLoc){
		// Observers are told only when a pick actually moved.
		boolean moved = thePicks.movePickAtTime(oldLoc, newLoc);
		if(moved)
			notifyObservers(ChangeType.PICK);			
		return moved;
	}

	public boolean movePickInRange(long oldLocFrom, long oldLocTo, Long newLoc){
		boolean moved = thePicks.movePickInRange(oldLocFrom, oldLocTo, newLoc);
		if(moved)
			notifyObservers(ChangeType.PICK);			
		return moved;
	}

	public boolean pickIsAtTime(Long pickLoc)
	{
		return thePicks.pickIsAtTime(pickLoc);
	}
	
	public boolean pickIsInRange(long pickLocFrom, long pickLocTo)
	{
		return thePicks.pickIsInRange(pickLocFrom, pickLocTo);
	}
	
	public boolean removePick(Long pickLoc){
		boolean pickRemoved = thePicks.removeAPick(pickLoc);
		if (pickRemoved)
			notifyObservers(ChangeType.PICK);
		return pickRemoved;
	}

	/**
	 * Only the analysis state is replaced. Source properties, data ranges and the data form are
	 * kept.
	 */
	public void replaceComputations(EventRecord eventRecordIn) {
		copyCalculationData(eventRecordIn);
		notifyObservers(ChangeType.CALCULATIONS);
	}

	public void setDeviceType(IDeviceProperties newDeviceType) {
		eventRecordSourceProperties.setDeviceType(newDeviceType);
		notifyObservers(ChangeType.DEVICE);
	}
	
	/**
	 * Only sets the flag; the distance value itself comes from setSeismogramLocation.
	 */
	public void setDistanceComputed(boolean distance) {
		isDistanceComputed = distance;
		notifyObservers(ChangeType.DISTANCE);
	}

	public void setDistanceDisplayed(boolean distance) {
		distanceDisplayed = distance;
		notifyObservers(ChangeType.DISTDISPLAYED);
	}

	public void setElevation(double newElevation) {
		eventRecordSourceProperties.setElevation(newElevation);
		notifyObservers(ChangeType.STATIONELEVATION);
	}

	public void setFilter(FilterDescriptor newFilter) {
		// A new DataForm is built instead of changing the old one, which keeps copies that share
		// the old form unaffected.
		currDataForm = new DataForm(currDataForm.getOffset(),
									newFilter,
									currDataForm.getMagnification(),
									currDataForm.isMeanOffsetActive());
		notifyObservers(ChangeType.DATAFORM);
	}
	
	public void setImage(ImageType type, BufferedImage image) {
		// Storing an image sends no notification.
		images[type.ordinal()] = image;
	}
	
 	public void setLatitude(float newLatitude) {
		eventRecordSourceProperties.setLatitude(newLatitude);
		notifyObservers(ChangeType.STATIONLOC);
	}

 	public void setLeftLine(long startTime, long endTime) {
	 // Windows lying wholly after the last sample or before the first are rejected.
	 if (startTime > this.completeDataRange.getLastTimeStamp())
		 throw new IllegalArgumentException("startTime after last data point");
	 
	 if (endTime < this.completeDataRange.getFirstTimeStamp())
		 throw new IllegalArgumentException("endTime before first data point");
	 
	 DataPoint maxPoint = findMax(startTime, endTime);
	 leftLineTime = maxPoint.getTime();
	 leftLineAmp = (int) maxPoint.getSample();
	 // The current display offset is added to the raw maximum taken from the complete range.
	 leftLineAmp += currDataForm.getOffset();
	 // The magnitude counts as computed as soon as either marker is placed.
	 isMagnitudeComputed = true;
	 notifyObservers(ChangeType.MAGNITUDE);
	}

 	public void setLocation(String newLocation) {
		eventRecordSourceProperties.setLocation(newLocation);
		notifyObservers(ChangeType.STATIONLOCNAME);
	}

 	public void setLongitude(float newLongitude) {
		eventRecordSourceProperties.setLongitude(newLongitude);
		notifyObservers(ChangeType.STATIONLOC);
	}

 	public void setMagType(String type) {
		magType = type;
		notifyObservers(ChangeType.MAGNITUDE);
	}

 	/**
     * Set the users note for this event.
     */
    public void setNote(String noteText) {
        this.noteText = noteText;
    }
    
 	public void setOffset(int newOffset) {
		// Markers are not recomputed, so amplitudes stored earlier keep the offset that was
		// current when they were set.
		currDataForm = new DataForm(newOffset,
									currDataForm.getFilterDescriptor(),
									currDataForm.getMagnification(),
									currDataForm.isMeanOffsetActive());
		notifyObservers(ChangeType.DATAFORM);
	}

 	public void setRightLine(long startTime, long endTime) {
		 if (startTime > this.completeDataRange.getLastTimeStamp())
			 throw new IllegalArgumentException("startTime after last data point");
		 
		 if (endTime < this.completeDataRange.getFirstTimeStamp())
			 throw new IllegalArgumentException("endTime before first data point");

		 DataPoint maxPoint = findMax(startTime, endTime);
		 rightLineTime = maxPoint.getTime();
		 rightLineAmp = (int) maxPoint.getSample();
		 rightLineAmp += currDataForm.getOffset();
		 isMagnitudeComputed = true;
		 notifyObservers(ChangeType.MAGNITUDE);
	}
	
	/**
	 * Sets the degree distance that getMagnitude uses, but not isDistanceComputed.
	 */
	public void setSeismogramLocation(long loc, double dist){
	    seismogramTimeLocation = loc;
		distance = dist;
		notifyObservers(ChangeType.SEISLOC);
	}
	
 	public void setStationName(String newStationName) {
		eventRecordSourceProperties.setStationName(newStationName);
		notifyObservers(ChangeType.STATIONNAME);
	}

 	public void setTheDepth(WaveDepth depth) {
		theDepth = depth;
		notifyObservers(ChangeType.DEPTH);
	}

 	public void setTimeRange(long startTime, long endTime) {
	 	// Equal start and end times are allowed.
	 	if (startTime > endTime)
		  throw new IllegalArgumentException("startTime after endTime");

		selectedDataRange = DataRangeUtils.createDataRange(this.completeDataRange,
														startTime, endTime);
		// Any markers the user placed are replaced by defaults inside the new window, but
		// isMagnitudeComputed is left as it was.
		initializeMagnitudeMarkers();
		notifyObservers(ChangeType.SELECTION);
	}

 	public void setUniqueId(String newUniqueId) {
		eventRecordSourceProperties.setUniqueId(newUniqueId);
		notifyObservers(ChangeType.STATIONCODE);
	}

 	public void setWave(WaveType theWaveType, boolean isWaveOn) {
		if (theWaveType.equals(WaveType.PWAVE) ||
				theWaveType.equals(WaveType.PSHADOWWAVE)) {
			pWaveOn = isWaveOn;
		} else if (theWaveType.equals(WaveType.SWAVE)) {
				sWaveOn = isWaveOn;
			} else if (theWaveType.equals(WaveType.PPWAVE)) {
				ppWaveOn = isWaveOn;
			} else if (theWaveType.equals(WaveType.LITTLEPPWAVE)) {
				pPWaveOn = isWaveOn;
			} else if (theWaveType.equals(WaveType.SSWAVE)) {
				ssWaveOn = isWaveOn;
			} else if (theWaveType.equals(WaveType.LOVEWAVES) ||
							theWaveType.equals(WaveType.RAYLEIGHTWAVES)) {
				surfaceWaveOn = isWaveOn;
			}
		// WAVES is sent even when the type matched no flag and nothing changed.
		notifyObservers(ChangeType.WAVES);
	}
}

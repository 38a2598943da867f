package com.fendalia.slinkutil.mseed;

import com.fendalia.slinkutil.IMiniSeedMsg;
import com.fendalia.slinkutil.IStaChaNetLoc;
import com.fendalia.slinkutil.LogMgr;
import com.fendalia.slinkutil.MiniSeedMsgHldr;
import com.fendalia.slinkutil.SampleRateInfo;
import com.fendalia.slinkutil.SampleUtils;
import com.fendalia.slinkutil.SeedTime;
import com.fendalia.slinkutil.seisFile.mseed.Blockette1000;
import com.fendalia.slinkutil.seisFile.mseed.Blockette1001;
import com.fendalia.slinkutil.seisFile.mseed.DataHeader;
import com.fendalia.slinkutil.seisFile.mseed.DataRecord;
import com.fendalia.slinkutil.seisFile.mseed.SeedFormatException;

import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TimeConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Creates miniSEED messages, with a supplied encoded data portion. Data msg
 * fields are set as specified.
 *
 */
public class MiniSeedCreator implements EncodedData, TimeConstants {

    /**
     * true for continuation data
     */
    private boolean continuationCode = false;
    /**
     * offset of first data record.
     */
    private int dataBlocketteOffset = 48;
    /**
     * log base 2 of record size (ie, 2exp9 = 512)
     */
    private byte dataRecordLength = 9;

    /**
     * inverse of sample rate
     */
    private double delta;
    /**
     * the encoded data
     */
    private byte[] encodedData;
    /**
     * encoding format
     */
    private byte encodingFormat;
    /**
     * steim frame count
     */
    private byte frameCount = (byte) MiniSeedConstants.MAX_STEIM_FRAMES;
    /**
     * the I/O clock flag
     */
    private byte ioClockFlags = 32;
    /**
     * prefix for text log messages
     */
    private final String logPrefix = "MiniSeedCreator.";
    /**
     * number of samples
     */
    private int numSamples;
    /**
     * record size, ie per Blockette1000 field value
     */
    private int recordSize = 512;
    /**
     * sequence number
     */
    private int sequenceNum;

    /**
     * station chan net loc
     */
    private IStaChaNetLoc staChaNetLoc;

    /**
     * start time
     */
    private long startTime;

    /**
     * timing quality
     */
    private byte timingQuality = 0;

    /**
     * type code
     */
    private char typeCode = 'D';

    /**
     * true if values have been set
     */
    private boolean valuesSet;

    /**
     * word order
     */
    private byte wordOrder = 1;

    /**
     * Constructor
     */
    public MiniSeedCreator() {
    }

    /**
     * Creates the miniSEED message.
     *
     * @return miniSEED message
     * @throws SeedFormatException if an error occurs forming the miniSEED msg
     */
    public IMiniSeedMsg createMiniSeedMsg() throws SeedFormatException {

        // IllegalArgumentException and IOException are rethrown as SeedFormatException, so callers
        // handle a single exception type.
        try {

            // Both checks run before anything is built, so a message is never formed from half-set
            // state. These are the same two conditions that isFull() tests.
            if (staChaNetLoc == null) {
                throw new SeedFormatException("station, channel, network and location not set");
            }

            if (!valuesSet) {
                throw new SeedFormatException("values not set");
            }

            // get the calculated end time
            long endTime = MiniSeedGenerator.getTimeStamp(startTime, numSamples - 1, delta);

            // create the sample rate info from delta (a one-sample record has no time span to give it)
            SampleRateInfo sampleRateInfo = new SampleRateInfo(SampleUtils.getSamplingRate(delta));

            // create the header section
            DataHeader dataHeader = new DataHeader(sequenceNum, typeCode, continuationCode);

            dataHeader.setStationIdentifier(staChaNetLoc.getStationCode());
            dataHeader.setChannelIdentifier(staChaNetLoc.getChannelCode());
            dataHeader.setNetworkCode(staChaNetLoc.getNetworkCode());

            // A location of "--" is written into the header as an empty location.
            String location = staChaNetLoc.getLocationCode();
            if ("--".equals(location)) {
                location = "";
            }

            dataHeader.setLocationIdentifier(location);
            dataHeader.setStartBtime(new SeedTime(startTime).getBtime());
            dataHeader.setIOClockFlags(ioClockFlags);
            dataHeader.setSampleRateFactor(sampleRateInfo.getSampleRateFactor());
            dataHeader.setSampleRateMultiplier(sampleRateInfo.getSampleRateMultiplier());
            // The count must match the blockettes added below, 1000 and 1001. Adding or removing
            // one means changing this value.
            dataHeader.setNumBlockettes((byte) 2);
            // The short cast wraps counts above 32767; for example, 40000 is stored as -25536.
            dataHeader.setNumSamples((short) numSamples);
            dataHeader.setDataBlocketteOffset((short) dataBlocketteOffset);

            // The end time above is the timestamp of sample numSamples - 1, so a single sample
            // gives an end time equal to the start time.
            DataRecord dataRecord = new DataRecord(dataHeader);

            // record size
            dataRecord.setRecordSize(recordSize);

            // set the byte data to the data portion
            dataRecord.setData(getEncodedData());

            // set a Blockette1000
            Blockette1000 blockette1000 = new Blockette1000();
            // dataRecordLength is the log base 2 of the record size and must agree with
            // recordSize. The defaults 9 and 512 match (2^9 = 512), but the two setters do not
            // keep each other in sync.
            blockette1000.setDataRecordLength(dataRecordLength);
            blockette1000.setEncodingFormat(getEncodingFormat());
            blockette1000.setWordOrder(wordOrder);

            dataRecord.addBlockette(blockette1000);
            
            // we also add B1001 to supply steim frame count & timing quality
            Blockette1001 blockette1001 = new Blockette1001();
            blockette1001.setFrameCount(frameCount);
            blockette1001.setTimingQuality(timingQuality);
            dataRecord.addBlockette(blockette1001);
            // blockette1001.toString() is only built when debug level 4 is on.
            if (LogMgr.isDebugLevel4()) {
                LogMgr.usrMsgDebug(
                        logPrefix + "createMiniSeedMsg:  creating B1001 " + blockette1001.toString());
            }

            // create a stream and write it
            ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            DataOutputStream dos = new DataOutputStream(baos);
            dataRecord.write(dos);
            // Flush before toByteArray so every byte written through dos is in baos.
            dos.flush();

            byte[] bytes = baos.toByteArray();

            IMiniSeedMsg miniSeedMsg = new MiniSeedMsgHldr(staChaNetLoc, null,
                    startTime, endTime, delta, bytes, numSamples);

            return miniSeedMsg;

        } catch (IllegalArgumentException | IOException ex) {
            throw new SeedFormatException(ex.toString());
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.fendalia.slinkutil.mseed.EncodedData#getEncodedData()
     */
    @Override
    public byte[] getEncodedData() {
        return encodedData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fendalia.slinkutil.mseed.EncodedData#getEncodingFormat()
     */
    @Override
    public byte getEncodingFormat() {
        return encodingFormat;
    }

    /* (non-Javadoc)
     * @see com.fendalia.slinkutil.mseed.EncodedData#getNumSamples()
     */
    @Override
    public int getNumSamples() {
        return numSamples;
    }

    /* (non-Javadoc)
     * @see com.fendalia.slinkutil.mseed.EncodedData#isFull()
     */
    @Override
    public boolean isFull() {
        // This is true exactly when createMiniSeedMsg would pass its two precondition checks.
        return valuesSet && staChaNetLoc != null;
    }

    /**
     * Sets the continuation flag for this msg.
     *
     * @param cont the continuation flag for this msg
     */
    public void setContinuationCode(boolean cont) {
        continuationCode = cont;
    }

    /**
     * Sets the offset of first data record.
     *
     * @param offset the offset to the data
     */
    public void setDataBlocketteOffset(int offset) {
        dataBlocketteOffset = offset;
    }

    /**
     * Sets the dataRecordLength.
     * <p/>
     * The value is the log <b>base 2</b> of the data record length; for
     * example, 8 (= 2^8 bytes) and 12 (= 2^12 bytes) describe a data record of
     * length 256 and 4096 respectively.
     *
     * @param dataRecLen record len
     */
    public void setDataRecordLength(byte dataRecLen) {
        dataRecordLength = dataRecLen;
    }

    /**
     * Sets the steim frame count. Values outside 0 to 63 are replaced by the
     * maximum steim frame count.
     *
     * @param frameCount5bits frame count
     */
    public void setFrameCount(byte frameCount5bits) {
        // validate count
        if (frameCount5bits < 0 || frameCount5bits > 63) {
            // A byte can hold up to 127, so both negatives and 64 to 127 fall back to
            // MAX_STEIM_FRAMES.
            frameCount5bits = (byte) MiniSeedConstants.MAX_STEIM_FRAMES;
        }
        frameCount = frameCount5bits;
    }

    /**
     * Sets the DataHeader io clock flags.
     *
     * @param flags the DataHeader io clock flags
     */
    public void setIOClockFlags(byte flags) {
        ioClockFlags = flags;
    }

    /**
     * Sets the record size, ie as per blockette 1000.
     *
     * @param recSize record size
     */
    public void setRecordSize(int recSize) {
        recordSize = recSize;
    }

    /**
     * Sets the station channel net and location fields to the specified values.
     *
     * @param scnl StaChaNetLoc to set
     */
    public void setStaChaNetLoc(IStaChaNetLoc scnl) {
        // if not set yet or changed ...
        if (staChaNetLoc == null || !StaChaNetLoc.equals(scnl, staChaNetLoc)) {
            // if already a StaChaNetLoc then ...
            if (scnl instanceof StaChaNetLoc) {
                // simple pass by ref
                staChaNetLoc = (StaChaNetLoc) scnl;
            } else {
                // Other IStaChaNetLoc types are copied into a StaChaNetLoc. A StaChaNetLoc
                // argument is kept by reference, so later changes to it show here. An equal value
                // leaves the current object in place.
                staChaNetLoc = new StaChaNetLoc(scnl);
            }
        }
    }

    /**
     * Sets the station, network, channel and location fields to the specified
     * values. Values are trimmed of whitespace and truncated to appropriate
     * lengths.
     *
     * @param station string
     * @param network string
     * @param channel string
     * @param location string
     */
    public void setStaChaNetLoc(String station, String network, String channel, String location) {
        // Codes are normalized before comparing, so inputs that normalize to the current codes
        // keep the existing object. The limits are station 5, network 2, channel 3 and location 2
        // characters.
        station = StaChaNetLoc.trimUpper(station, 5);
        network = StaChaNetLoc.trimUpper(network, 2);
        channel = StaChaNetLoc.trimUpper(channel, 3);
        location = StaChaNetLoc.trimUpper(location, 2);
        // test quick if pieces are changed
        // if this is null,
        // or sta not eq, or chan not eq, or net not eq, or loc not eq
        if (staChaNetLoc == null || !station.equals(staChaNetLoc.getStationCode()) ||
                !network.equals(staChaNetLoc.getNetworkCode()) ||
                !channel.equals(staChaNetLoc.getChannelCode()) ||
                !location.equals(staChaNetLoc.getLocationCode())) {
            staChaNetLoc = new StaChaNetLoc(station, network, channel, location);
        }
    }

    /**
     * Sets the timing quality.
     *
     * @param timingQuality the timing quality
     */
    public void setTimingQuality(byte timingQuality) {
        // Out-of-range values are replaced by 0 rather than clamped, so 120 is stored as 0.
        if (timingQuality < 0 || timingQuality > 100) {
            timingQuality = 0;
        }
        this.timingQuality = timingQuality;
    }

    /**
     * Sets the type code to the specified value.
     *
     * @param code the type code, data recs should be 'D' (default)
     */
    public void setTypeCode(char code) {
        // A NUL char falls back to the data record type 'D'.
        if (code == 0) {
            code = 'D';
        }
        typeCode = code;
    }

    /**
     * Sets the fields to the specified values. NOTE: Must be called at least
     * once to set values; msgs are NOT created without at least one call.
     *
     * @param delta         period of samples in milliseconds, ie 1000.0/sample rate
     * @param encodedData   the data array
     * @param encodingFormat encoding format
     * @param numSamples     number of samples
     * @param sequenceNum    sequence number
     * @param startTime      start time
     */
    public void setValues(double delta, byte[] encodedData, byte encodingFormat,
                          int numSamples, int sequenceNum, long startTime) {
        valuesSet = false;
        this.delta = delta;
        // The array is kept by reference, so changes made to it before createMiniSeedMsg are
        // written into the message.
        this.encodedData = encodedData;
        this.encodingFormat = encodingFormat;
        this.numSamples = numSamples;
        this.sequenceNum = sequenceNum;
        this.startTime = startTime;
        valuesSet = true;
    }

    /**
     * Sets the word order of this msg.
     *
     * @param wordOrder the word order of this msg
     */
    public void setWordOrder(byte wordOrder) {
        this.wordOrder = wordOrder;
    }

}

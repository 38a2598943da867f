package com.fendalia.slinkutil;

import com.fendalia.slinkutil.mseed.DataEncoder;
import com.fendalia.slinkutil.mseed.EncodedData;
import com.fendalia.slinkutil.mseed.FloatCodec;
import com.fendalia.slinkutil.mseed.IntCodec;
import com.fendalia.slinkutil.mseed.MiniSeedConstants;
import com.fendalia.slinkutil.mseed.MiniSeedCreator;
import com.fendalia.slinkutil.mseed.MiniSeedGenerator;
import com.fendalia.slinkutil.mseed.Steim1Codec;
import com.fendalia.slinkutil.mseed.Steim2Codec;
import com.fendalia.slinkutil.seisFile.mseed.SeedFormatException;

import edu.valrotra.epo.jamaseis.datamanager.ISegment;

/**
 * The base of the message managers: it turns the samples of incoming data into miniSEED
 * records, encoded with the codec the configuration names, and hands each record to
 * {@link #processMiniSeedMessage(IMiniSeedMsg)}.
 *
 */
public abstract class AbstractMessageManager
   implements IMessageManager, IMiniSeedMessageProcessor
{
   /**
    * Most samples copied for one record: every byte of the data holds at most two samples
    * (Steim2 packs seven 4-bit differences in a word).
    */
   private static final int MAX_RECORD_SAMPLES =
      (MiniSeedConstants.RECORD_SIZE - MiniSeedConstants.DATA_OFFSET) * 2;

   /**
    * Creates the encoder for a codec name.
    * @param codec the codec name (see {@link IConfigParams#getMiniseedCodec()}).
    * @return the encoder, Steim2 for an unknown name.
    */
   private static DataEncoder createDataEncoder(String codec)
   {
      if (IConfigParams.FLOAT_CODEC.equalsIgnoreCase(codec))
      {
         return new FloatCodec();
      }
      if (IConfigParams.INTEGER_CODEC.equalsIgnoreCase(codec))
      {
         return new IntCodec();
      }
      if (IConfigParams.STEIM1_MINISEED_CODEC.equalsIgnoreCase(codec))
      {
         return new Steim1Codec();
      }
      return new Steim2Codec();
   }

   /** The configuration parameters. */
   private final IConfigParams configParams;

   /** Prefix for log messages. */
   private final String logPrefix;

   /** Creates the records. */
   private final MiniSeedCreator miniSeedCreator = new MiniSeedCreator();

   /** The sequence number of the last record. */
   private int sequenceNum;

   /**
    * Creates the message manager.
    * @param staChaNetLoc the station, channel, network and location of the data.
    * @param configParams the configuration parameters.
    */
   public AbstractMessageManager(IStaChaNetLoc staChaNetLoc, IConfigParams configParams)
   {
      this.configParams = configParams;
      logPrefix = "AbstractMessageManager(" + staChaNetLoc.getUniqueId() + ").";
      miniSeedCreator.setStaChaNetLoc(staChaNetLoc);
   }

   /**
    * Encodes the samples into miniSEED records and processes each record.
    * @param dataInfo the data information.
    */
   @Override
   public void processMessage(IDataInfo dataInfo)
   {
      int numSamples = dataInfo.getNumSamples();
      long firstTimeStamp = dataInfo.getFirstTimeStamp();
      double delta = dataInfo instanceof ISegment ? ((ISegment)dataInfo).getDelta() :
         SampleUtils.getDelta(firstTimeStamp, dataInfo.getLastTimeStamp(), numSamples);
      ISamples samples = dataInfo.getSamples();
      DataEncoder encoder = createDataEncoder(configParams.getMiniseedCodec());
      int[] recordSamples = new int[Math.min(numSamples, MAX_RECORD_SAMPLES)];
      int sampleIndex = 0;
      while (sampleIndex < numSamples)
      {
         int n = Math.min(numSamples - sampleIndex, recordSamples.length);
         samples.copy(sampleIndex, recordSamples, 0, n);
         if (sampleIndex == 0)
         {
            // no sample before the first one, so its difference is 0
            encoder.setBias(recordSamples[0]);
         }
         EncodedData encodedData = encoder.encode(recordSamples, n);
         int encodedSamples = encodedData.getNumSamples();
         sequenceNum = sequenceNum % 999999 + 1;
         miniSeedCreator.setValues(delta, encodedData.getEncodedData(),
            encodedData.getEncodingFormat(), encodedSamples, sequenceNum,
            MiniSeedGenerator.getTimeStamp(firstTimeStamp, sampleIndex, delta));
         try
         {
            processMiniSeedMessage(miniSeedCreator.createMiniSeedMsg());
         }
         catch (SeedFormatException ex)
         {
            LogMgr.usrMsgWarning(logPrefix + "processMessage: could not create miniSEED record", ex);
            return;
         }
         encoder.setBias(recordSamples[encodedSamples - 1]);
         sampleIndex += encodedSamples;
      }
   }
}

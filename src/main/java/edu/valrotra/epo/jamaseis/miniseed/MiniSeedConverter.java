/*
 * Decodes the first miniSEED record in a byte array into a samples segment covering a time range
 * that the caller supplies. The record must be a data record, its decoded sample count must equal
 * the header count, and its header start time must match the expected start. Any mismatch, codec
 * error or format error becomes an IOException, and the reader is closed on every path.
 */
package edu.valrotra.epo.jamaseis.miniseed;

import com.fendalia.slinkutil.ISamples;
import com.fendalia.slinkutil.SeedTime;
import com.fendalia.slinkutil.seedcodec.Codec;
import com.fendalia.slinkutil.seedcodec.CodecException;
import com.fendalia.slinkutil.seisFile.mseed.DataRecord;
import com.fendalia.slinkutil.seisFile.mseed.MiniSeedRead;
import com.fendalia.slinkutil.seisFile.mseed.SeedFormatException;
import com.fendalia.slinkutil.seisFile.mseed.SeedRecord;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.SamplesSegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;

import java.io.IOException;

public class MiniSeedConverter {

	/**
	 * Only the first record in bytes is read. startTime must match that record's start, while
	 * endTime is passed to the segment unchecked.
	 */
	public static Segment makeSegment(long startTime, long endTime, byte[] bytes) throws IOException {
		MiniSeedRead reader = new MiniSeedRead(bytes);
		try {
			SeedRecord seedRecord = reader.getNextRecord();
			if (seedRecord instanceof DataRecord) {
				DataRecord dataRecord = (DataRecord)seedRecord;
				int numSamples = dataRecord.getHeader().getNumSamples();
				byte encodingFormat = dataRecord.getEncodingFormat();
				// Decoding uses the record's own encoding format and byte-order flag.
				ISamples samples = Codec.decode(encodingFormat, dataRecord.getData(), numSamples, dataRecord.isSwapBytes());
				if (samples.getNumSamples() != numSamples) {
					throw new IOException("miniSEED decoded samples length (" + samples.getNumSamples() + " does not match the number of samples (" + numSamples + ")");
				}
				// A zero difference means the times match; the error message reports the
				// difference, not the header time.
				long timeDifference = SeedTime.isEqual(dataRecord.getHeader().getStartBtime(), startTime);
				if (timeDifference != 0L) {
					throw new IOException("miniSEED header start time (" + timeDifference + " does not match the start time (" + startTime + ")");
				}
				double sampleRate = dataRecord.getHeader().getSampleRate();  // Hz
				// The spacing between samples is derived from the header sample rate in Hz.
				double delta = SamplesSegment.getDelta(sampleRate);
				return SamplesSegment.makeSegment(samples, startTime, endTime, delta);
			} else {
				throw new IOException("miniSEED unexpected record class: " + seedRecord.getClass().getName());
			}
		} catch (CodecException e) {
			throw new IOException("miniSEED decoding error: " + e.toString());
		} catch (SeedFormatException e) {
			throw new IOException("miniSEED format error: " + e.toString());
		} finally {
			// Closing in finally runs after a successful return and after each thrown exception.
			UtilFns.closeQuietly(reader);
		}
	}

}

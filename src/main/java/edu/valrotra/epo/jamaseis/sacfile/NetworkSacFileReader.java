package edu.valrotra.epo.jamaseis.sacfile;

import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Class for storing the data from a Jamaseis SAC file.
 */
public final class NetworkSacFileReader
{
	// The number of bytes at the beginning of the SAC file that
	// come before the actual raw data.  This is the length of the SAC file header.
	
	private static final int SIZE_OF_HEADER_IN_BYTES = 632;
	
	private static final int NUM_BYTES_IN_INSTRUMENT_NAME = 8;
	private static final int NUM_BYTES_IN_NEWTWORK_CODE = 8;
	private static final int NUM_BYTES_IN_STATION_CODE = 8;
	
	private static final int CURRENT_SAC_VERSION_NUM = 6;
	
	private static final int INITIAL_SAMPLE_CAPACITY = 4096;
	
	private final int versionNumber;
	
	private final float latitude;
	private final float longitude;
	private final float elevation;
	
	private final long startTime;
	private final long endTime;
	
	private final String stationCode;
	
	private final String networkCode;
	
	private final String instrumentName;
	
	private final int numSamples;
	
	/** The raw sample data values that were read from the stream. */
	
	private final float[] data;
	
	
	
	/**
	 * Reads a 632-byte header, then numSamples floats, then closes the stream. Throws
	 * SacFileFormatException for a short stream, a version other than 6, or a negative sample
	 * count.
	 */
	public NetworkSacFileReader(InputStream stream)
		throws SacFileFormatException, IOException
	{
		// Read the header bytes.
		
		byte[] bytes = new byte[SIZE_OF_HEADER_IN_BYTES];
		if (stream.readNBytes(bytes, 0, bytes.length) < SIZE_OF_HEADER_IN_BYTES)
		{
			throw new SacFileFormatException("file is too short.");
		}
		// ByteBuffer is big-endian by default, so header numbers are read big-endian. The absolute
		// getFloat and getInt calls below do not move the position.
		ByteBuffer headerBuffer = ByteBuffer.wrap(bytes);
		
		headerBuffer.rewind();		
		
		// Parse out the location info from the header.
		
		latitude = headerBuffer.getFloat(124);
		longitude = headerBuffer.getFloat(128);
		elevation = headerBuffer.getFloat(132);
		
		// Parse out the start and end times.
		
		int year = headerBuffer.getInt(280);
		int day = headerBuffer.getInt(284);
		int hour = headerBuffer.getInt(288);
		int minute = headerBuffer.getInt(292);
		int second = headerBuffer.getInt(296);
		int millisecond = headerBuffer.getInt(300);
		// Offset 284 holds the day of year. It is passed as the day, with January as the month.
		startTime = JamaseisCalendar.computeTime(year, Calendar.JANUARY, day, hour, minute, second, millisecond);
		
		float delta = headerBuffer.getFloat(24);
		endTime = SacFile.getEndTime(startTime, delta);
		
		// The SAC version number.
		
		versionNumber = headerBuffer.getInt(304);
		if (versionNumber != CURRENT_SAC_VERSION_NUM)
		{
			throw new SacFileFormatException("bad version number: " + versionNumber);
		}
		
		// Read how many samples are in this file.
		
		numSamples = headerBuffer.getInt(316);
		// Zero is accepted and gives an empty data array.
		if (numSamples < 0)
		{
			throw new SacFileFormatException("bad number of samples: " + numSamples);
		}
		
		// Parse out the station code.
		
		StringBuilder sb = new StringBuilder();
		// Text fields are 8 bytes each and end at the first NUL byte or after 8 bytes. Each byte
		// becomes one char. The instrument field at 624 ends exactly at byte 632, the end of the
		// header.
		headerBuffer.position(440);
		
		for (int i = 0; i < NUM_BYTES_IN_STATION_CODE; i++)
		{
			byte b = headerBuffer.get();
			if (b == 0)
			{
				break;
			}
			else
			{
				sb.append((char) b);
			}
		}
		stationCode = sb.toString();
		
		// Get the network code.
		
		sb = new StringBuilder();
		headerBuffer.position(608);
		for (int i = 0; i < NUM_BYTES_IN_NEWTWORK_CODE; i++)
		{
			byte b = headerBuffer.get();
			if (b == 0)
			{
				break;
			}
			else
			{
				sb.append((char) b);
			}
		}
		networkCode = sb.toString();
		
		// Get the instrument name.
		
		sb = new StringBuilder();
		headerBuffer.position(624);
		
		for (int i = 0; i < NUM_BYTES_IN_INSTRUMENT_NAME; i++)
		{
			byte b = headerBuffer.get();
			if (b == 0)
			{
				break;
			}
			else
			{
				sb.append((char) b);
			}
		}
		instrumentName = sb.toString();
		
		// Read all of the sample values from the stream.
		
		DataInputStream dataInput = new DataInputStream(stream);
		
		// Capacity starts at no more than 4096, so a huge count in the header allocates nothing
		// large before the samples arrive. It doubles but never passes numSamples. For 10000
		// samples: 4096, then 8192, then 10000. So data.length always equals numSamples.
		float[] samples = new float[Math.min(numSamples, INITIAL_SAMPLE_CAPACITY)];
		for (int i = 0; i < numSamples; i++)
		{
			// readFloat throws EOFException if the stream ends early. The read comes before the
			// array grows, so no growth happens for values that never arrive.
			float currentSample = dataInput.readFloat();
			if (i == samples.length)
			{
				samples = Arrays.copyOf(samples, (int) Math.min(numSamples, (long) samples.length * 2));
			}
			samples[i] = currentSample;
		}
		data = samples;
		
		// Closing the DataInputStream also closes the caller's stream. This happens only when
		// parsing succeeds.
		dataInput.close();
		stream.close();
	}
	
	/**
	 * @return The elevation of the station that recorded this
	 * data.
	 */
	
	public double getElevation()
	{
		return elevation;
	}
	
	/**
	 * @return The end time for this SAC file.
	 */
	
	public long getEndTime()
	{
		return endTime;
	}
	
	/**
	 * @return The code of the instrument that generated the data
	 * stored in this file.
	 */
	
	public String getInstrumentName()
	{
		return instrumentName;
	}
	
	/**
	 * @return The latitude of the station where the data
	 * in this file was recorded.
	 */
	
	public float getLatitude()
	{
		return latitude;
	}
	
	/**
	 * @return The longitude of the station where the data
	 * in this file was recorded.
	 */
	
	public float getLongitude()
	{
		return longitude;
	}
	
	/**
	 * @return The network code.
	 */
	
	public String getNetworkCode()
	{
		return networkCode;
	}
	
	/**
	 * @return The number of samples in this file.
	 */
	
	public int getNumSamples()
	{
		return numSamples;
	}
	
	/**
	 * @param index The index of the sample in the array of samples.
	 * @return The value of the nth sample where n = "index."
	 */
	
	public float getSample(int index)
	{
		return data[index];
	}
	
	/**
	 * @return The array of all samples in this file.
	 */
	
	public float[] getSamples()
	{
		// This is the internal array itself. Writes to it change what getSample returns.
		return data;
	}
	
	/**
	 * @return The start time for this SAC file.
	 */
	
	public long getStartTime()
	{
		return startTime;
	}
	
	/**
	 * @return The code of the station where the data
	 * in this file was recorded.
	 */
	
	public String getStationCode()
	{
		return stationCode;
	}
	
	/**
	 * @return The version number of this SAC file.
	 */
	
	public int getVersionNumber()
	{
		return versionNumber;
	}
}

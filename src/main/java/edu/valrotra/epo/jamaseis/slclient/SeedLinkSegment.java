/*
 * Wraps decoded SeedLink samples as a SamplesSegment that also carries the raw message bytes, so
 * it can serve as an IDataMessage. makeSegment is the entry point; it converts samples per second
 * to a sample interval with SegmentUtils.getDelta before building the segment.
 */
package edu.valrotra.epo.jamaseis.slclient;

import com.fendalia.slinkutil.ISamples;

import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.datamanager.SamplesSegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.datamanager.SegmentUtils;
import edu.valrotra.epo.jamaseis.datamanager.ZeroSegment;

/**
 * Class and static methods for converting ISamples object into a Segment object
 */
public class SeedLinkSegment extends SamplesSegment implements IDataMessage 
{
	private final byte messageDataArray[];

	public static Segment makeSegment(ISamples samples, long startTime, long endTime, double samplesPerSecond, byte msgBuffer[] )
	{
		// Zero samples, or an IllegalArgumentException from the constructor, returns the shared
		// empty ZeroSegment instead.
		if ( samples.getNumSamples() > 0 )
		{
			try 
			{
				return new SeedLinkSegment(samples, startTime, endTime, SegmentUtils.getDelta(samplesPerSecond), msgBuffer);
			}
			catch ( IllegalArgumentException e ) {}
		}
		return ZeroSegment.getEmpty();
	}	
	
	
	/* 
	 * Create a Segment object from an ISamples object
	 */
	protected SeedLinkSegment(ISamples samples, long startTime, long endTime, double delta, byte[] messageDataArray)
	{
		super(samples,startTime, endTime, delta);
		// The array is stored as given and handed back by getMessageDataArray, so caller and
		// segment share it.
		this.messageDataArray = messageDataArray;
	}


	@Override
	public byte getBitWidth()
	{
		return 0;	
	}


	@Override
	public byte[] getMessageDataArray()
	{
		return messageDataArray;
	}
	
	
}

/*
 * Base segment that stores its last timestamp in a field set through setLastTimeStamp, which reads
 * 0 until set, and derives delta through SegmentUtils.
 */
package edu.valrotra.epo.jamaseis.datamanager;

public abstract class BaseSegment extends AbstractSegment {

	private long endTime;

	@Override
	public double getDelta() {
		return SegmentUtils.getDelta(this);
	}

	@Override
	public final long getLastTimeStamp() {
		return this.endTime;
	}

	public final void setLastTimeStamp(long time) {
		this.endTime = time;
	}
}

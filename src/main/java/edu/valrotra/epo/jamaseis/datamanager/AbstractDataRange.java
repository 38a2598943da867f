/*
 * Base for immutable data ranges. It checks the start and end times once at construction through
 * UtilFns.validateRange, which can throw RangeException, then keeps them in final fields behind
 * final getters.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import edu.valrotra.epo.jamaseis.common.RangeException;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;

public abstract class AbstractDataRange implements DataRange, TimeConstants {

	private final long rangeEndTime;

	private final long rangeStartTime;

	AbstractDataRange(long rangeStartTime, long rangeEndTime)
			throws RangeException {
		UtilFns.validateRange(rangeStartTime, rangeEndTime);
		this.rangeStartTime = rangeStartTime;
		this.rangeEndTime = rangeEndTime;
	}

	@Override
	public final long getRangeEndTime() {
		return this.rangeEndTime;
	}

	@Override
	public final long getRangeStartTime() {
		return this.rangeStartTime;
	}
}

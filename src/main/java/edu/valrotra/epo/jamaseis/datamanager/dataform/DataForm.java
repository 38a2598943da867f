package edu.valrotra.epo.jamaseis.datamanager.dataform;

import edu.valrotra.epo.jamaseis.filter.FilterDescriptor;
import edu.valrotra.epo.jamaseis.filter.FilterFactory;

/**
 * Describes a form of the data: the offset, filter and magnification applied
 * to it and whether the mean offset is removed.
 * <p>
 * Each 'form' of the data is absolute, meaning that it is not an operation on
 * the previous data form but is instead an independent form.
 * </p>
 */
public final class DataForm {

	/**
	 * Presets differ in magnification and mean-offset removal, which equals and hashCode ignore,
	 * so presets that differ only in those count as equal.
	 */
	private static final int DMC_DEFAULT_MAGNIFICATION = 2;
	private static final int JAMASEIS_DEFAULT_MAGNIFICATION = 50;
	private static final boolean DMC_RAW_MEAN_OFFSET_ACTIVE = true;
	private static final boolean JAMASEIS_RAW_MEAN_OFFSET_ACTIVE = false;
	public static final DataForm DMC_RAW = new DataForm(0,
			FilterFactory.getNoneFilter(), DMC_DEFAULT_MAGNIFICATION,
			DMC_RAW_MEAN_OFFSET_ACTIVE);
	public static final DataForm JAMASEIS_RAW = new DataForm(0,
			FilterFactory.getNoneFilter(), JAMASEIS_DEFAULT_MAGNIFICATION,
			JAMASEIS_RAW_MEAN_OFFSET_ACTIVE);
	public static final DataForm RASPBERRY_SHAKE = new DataForm(0, FilterFactory.makeLowPassFilter(5.0), 100, false);
	private static final boolean REMOTE_RAW_MEAN_OFFSET_ACTIVE = true;
	public static final DataForm REMOTE_RAW;

	// The default form of data
	public static final DataForm RAW;

	static {
		REMOTE_RAW = new DataForm(0, FilterFactory.getNoneFilter(),
				JAMASEIS_DEFAULT_MAGNIFICATION, REMOTE_RAW_MEAN_OFFSET_ACTIVE);

		// RAW is the same instance as REMOTE_RAW: no filter, magnification 50, mean offset
		// removed.
		RAW = REMOTE_RAW;
	}

	/**
	 * An additive offset to be added to the current data values.
	 */
	private int offset;

	/**
	 * The Filter to use on the data.
	 */
	private FilterDescriptor filterDescriptor;

	/**
	 * The magnification factor to apply to the data.
	 */
	private int magnification;

	/**
	 * Used to determine if the mean offset should be removed from the data.
	 */
	private boolean meanOffsetActive;

	/**
	 * Copies the field values; the filter descriptor is shared with the other form, not copied.
	 */
	public DataForm(DataForm other) {
		offset = other.getOffset();
		filterDescriptor = other.getFilterDescriptor();
		magnification = other.getMagnification();
		meanOffsetActive = other.isMeanOffsetActive();
	}

	public DataForm(int offset, FilterDescriptor filterDescriptor, int magnification, boolean meanOffsetActive) {
		this.offset = offset;
		this.filterDescriptor = filterDescriptor;
		this.magnification = magnification;
		this.meanOffsetActive = meanOffsetActive;
	}

	/**
	 * Equality compares only the offset and the filter descriptor; magnification and mean-offset
	 * removal are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (this.getClass() != o.getClass())
			return false;

		final DataForm df = (DataForm) o;

		if (offset != df.offset)
			return false;

		// Two null descriptors count as equal; otherwise the descriptor's own equals decides.
		if (filterDescriptor != df.filterDescriptor && (filterDescriptor == null || !filterDescriptor.equals(df.filterDescriptor)))
			return false;

		return true;
	}

	public FilterDescriptor getFilterDescriptor() {
		return filterDescriptor;
	}

	public int getMagnification() {
		return magnification;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Uses the same two fields as equals, so equal forms hash alike.
	 */
	@Override
	public int hashCode() {
		int hash = 3;

		hash = 67 * hash + this.offset;
		hash = 67 * hash + (this.filterDescriptor != null ? this.filterDescriptor.hashCode() : 0);

		return hash;
	}

	public boolean isMeanOffsetActive() {
		return meanOffsetActive;
	}
}

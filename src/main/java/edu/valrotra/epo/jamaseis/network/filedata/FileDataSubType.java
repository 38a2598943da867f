package edu.valrotra.epo.jamaseis.network.filedata;

@SuppressWarnings("javadoc")
public enum FileDataSubType {
	/**
	 * Each constant's ordinal is sent over the network, so new constants belong at the end.
	 */
	SCREENSHOT;

	// "Constant" functions

	/**
	 * @return data sub type, default; currently SCREENSHOT
	 */
	public static FileDataSubType getDefault() {
		return SCREENSHOT;
	}

	/**
	 * Checked ordinal lookup for data sub type.
	 * 
	 * @param value
	 *            an ordinal() value.
	 * @param fileDataSubType
	 *            a fallback value to return if an exact match to any data sub
	 *            type is not found; if this parameter is <tt>null</tt> then
	 *            {@link #getDefault()} will be returned.
	 * @return exact match based on value; otherwise if fileDataSubType is
	 *         not null, returns fileDataSubType, else getDefault().
	 */
	public static FileDataSubType valueOf(final int value, FileDataSubType fileDataSubType) {
		if (fileDataSubType == null) {
			fileDataSubType = FileDataSubType.getDefault();
		}
		final FileDataSubType[] values = FileDataSubType.values();
		// Out-of-range values, negatives included, return the fallback. For example, valueOf(5,
		// null) returns SCREENSHOT.
		if (value >= 0 && value < values.length && fileDataSubType != values[value]) {
			fileDataSubType = values[value];
		}
		return fileDataSubType;
	}
}

/*
 * Serial stop-bit settings whose text is taken from the constant names; lookups by text or by
 * number fall back to one stop bit.
 */
package edu.valrotra.epo.jamaseis.device;

public enum Stopbits {
	STOPBITS_1(1),
	STOPBITS_2(2),
	STOPBITS_1_5(3),
	;
	
	/**
	 * Strips the prefix from the name, so STOPBITS_1_5 prints as "1_5" and parse expects that
	 * form.
	 */
	private final String text = name().substring("STOPBITS_".length());
	private final int value;
	
	public static Stopbits getDefault() {
		return STOPBITS_1;
	}
	
	public static Stopbits parse(String s) {
		for (Stopbits stopbits : values()) {
			if (stopbits.toString().equals(s))
				return stopbits;
		}
		return getDefault();
	}
	
	public static Stopbits valueOf(int value) {
		for (Stopbits stopbits : values()) {
			if (stopbits.getValue() == value)
				return stopbits;
		}
		return getDefault();
	}
	
	Stopbits(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return text;
	}
}

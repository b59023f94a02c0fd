// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves:
// only the members that this project and its example call.
package com.adobe.fre;

public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() {
		// A boolean value throws ClassCastException here, while AIR throws
		// FRETypeMismatchException.
		return (String) value;
	}

	/** The host's read-back of the value: a string, true/false, or null. */
	@Override
	public String toString() {
		return String.valueOf(value);
	}

}

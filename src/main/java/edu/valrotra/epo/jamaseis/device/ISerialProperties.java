/*
 * Read-only view of a serial device's settings: line parameters, data threshold, zero value,
 * startup and shutdown strings, translator algorithm and channel count, with SerialPropertiesConst
 * defaults in scope.
 */
package edu.valrotra.epo.jamaseis.device;

public interface ISerialProperties extends SerialPropertiesConst
{
	public int getBaudRate();
	public int getDataBits();
	public int getDataThreshold();
	public boolean getDTR();
	public int getFlowControl();
	public int getKey();
	public String getName();
	public int getNumChannels();
	public int getParity();
	public String getShutdownString();
	public String getStartupString();
	public int getStopBit();
	public TranslatorAlgorithm getTranslate();
	public int getZeroValue();
}

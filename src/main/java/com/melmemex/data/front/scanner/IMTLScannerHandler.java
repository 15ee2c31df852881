/*
 * Receives the statements an IMTLScanner finds, with one callback per statement kind. Comments and
 * material names arrive as strings, colours as red, green and blue IFastFloat triples, single
 * numeric values as one IFastFloat, and texture file names as strings. Every callback may throw
 * WFException, which the scan methods also declare, so a handler can end a scan by throwing.
 */
package com.melmemex.data.front.scanner;

import com.melmemex.data.front.common.IFastFloat;
import com.melmemex.data.front.error.WFException;

public interface IMTLScannerHandler
{
	public void onComment(String comment) throws WFException;
	
	public void onMaterial(String name) throws WFException;
	
	public void onAmbientColorRGB(
		IFastFloat red, IFastFloat green, IFastFloat blue)
		throws WFException;
	
	public void onDiffuseColorRGB(
		IFastFloat red, IFastFloat green, IFastFloat blue)
		throws WFException;
	
	public void onSpecularColorRGB(
		IFastFloat red, IFastFloat green, IFastFloat blue)
		throws WFException;
	
	public void onSpecularExponent(IFastFloat exponent)
		throws WFException;
	
	public void onDissolve(IFastFloat dissolve)
		throws WFException;
	
	public void onTransmissionColorRGB(
		IFastFloat red, IFastFloat green, IFastFloat blue)
		throws WFException;
	
	public void onAmbientTexture(String filename)
		throws WFException;
	
	public void onDiffuseTexture(String filename)
		throws WFException;
	
	public void onSpecularTexture(String filename)
		throws WFException;
	
	public void onSpecularExponentTexture(String filename)
		throws WFException;
	
	public void onDissolveTexture(String filename)
		throws WFException;
}

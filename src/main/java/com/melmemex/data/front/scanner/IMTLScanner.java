/*
 * Contract for scanning a text source and reporting its statements to an IMTLScannerHandler,
 * reading from either a BufferedReader or a raw InputStream.
 */
package com.melmemex.data.front.scanner;

import com.melmemex.data.front.error.WFException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

public interface IMTLScanner
{
	public void scan(BufferedReader input, IMTLScannerHandler handler)
		throws WFException, IOException;
	
	public void scan(InputStream input, IMTLScannerHandler handler)
		throws WFException, IOException;
}

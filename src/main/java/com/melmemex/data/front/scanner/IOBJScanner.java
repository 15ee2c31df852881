/*
 * Contract for scanning a text source and reporting its statements to an IOBJScannerHandler,
 * reading from either a BufferedReader or a raw InputStream.
 */
package com.melmemex.data.front.scanner;

import com.melmemex.data.front.error.WFException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

public interface IOBJScanner
{
	public void scan(BufferedReader input, IOBJScannerHandler handler)
		throws WFException, IOException;
	
	public void scan(InputStream input, IOBJScannerHandler handler)
		throws WFException, IOException;
}

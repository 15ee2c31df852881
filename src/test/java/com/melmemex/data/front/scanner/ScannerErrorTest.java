/*
 * Each malformed OBJ line must make scanOBJ throw WFCorruptException: a non-numeric coordinate, a
 * non-numeric texture index, or a normal with two of its three numbers.
 */
package com.melmemex.data.front.scanner;

import static org.junit.Assert.assertThrows;

import com.melmemex.data.front.error.WFCorruptException;

import org.junit.Test;

public class ScannerErrorTest
{
	@Test
	public void badNumberOrShortStatementIsCorrupt()
	{
		for (String obj : new String[] {"v 1 x 3", "f 1 2/a 3", "vn 1 2"})
		{
			assertThrows(obj, WFCorruptException.class,
				() -> RecordingHandler.scanOBJ(obj));
		}
	}
}

/*
 * Scans an OBJ text and compares the recorded callbacks. The comment is trimmed, "mtllib" with two
 * names gives two callbacks, and the blank line and "g side" give none. Missing w and texture
 * components arrive as null, a continued face line is read as one face, and empty index slots such
 * as "3//1" are null.
 */
package com.melmemex.data.front.scanner;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class OBJScannerTest
{
	@Test
	public void scansEachStatementInOrder() throws Exception
	{
		final String obj = String.join("\n",
			"#  cube part ",
			"mtllib a.mtl b.mtl",
			"",
			"o cube",
			"v 1 2 3",
			"  v 1 2 3 0.5",
			"vt 0.25",
			"vt 0.25 0.75 1",
			"vn 0 1 0",
			"g side",
			"usemtl red",
			"f 1 2/1 \\",
			"3//1 4/2/1");
		
		assertEquals(Arrays.asList(
			"comment cube part",
			"mtllib a.mtl",
			"mtllib b.mtl",
			"o cube",
			"v 1.0 2.0 3.0 null",
			"v 1.0 2.0 3.0 0.5",
			"vt 0.25 null null",
			"vt 0.25 0.75 1.0",
			"vn 0.0 1.0 0.0",
			"usemtl red",
			"f(",
			"ref 1 null null",
			"ref 2 1 null",
			"ref 3 null 1",
			"ref 4 2 1",
			")f"), RecordingHandler.scanOBJ(obj));
	}
}

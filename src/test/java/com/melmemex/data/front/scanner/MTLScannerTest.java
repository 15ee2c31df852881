/*
 * Scans an MTL text and compares the recorded callbacks. The "#" is dropped from the comment, and
 * a trailing backslash joins "Kd 1 0" with the next line's "0". Numbers print as floats, "illum 2"
 * produces no callback, and map_Kd reports only its file name without the "-s 2 2 1" option.
 */
package com.melmemex.data.front.scanner;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MTLScannerTest
{
	@Test
	public void scansEachStatementInOrder() throws Exception
	{
		final String mtl = String.join("\n",
			"# red",
			"newmtl red",
			"Ka 0.1 0.2 0.3",
			"Kd 1 0 \\",
			"0",
			"Ks 0.5 0.5 0.5",
			"illum 2",
			"Ns 10",
			"d 0.75",
			"Tf 1 1 1",
			"map_Ka a.png",
			"map_Kd -s 2 2 1 d.png",
			"map_Ks s.png",
			"map_Ns n.png",
			"map_d m.png");
		
		assertEquals(Arrays.asList(
			"comment red",
			"newmtl red",
			"Ka 0.1 0.2 0.3",
			"Kd 1.0 0.0 0.0",
			"Ks 0.5 0.5 0.5",
			"Ns 10.0",
			"d 0.75",
			"Tf 1.0 1.0 1.0",
			"map_Ka a.png",
			"map_Kd d.png",
			"map_Ks s.png",
			"map_Ns n.png",
			"map_d m.png"), RecordingHandler.scanMTL(mtl));
	}
}

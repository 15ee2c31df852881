/*
 * Shared recorder for the OBJ and MTL scanner tests. scanOBJ and scanMTL feed the UTF-8 bytes of a
 * string to a new scanner along with a fresh handler, then return its lines in callback order.
 * Every callback goes through add, which writes one line per call: a name followed by each value.
 */
package com.melmemex.data.front.scanner;

import com.melmemex.data.front.common.IFastFloat;
import com.melmemex.data.front.common.IFastInt;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each callback of either scanner as one line of text, reading the reused values at once.
 */
class RecordingHandler implements IOBJScannerHandler, IMTLScannerHandler
{
	/**
	 * One list per handler and a new handler per scan, so results never mix between scans.
	 */
	private final List<String> lines = new ArrayList<>();
	
	static List<String> scanOBJ(final String text) throws Exception
	{
		final RecordingHandler handler = new RecordingHandler();
		new OBJScanner().scan(stream(text), handler);
		return handler.lines;
	}
	
	static List<String> scanMTL(final String text) throws Exception
	{
		final RecordingHandler handler = new RecordingHandler();
		new MTLScanner().scan(stream(text), handler);
		return handler.lines;
	}
	
	private static ByteArrayInputStream stream(final String text)
	{
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Values are appended through StringBuilder.append(Object), so a missing component passed as
	 * null prints "null", as in "vt 0.25 null null". Fast numbers print the value returned by
	 * getValue.
	 */
	private void add(final String name, final Object... values)
	{
		final StringBuilder line = new StringBuilder(name);
		for (Object value : values)
		{
			line.append(' ').append(
				value instanceof IFastFloat ? ((IFastFloat) value).getValue()
				: value instanceof IFastInt ? ((IFastInt) value).getValue()
				: value);
		}
		lines.add(line.toString());
	}
	
	public void onComment(String comment) { add("comment", comment); }
	public void onVertex(IFastFloat x, IFastFloat y, IFastFloat z, IFastFloat w) { add("v", x, y, z, w); }
	public void onTextureCoordinate(IFastFloat u, IFastFloat v, IFastFloat w) { add("vt", u, v, w); }
	public void onNormal(IFastFloat x, IFastFloat y, IFastFloat z) { add("vn", x, y, z); }
	public void onObject(String name) { add("o", name); }
	public void onMaterialLibrary(String filename) { add("mtllib", filename); }
	public void onMaterialReference(String name) { add("usemtl", name); }
	/**
	 * "f(" and ")f" enclose a face's "ref" lines, which shows which references belong to the same
	 * face.
	 */
	public void onFaceBegin() { add("f("); }
	public void onFaceEnd() { add(")f"); }
	/**
	 * One line per face corner in v, vt, vn order: "3//1" gives "ref 3 null 1".
	 */
	public void onDataReference(IFastInt v, IFastInt vt, IFastInt vn) { add("ref", v, vt, vn); }
	public void onMaterial(String name) { add("newmtl", name); }
	public void onAmbientColorRGB(IFastFloat r, IFastFloat g, IFastFloat b) { add("Ka", r, g, b); }
	public void onDiffuseColorRGB(IFastFloat r, IFastFloat g, IFastFloat b) { add("Kd", r, g, b); }
	public void onSpecularColorRGB(IFastFloat r, IFastFloat g, IFastFloat b) { add("Ks", r, g, b); }
	public void onSpecularExponent(IFastFloat exponent) { add("Ns", exponent); }
	public void onDissolve(IFastFloat dissolve) { add("d", dissolve); }
	public void onTransmissionColorRGB(IFastFloat r, IFastFloat g, IFastFloat b) { add("Tf", r, g, b); }
	public void onAmbientTexture(String filename) { add("map_Ka", filename); }
	public void onDiffuseTexture(String filename) { add("map_Kd", filename); }
	public void onSpecularTexture(String filename) { add("map_Ks", filename); }
	public void onSpecularExponentTexture(String filename) { add("map_Ns", filename); }
	public void onDissolveTexture(String filename) { add("map_d", filename); }
}

/*
 * Receives the statements an IOBJScanner finds. Comments and names arrive as strings, vertex,
 * texture-coordinate and normal values as IFastFloat, and face data as begin and end calls plus
 * index triples as IFastInt. Any callback may throw WFException to end a scan.
 */
package com.melmemex.data.front.scanner;

import com.melmemex.data.front.common.IFastFloat;
import com.melmemex.data.front.common.IFastInt;
import com.melmemex.data.front.error.WFException;

public interface IOBJScannerHandler
{
	public void onComment(String comment) throws WFException;
	
	public void onVertex(
		IFastFloat x, IFastFloat y, IFastFloat z, IFastFloat w)
		throws WFException;
	
	public void onTextureCoordinate(
		IFastFloat u, IFastFloat v, IFastFloat w)
		throws WFException;
	
	public void onNormal(IFastFloat x, IFastFloat y, IFastFloat z)
		throws WFException;
	
	public void onObject(String name) throws WFException;
	
	public void onMaterialLibrary(String filename) throws WFException;
	
	public void onMaterialReference(String name) throws WFException;
	
	public void onFaceBegin() throws WFException;
	
	public void onFaceEnd() throws WFException;
	
	public void onDataReference(
		IFastInt vertexIndex, IFastInt textureIndex, IFastInt normalIndex)
		throws WFException;
}

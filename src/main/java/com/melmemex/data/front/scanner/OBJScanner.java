/*
 * Turns each parsed statement of an OBJ text into calls on an IOBJScannerHandler, after checking
 * that the statement has enough parameters. A face is reported as onFaceBegin, then one
 * onDataReference for each corner in order, then onFaceEnd. Each corner's indices are parsed into
 * three FastInt fields that this scanner reuses for every reference, so a handler has to read the
 * values inside the callback and not keep the objects. A statement whose keyword matches none of
 * the branches reaches no callback.
 */
package com.melmemex.data.front.scanner;

import com.melmemex.data.front.common.FastInt;
import com.melmemex.data.front.common.IFastInt;
import com.melmemex.data.front.error.WFCorruptException;
import com.melmemex.data.front.error.WFException;

public class OBJScanner
	extends WFScanner<IOBJScannerHandler> implements IOBJScanner
{
	/**
	 * Passed to String.split, which treats it as a regular expression; a single slash has no
	 * special meaning there, so it matches literally.
	 */
	private static final String INDEX_SEPARATOR = "/";
	
	/**
	 * Reused for every data reference, like the fast floats of WFScanCommand.
	 */
	private final FastInt vertexIndex  = new FastInt();
	private final FastInt textureIndex = new FastInt();
	private final FastInt normalIndex  = new FastInt();
	
	@Override
	protected void scanCommand(
		final WFScanCommand command, final IOBJScannerHandler handler)
		throws WFException
	{
		if (command.isComment())
		{
			handler.onComment(command.getComment());
		}
		else if (command.isCommand("v"))
		{
			// Three coordinates are required, but index 3 is read as well, so a vertex line may
			// carry a fourth value.
			checkParameterCount(command, 3);
			handler.onVertex(
				command.getFastFloat(0), command.getFastFloat(1),
				command.getFastFloat(2), command.getFastFloat(3));
		}
		else if (command.isCommand("vt"))
		{
			// Only the first texture coordinate is required; the second and third are read whether
			// or not the line has them.
			checkParameterCount(command, 1);
			handler.onTextureCoordinate(
				command.getFastFloat(0), command.getFastFloat(1),
				command.getFastFloat(2));
		}
		else if (command.isCommand("vn"))
		{
			checkParameterCount(command, 3);
			handler.onNormal(
				command.getFastFloat(0), command.getFastFloat(1),
				command.getFastFloat(2));
		}
		else if (command.isCommand("o"))
		{
			checkParameterCount(command, 1);
			handler.onObject(command.getStringParam(0));
		}
		else if (command.isCommand("mtllib"))
		{
			checkParameterCount(command, 1);
			// Each library named on the line gets its own callback, in the order they are listed.
			for (int i = 0; i < command.getParameterCount(); ++i)
			{
				handler.onMaterialLibrary(command.getStringParam(i));
			}
		}
		else if (command.isCommand("usemtl"))
		{
			checkParameterCount(command, 1);
			handler.onMaterialReference(command.getStringParam(0));
		}
		else if (command.isCommand("f"))
		{
			// A face needs at least three corners, so a line with one or two corners fails before
			// onFaceBegin is called.
			checkParameterCount(command, 3);
			handler.onFaceBegin();
			for (int i = 0; i < command.getParameterCount(); ++i)
			{
				scanDataReference(command.getStringParam(i), handler);
			}
			handler.onFaceEnd();
		}
	}
	
	/**
	 * Takes a reference in the form v, v/vt, v//vn or v/vt/vn; an absent index reaches the
	 * handler as null.
	 */
	private void scanDataReference(
		final String reference, final IOBJScannerHandler handler)
		throws WFException
	{
		// A limit of -1 keeps empty fields, so "/2" fails on its missing vertex index.
		final String[] indices = reference.split(INDEX_SEPARATOR, -1);
		
		// The vertex field is required, so parseIndex is called on it directly. A corner such as
		// "3/x" fails only after the vertex index has been parsed.
		handler.onDataReference(
			parseIndex(indices[0], vertexIndex),
			getOptionalIndex(indices, 1, textureIndex),
			getOptionalIndex(indices, 2, normalIndex));
	}
	
	private static IFastInt getOptionalIndex(
		final String[] indices, final int position, final FastInt fastInt)
		throws WFCorruptException
	{
		// For example, "3//5" splits into ["3", "", "5"], so position 1 is empty and comes back
		// null. For "3", both positions 1 and 2 lie past the end of the array and come back null.
		if ((position >= indices.length) || indices[position].isEmpty())
		{
			return null;
		}
		else
		{
			return parseIndex(indices[position], fastInt);
		}
	}
	
	private static IFastInt parseIndex(final String value, final FastInt fastInt)
		throws WFCorruptException
	{
		try
		{
			// parseInt also accepts a leading minus sign, so negative indices reach the handler
			// unchanged.
			fastInt.set(Integer.parseInt(value));
			return fastInt;
		}
		catch (NumberFormatException e)
		{
			// Any text that is not an integer, including an empty vertex field, is reported as a
			// corrupt file.
			throw new WFCorruptException("Could not parse int value.");
		}
	}
}

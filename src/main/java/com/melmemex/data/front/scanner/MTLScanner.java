/*
 * Maps each statement of a Wavefront material file to a handler callback. The WFScanner base class
 * hands scanCommand one parsed command at a time, and this class checks the value count and
 * forwards the values. Colours go out as three components, and scalars and texture file names as
 * one value each. A keyword that matches no branch is passed over without a callback or an error.
 */
package com.melmemex.data.front.scanner;

import com.melmemex.data.front.error.WFException;

public class MTLScanner
	extends WFScanner<IMTLScannerHandler> implements IMTLScanner
{
	@Override
	protected void scanCommand(
		final WFScanCommand command, final IMTLScannerHandler handler)
		throws WFException
	{
		// Comments are tested first, so a comment line never reaches the keyword checks.
		if (command.isComment())
		{
			handler.onComment(command.getComment());
		}
		else if (command.isCommand("newmtl"))
		{
			// The value count is checked before any value is read, so a short line fails before
			// the handler sees it.
			checkParameterCount(command, 1);
			handler.onMaterial(command.getStringParam(0));
		}
		else if (command.isCommand("Ka"))
		{
			checkParameterCount(command, 3);
			// The three values are handed over in R, G, B order, as they appear on the line.
			handler.onAmbientColorRGB(
				command.getFastFloat(0), command.getFastFloat(1),
				command.getFastFloat(2));
		}
		else if (command.isCommand("Kd"))
		{
			checkParameterCount(command, 3);
			handler.onDiffuseColorRGB(
				command.getFastFloat(0), command.getFastFloat(1),
				command.getFastFloat(2));
		}
		else if (command.isCommand("Ks"))
		{
			checkParameterCount(command, 3);
			handler.onSpecularColorRGB(
				command.getFastFloat(0), command.getFastFloat(1),
				command.getFastFloat(2));
		}
		else if (command.isCommand("Tf"))
		{
			checkParameterCount(command, 3);
			handler.onTransmissionColorRGB(
				command.getFastFloat(0), command.getFastFloat(1),
				command.getFastFloat(2));
		}
		else if (command.isCommand("Ns"))
		{
			checkParameterCount(command, 1);
			handler.onSpecularExponent(command.getFastFloat(0));
		}
		else if (command.isCommand("d"))
		{
			checkParameterCount(command, 1);
			// Dissolve takes a single scalar value.
			handler.onDissolve(command.getFastFloat(0));
		}
		else if (command.isCommand("map_Ka"))
		{
			// Every texture keyword takes its file name through getTextureFilename, so options in
			// front of the name are ignored.
			handler.onAmbientTexture(getTextureFilename(command));
		}
		else if (command.isCommand("map_Kd"))
		{
			handler.onDiffuseTexture(getTextureFilename(command));
		}
		else if (command.isCommand("map_Ks"))
		{
			handler.onSpecularTexture(getTextureFilename(command));
		}
		else if (command.isCommand("map_Ns"))
		{
			handler.onSpecularExponentTexture(getTextureFilename(command));
		}
		else if (command.isCommand("map_d"))
		{
			handler.onDissolveTexture(getTextureFilename(command));
		}
	}
	
	/**
	 * The file name is the last value, so options written before it (as in "map_Kd -s 2 2 1
	 * wood.png") are passed over.
	 */
	private static String getTextureFilename(final WFScanCommand command)
		throws WFException
	{
		checkParameterCount(command, 1);
		// With no options, as in "map_Kd wood.png", the last index is 0, which is the only value.
		return command.getStringParam(command.getLastParamIndex());
	}
}

package com.melmemex.data.front.scanner;

import com.melmemex.data.front.error.WFCorruptException;
import com.melmemex.data.front.error.WFException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The read loop shared by the OBJ and MTL scanners: every logical line that is not blank goes to
 * scanCommand, in file order.
 */
abstract class WFScanner<H>
{
	public void scan(final InputStream input, final H handler)
		throws WFException, IOException
	{
		scan(new BufferedReader(
			new InputStreamReader(input, StandardCharsets.UTF_8)), handler);
	}
	
	public void scan(final BufferedReader input, final H handler)
		throws WFException, IOException
	{
		final WFScanCommand command = new WFScanCommand();
		
		while (command.parse(input))
		{
			if (!command.isEmpty())
			{
				scanCommand(command, handler);
			}
		}
	}
	
	/**
	 * Reports one comment or statement to the handler; a statement without a callback is passed
	 * over.
	 */
	protected abstract void scanCommand(WFScanCommand command, H handler)
		throws WFException;
	
	protected static void checkParameterCount(
		final WFScanCommand command, final int count)
		throws WFCorruptException
	{
		if (command.getParameterCount() < count)
		{
			throw new WFCorruptException("Too few values for the statement.");
		}
	}
}

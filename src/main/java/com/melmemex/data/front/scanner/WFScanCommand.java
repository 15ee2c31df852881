/*
 * Reads one logical line at a time from a BufferedReader and exposes it as whitespace-separated
 * segments: the first is the command, and the rest are parameters numbered from 0. parse must
 * return true before the other methods are used, because every query reads the line and segments
 * it stored. A parameter that is not a number raises WFCorruptException.
 */
package com.melmemex.data.front.scanner;

import com.melmemex.data.front.common.FastFloat;
import com.melmemex.data.front.common.IFastFloat;
import com.melmemex.data.front.error.WFCorruptException;

import java.io.BufferedReader;
import java.io.IOException;

class WFScanCommand
{
	private static final String COMMENT_SEPARATOR     = "#";
	private static final String LINE_EXTENSION       = "\\";
	private static final String WHITE_SPACE_PATTERN  = "[\\s]+";
	private static final int    FAST_FLOAT_POOL_SIZE = 4;
	
	private static final int COMMENT_SEPARATOR_LENGTH =
		COMMENT_SEPARATOR.length();
		
	private String logicalLine;
		
	private String[] segments;
	
	/**
	 * One reusable FastFloat per parameter index. A returned object is overwritten by the next
	 * getFastFloat call with the same index, and the index must stay below FAST_FLOAT_POOL_SIZE.
	 */
	private final FastFloat[] fastFloats =
		new FastFloat[FAST_FLOAT_POOL_SIZE];
	
	private final StringBuilder logicalLineBuilder =
		new StringBuilder();
	
	public WFScanCommand()
	{
		// Initialize the fast floats collection.
		for (int i = 0; i < fastFloats.length; ++i)
		{
			fastFloats[i] = new FastFloat();
		}
	}
	
	public boolean parse(final BufferedReader input)
		throws IOException
	{
		String read = readLogicalLine(input);
		
		if (read == null)
		{
			return false;
		}
		else
		{
			logicalLine = read.trim();
			// An empty or blank line splits into a single empty segment, so isEmpty is true and
			// the parameter count is 0. "v 1 2 3" gives four segments and three parameters.
			segments = logicalLine.split(WHITE_SPACE_PATTERN);
			return true;
		}
	}
	
	public boolean isEmpty()
	{
		return segments[0].isEmpty();
	}
	
	public boolean isComment()
	{
		return segments[0].startsWith(COMMENT_SEPARATOR);
	}
	
	public String getComment()
	{
		// Returns the text after the first #, trimmed: "# note" gives "note".
		int pos = logicalLine.indexOf(COMMENT_SEPARATOR);
		
		String comment = logicalLine.substring(
			pos + COMMENT_SEPARATOR_LENGTH);
			
		return comment.trim();
	}
	
	public boolean isCommand(final String command)
	{
		return command.equals(segments[0]);
	}
	
	public int getParameterCount()
	{
		return Math.max(0, segments.length - 1);
	}
	
	public int getLastParamIndex()
	{
		// Returns -1 when the line has no parameters.
		return getParameterCount() - 1;
	}
	
	public String getStringParam(final int index)
	{
		return segments[index + 1];
	}
	
	public float getFloatParam(final int index)
		throws WFCorruptException
	{
		try
		{
			final String value = getStringParam(index);
			return Float.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
			throw new WFCorruptException("Could not parse float value.");
		}
	}
	
	public IFastFloat getFastFloat(final int index)
		throws WFCorruptException
	{
		final int segmentIndex = index + 1;
		
		// A missing optional parameter yields null, for example index 3 on "v 1 2 3".
		if (segmentIndex >= segments.length)
		{
			return null;
		}
		else
		{
			final FastFloat fastFloat = fastFloats[index];
			fastFloat.set(getFloatParam(index));
			return fastFloat;
		}
	}
	
	private String readLogicalLine(final BufferedReader input)
		throws IOException
	{
		String read = input.readLine();
		
		if (read == null)
		{
			return null;
		}
		else if (read.endsWith(LINE_EXTENSION))
		{
			// Accumulate the multi-line logical line.
			
			logicalLineBuilder.setLength(0);
			
			// Lines ending in a backslash are joined without it: "f 1 2 \" followed by "3" yields
			// "f 1 2 3". If the input ends in the middle of a continuation, the text joined so far
			// is returned.
			while ((read != null) && read.endsWith(LINE_EXTENSION))
			{
				// This is a non-final line.
				
				final String section = read.substring(0, read.length() - 1);
				logicalLineBuilder.append(section);
				
				// Read the next line to see if it is final.
				
				read = input.readLine();
			}
			
			if (read != null)
			{
				// This is the final line.
				
				logicalLineBuilder.append(read);
			}
			
			return logicalLineBuilder.toString();
		}
		else
		{
			return read;
		}
	}
}

package com.melmemex.data.front.error;

/**
 * Raised when a statement holds a value that does not parse or has too few values.
 */
public class WFCorruptException extends WFException
{
	public WFCorruptException(final String message)
	{
		super(message);
	}
}

package com.melmemex.data.front.error;

/**
 * Raised when a Wavefront file cannot be scanned or a handler refuses a statement.
 */
public class WFException extends Exception
{
	public WFException(final String message)
	{
		super(message);
	}
}

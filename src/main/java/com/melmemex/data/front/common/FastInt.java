/*
 * A mutable int holder: set overwrites the value that getValue returns.
 */
package com.melmemex.data.front.common;

public class FastInt implements IFastInt
{
	private int value;
	
	public void set(final int value)
	{
		this.value = value;
	}
	
	@Override
	public int getValue()
	{
		return value;
	}
}

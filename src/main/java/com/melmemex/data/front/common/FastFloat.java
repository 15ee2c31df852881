/*
 * A mutable float holder: set overwrites the value that getValue returns.
 */
package com.melmemex.data.front.common;

public class FastFloat implements IFastFloat
{
	private float value;
	
	public void set(final float value)
	{
		this.value = value;
	}
	
	@Override
	public float getValue()
	{
		return value;
	}
}

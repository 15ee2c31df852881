package com.melmemex.data.front.common;

/**
 * A float that the scanners reuse from line to line; copy the value to keep it.
 */
public interface IFastFloat
{
	public float getValue();
}

package com.melmemex.data.front.common;

/**
 * An int that the scanners reuse from line to line; copy the value to keep it.
 */
public interface IFastInt
{
	public int getValue();
}

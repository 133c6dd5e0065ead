/*
 * Holds two values of independent types in mutable fields; the no-argument constructor leaves both
 * null until they are set.
 */
package com.caltavex.DataStructure;

public class Pair<F,S> {
	
	private F first;
	private S second;
	
	public Pair()
	{
	}
	
	public Pair(F first,S second)
	{
		this.first=first;
		this.second=second;
	}
	
	public F getFirst()
	{
		return first;
	}
	
	public void setFirst(F first)
	{
		this.first=first;
	}
	
	public S getSecond()
	{
		return second;
	}
	
	public void setSecond(S second)
	{
		this.second=second;
	}
	
}

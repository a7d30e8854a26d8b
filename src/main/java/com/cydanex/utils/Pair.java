/*
 * Holds two values of possibly different types, made by the constructor or by make.
 */
package com.cydanex.utils;

/**
 * Immutable pair of two values.
 */
public class Pair<A, B>
{
	private final A first;
	private final B second;

	public Pair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Lets the compiler infer A and B from the arguments.
	 */
	public static <A, B> Pair<A, B> make(A first, B second)
	{
		return new Pair<A, B>(first, second);
	}

	public A first()
	{
		return first;
	}

	public B second()
	{
		return second;
	}

	@Override
	public String toString()
	{
		return "(" + first + ", " + second + ")";
	}
}

package com.google.zxing.client.android;

// Maps the constants of u to switch case indices
final class StateSwitchMap
{

	static final int[] values = new int[u.a().length];

	static
	{
		// Each slot is guarded, so a missing constant leaves its entry at 0 without failing class
		// initialisation.
		try
		{
			values[u.a - 1] = 1;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			values[u.b - 1] = 2;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			values[u.c - 1] = 3;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			values[u.d - 1] = 4;
		}
		catch (NoSuchFieldError e) { }
	}
}

/*
 * Static null-tolerant string helpers: an empty test treating null as empty, joining over a range,
 * trimming either end by whitespace or by given characters, and equality where two nulls are
 * equal.
 */
package com.lanmerel.femv2.xml.mode;

public final class DotNetToJavaStringHelper {

	public static boolean isNullOrEmpty ( String str )
	{
		return (str == null || str.equals(""));
	}

	public static String join ( String separator, String[] strings )
	{
		if ( strings == null )
		{
			return null;
		}

		return join ( separator, strings, 0, strings.length );
	}

	/**
	 * Joins at most count items from startindex, stopping early at the array's end; the separator
	 * precedes each item after the first even when that item is null, so join(",", {"a", null,
	 * "c"}) gives "a,,c", and a start past the end gives "".
	 */
	public static String join ( String separator, String[] strings, int startindex, int count )
	{
		if ( strings == null )
		{
			return null;
		}

		String result = "";

		for ( int i = startindex; i < strings.length && i - startindex < count; i++ )
		{
			if ( separator != null && i > startindex )
			{
				result += separator;
			}

			if ( strings[i] != null )
			{
				result += strings[i];
			}
		}

		return result;
	}

	/**
	 * Scans back from the end while characters match; with no trimchars, whitespace is removed,
	 * otherwise only the listed characters. For example trimEnd("ab--", '-') stops at b and
	 * returns "ab".
	 */
	public static String trimEnd ( String source, final Character... trimchars)
	{
		if ( source == null || trimchars == null )
		{
			return source;
		}

		int end = source.length();

		for ( int i = source.length() - 1; i >= 0; i-- )
		{
			boolean trimchar = false;

			if ( trimchars.length == 0 )
			{
				if ( Character.isWhitespace(source.charAt(i)) )
				{
					trimchar = true;
					end = i;
				}
			}
			else
			{
				for ( int j = 0; j < trimchars.length; j++ )
				{
					if ( source.charAt(i) == trimchars[j] )
					{
						trimchar = true;
						end = i;
						break;
					}
				}
			}

			if ( !trimchar )
			{
				break;
			}
		}

		source = source.substring (0, end);

		return source;
	}

	public static String trimStart ( String source, final Character... trimchars )
	{
		if ( source == null || trimchars == null )
		{
			return source;
		}

		int start = 0;

		for ( int i = 0; i < source.length(); i++ )
		{
			boolean trimchar = false;

			if ( trimchars.length == 0 )
			{
				if ( Character.isWhitespace(source.charAt(i)) )
				{
					trimchar = true;
					start = i + 1;
				}
			}
			else
			{
				for ( int j = 0; j < trimchars.length; j++ )
				{
					if ( source.charAt(i) == trimchars[j] )
					{
						trimchar = true;
						start = i + 1;
						break;
					}
				}
			}

			if ( !trimchar )
			{
				break;
			}
		}

		return source.substring (start);
	}

	/**
	 * Trims the start first, then the end of that result, with the same character set.
	 */
	public static String trim ( String source, final Character... trimchars )
	{
		return trimEnd ( trimStart ( source, trimchars ), trimchars);
	}

	public static boolean stringsEqual ( String string1, String string2 )
	{
		if ( string1 == null && string2 == null )
		{
			return true;
		}

		if ( string1 == null || !string1.equals(string2) )
		{
			return false;
		}

		return true;
	}
	
}

/*
 * Percent-decodes a URL-encoded byte array in place and returns the result as a UTF-8 string, or
 * null for null input. The caller's array is overwritten with the decoded bytes.
 */
package com.zentarel;

public class UrlDecoder
{
	public static String decodeUrl(byte bytes[])
	{
		if (bytes == null)
		{
			return null;
		}
		int newSize = 0;
		int index = 0;
		int count = bytes.length;

		// The write position newSize never passes the read position, so decoding into the same
		// array cannot overwrite bytes not yet read: "a%41+b" becomes "aA b".
		while (index < count)
		{
			byte b = bytes[index++];

			if (b == '+')
			{
				b = ' ';
			}
			else if (b == '%' && index + 1 < count)
			{
				if (bytes[index] == '2' && bytes[index + 1] == '0')
				{
					b = ' ';
					index += 2;
				}
				else
				{
					b = (byte) ((hexValue(bytes[index++]) << 4) + hexValue(bytes[index++]));
				}
			}
			bytes[newSize++] = b;
		}

		try
		{
			return new String(bytes, 0, newSize, "UTF8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	private static byte hexValue(byte b)
	{
		if (b >= '0' && b <= '9')
			return (byte) (b - '0');
		if (b >= 'a' && b <= 'f')
			return (byte) (b - 'a' + 10);
		if (b >= 'A' && b <= 'F')
			return (byte) (b - 'A' + 10);
		// A byte that is not a hex digit counts as 0, so "%G1" decodes to the byte 0x01.
		return 0;
	}
}

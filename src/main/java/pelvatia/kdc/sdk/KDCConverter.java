/*
 * Static helpers that convert device byte and text encodings to Java values and back: dates in six
 * plain bytes, four bit-packed bytes or digit strings; big-endian ints and shorts; and hex text.
 * Other helpers build single-bit masks and binary strings for one byte. No method keeps state
 * between calls, so they can be called in any order. The two byte-array date decoders catch their
 * own exceptions and return a fixed fallback date instead of throwing.
 */
package pelvatia.kdc.sdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class KDCConverter {
	
	/**
	 * Reads six bytes as year offset from 2000, month 1-12, day, hour, minute and second; e.g.
	 * {24, 3, 15, 14, 30, 5} gives 2024-03-15 14:30:05. Extra bytes are ignored, and milliseconds
	 * keep the current time's value because the Calendar starts at now and is never cleared.
	 */
	static Date ToDateTime (byte [] bytes)
	{
		Date retValue;
	    Calendar calendar = Calendar.getInstance();	     

	    try
	    {
		    // A shorter array, or a null one whose NullPointerException is swallowed below, falls
		    // through to the fallback date.
		    if (bytes.length >= 6)
		    {
		    	// Bytes are signed, so a first byte of 0xFF gives year 1999. The default Calendar
		    	// is lenient, so out-of-range fields such as month 13 roll over instead of
		    	// throwing.
		    	calendar.set(Calendar.YEAR, (int) (bytes[0] + 2000));
		    	calendar.set(Calendar.MONTH, (int) (bytes[1] - 1));
		    	calendar.set(Calendar.DAY_OF_MONTH, (int) (bytes[2]));
		    	calendar.set(Calendar.HOUR_OF_DAY, (int) (bytes[3]));
		    	calendar.set(Calendar.MINUTE, (int) (bytes[4]));
		    	calendar.set(Calendar.SECOND, (int) (bytes[5]));

		    	retValue = calendar.getTime();
		    	
		    	return retValue;
		    }
	    }
	    catch (Exception e)
	    {
	    	
	    }
	    
    	// Fallback is 2000-01-01 00:00:00 in the default time zone.
    	calendar.set(Calendar.YEAR, (int) (2000));
    	calendar.set(Calendar.MONTH, (int) (0));
    	calendar.set(Calendar.DAY_OF_MONTH, (int) (1));
    	calendar.set(Calendar.HOUR_OF_DAY, (int) (0));
    	calendar.set(Calendar.MINUTE, (int) (0));
    	calendar.set(Calendar.SECOND, (int) (0));

	    retValue = calendar.getTime();
	    	
	    return retValue;
	}
	
	/**
	 * Inverse of ToDateTime(byte[]), writing the same six-byte layout; a null date makes setTime
	 * throw.
	 */
	static byte [] ToBytes (Date date)
	{
		byte [] bytes = new byte [6];
	    Calendar calendar = Calendar.getInstance();	     
	    calendar.setTime (date);
	    
    	// The year offset fits a signed byte only for 1872-2127; e.g. 2200 stores 200, which wraps
    	// to -56 and decodes back as 1944.
    	int year = 	calendar.get(Calendar.YEAR) - 2000;
    	// Calendar months are 0-based, so 1 is added to store 1-12.
    	int mon = 	calendar.get(Calendar.MONTH) + 1;
    	int day = 	calendar.get(Calendar.DATE);
    	int hour = 	calendar.get(Calendar.HOUR_OF_DAY );
    	int min =	calendar.get(Calendar.MINUTE);
    	int sec =	calendar.get(Calendar.SECOND);
    	
    	bytes[0] = (byte) year;
    	bytes[1] = (byte) mon;
    	bytes[2] = (byte) day;
    	bytes[3] = (byte) hour;
    	bytes[4] = (byte) min;
    	bytes[5] = (byte) sec;
    	
		return bytes;
	}

	/**
	 * Year is 2000 plus yy; hour, minute and second come from zero-based positions 8-13, so
	 * positions 6-7 are not read. A string shorter than 14 characters throws
	 * StringIndexOutOfBoundsException here, outside any try block.
	 */
	static Date ToDateTime (String yyMMddHHmmss)
	{
		Date retValue;
		
		String	yy	=	yyMMddHHmmss.substring (0, 2);	    	
		String	MM	=	yyMMddHHmmss.substring (2, 4);
		String	dd	=	yyMMddHHmmss.substring (4, 6);
		String	HH	=	yyMMddHHmmss.substring (8, 10);
		String	mm	=	yyMMddHHmmss.substring (10, 12);
		String	ss	=	yyMMddHHmmss.substring (12, 14);
		
	    Calendar calendarMinValue = Calendar.getInstance();
	    
	    // Each field has its own try block, so one unparseable field takes its minimum (year 2000,
	    // January, day 1, zero time) while the others keep their parsed values.
	    try
	    {
	    	calendarMinValue.set(Calendar.YEAR, Integer.parseInt(yy) + 2000);
	    }
	    catch (Exception e)
	    {
	    	calendarMinValue.set(Calendar.YEAR, 2000);
	    }

	    try
	    {
	    	calendarMinValue.set(Calendar.MONTH, Integer.parseInt(MM) - 1);
	    }
	    catch (Exception e)
	    {
	    	calendarMinValue.set(Calendar.MONTH, 0);
	    }

	    try
	    {
	    	calendarMinValue.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dd));
	    }
	    catch (Exception e)
	    {
	    	calendarMinValue.set(Calendar.DAY_OF_MONTH, 1);
	    }

	    try
	    {
	    	calendarMinValue.set(Calendar.HOUR_OF_DAY, Integer.parseInt(HH));
	    }
	    catch (Exception e)
	    {
	    	calendarMinValue.set(Calendar.HOUR_OF_DAY, 0);
	    }

	    try
	    {
	    	calendarMinValue.set(Calendar.MINUTE, Integer.parseInt(mm));
	    }
	    catch (Exception e)
	    {
	    	calendarMinValue.set(Calendar.MINUTE, 0);
	    }

	    try
	    {
	    	calendarMinValue.set(Calendar.SECOND, Integer.parseInt(ss));
	    }
	    catch (Exception e)
	    {
	    	calendarMinValue.set(Calendar.SECOND, 0);
	    }

	    retValue = calendarMinValue.getTime();
	    	
	    return retValue;
	}
	
	/**
	 * Formats twelve digits, two each for year, month, day, 24-hour hour, minute and second; e.g.
	 * 2024-03-15 14:30:05 gives "240315143005".
	 */
	static String ToString (Date pDate)
	{
    	String formattedDateString = "";
        SimpleDateFormat sdf = 
        		new SimpleDateFormat ("yyMMddHHmmss", Locale.US);

		// If formatting throws, the trace is printed and the empty string is returned.
		try
		{
			formattedDateString = sdf.format (pDate);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
		return formattedDateString;
	}
	
	/**
	 * Encodes the string's bytes in the platform default charset.
	 */
	static String ToHexString (String string)
	{
		return ToHexString (string.getBytes ());
	}
	
	/**
	 * Joins each byte's two-digit form; e.g. {0x0A, 0xFF} gives "0aff", and null gives "".
	 */
	static String ToHexString (byte [] bytes)
	{
		StringBuffer sb = new StringBuffer();
		
		if (bytes != null)
		{
			for (byte oneByte : bytes) 
			{
				sb.append (ToHexString (oneByte));
		    }
		}
		
        return sb.toString ();
	}

	/**
	 * Masking first keeps a negative byte from printing eight digits: (byte) 0xFF gives "ff", not
	 * "ffffffff".
	 */
	static String ToHexString (byte oneByte)
	{
		return ToHexString (ByteToUnsignedInt (oneByte));
	}
	
	/**
	 * Pads to an even digit count with lowercase digits; e.g. 10 gives "0a" and 0x123 gives
	 * "0123".
	 */
	static String ToHexString (int value)
	{
		String hexString = Integer.toHexString (value);
		
		if ((hexString.length () % 2) > 0)
			hexString = "0" + hexString;
			
		return hexString;
	}
	
	static String xToString (boolean param)
	{
		return "";
	}
	
	/**
	 * True only when the big-endian value is exactly 1; null or empty input reads as 0 and gives
	 * false.
	 */
	static boolean ToBoolean (byte [] bytes)
	{
		int value = ToInt32 (bytes);
		
		return (value == 1);
	}
	
	/**
	 * byteNumber is applied as a bit mask; e.g. 0x04 gives true for {0x05} and false for {0x03}.
	 */
	static boolean ToBoolean (byte [] bytes, int byteNumber)
	{
		int value = ToInt32 (bytes);

		return ((value & byteNumber) != 0);
	}
	
	static boolean ToBoolean (String trueOrFalse)
	{
		return  ("true".equalsIgnoreCase (trueOrFalse));
	}
	
	static int ToInt (byte [] bytes)
	{
		return ToInt32 (bytes);
	}
    
	/**
	 * Each byte is masked before being ORed in, so it does not sign-extend; e.g. {0x01, 0x02}
	 * gives 258. Past four bytes the leading ones shift out, and null or empty gives 0.
	 */
	static int ToInt32 (byte [] bytes)
	{
		int retValue = 0;
		int maxBytes;
		int i;
		
		if (bytes != null)
			maxBytes = bytes.length;
		else
			maxBytes = 0;
		
		for (i=0; i<maxBytes; i++)
		{
			retValue <<= 8;
		    retValue |= (bytes [i] & 0xFF);
		}
		
		return retValue;
	}
    
	/**
	 * Reads the first two bytes big-endian, so at least two are required; e.g. {0xFF, 0xFE} gives
	 * -2. Only the low byte is masked, because its sign bits would otherwise overwrite the high
	 * byte.
	 */
	static short ToShort (byte [] bytes)
	{
		short retValue;
		
		retValue = (short) (bytes[0] << 8 | bytes[1] & 0xFF);
		return retValue;
	}

	static short ToShort(byte b0, byte b1)
	{
		short retValue;

		retValue = (short) (b0 << 8 | b1 & 0xFF);
		return retValue;
	}

	/**
	 * Inverse of ToShort; e.g. 0x1234 gives {0x12, 0x34}.
	 */
	static byte [] To2ByteArray (short value)
	{
		byte [] retValue = new byte [2];
		
		retValue[0] = (byte) ((value >> 8) & 0xFF);
		retValue[1] = (byte) (value & 0xFF);

		return retValue;
	}

	/**
	 * Big-endian; e.g. 258 gives {0x00, 0x00, 0x01, 0x02}, which ToInt32 reads back as 258.
	 */
	static final byte[] To4ByteArray(int value)
	{
		byte[] retValue = new byte[4];
		retValue[0] = ((byte)(0xFF & value >> 24));
		retValue[1] = ((byte)(0xFF & value >> 16));
		retValue[2] = ((byte)(0xFF & value >> 8));
		retValue[3] = ((byte)(0xFF & value));
		return retValue;
	}
	
	
	static byte [] xToBytes (int value)
	{
		byte [] retValue = new byte [0];

		return retValue;
	}
	
	/**
	 * Keeps each char's low eight bits; e.g. "AB" gives {0x41, 0x42}.
	 */
	static byte [] xToHexByteArray (String value)
	{
	    int NumberChars = value.length();
	    byte[] bytes = new byte[NumberChars];
	    
	    for (int ctr = 0; ctr < NumberChars; ctr++)
	    {
	        bytes [ctr] = (byte) value.charAt(ctr);
	    }
	    
	    return bytes; 
	}

	static int ByteToUnsignedInt (byte value)
	{
		return ((int) value & 0xFF);
	}
	
	/**
	 * Only the last byte counts, read as 0-255; null or empty gives char 0.
	 */
	static char ToChar (byte [] bytes)
	{
		char retValue = 0;
		
		if (bytes != null && bytes.length >= 1)
			retValue = (char) (bytes [bytes.length - 1] & 0xFF);
			
		return retValue;
	}
	
	/**
	 * Java's % keeps the sign, so a negative bitNumber not divisible by 8 reaches the default
	 * branch and gives 0x80; e.g. 9 gives 0x02.
	 */
	static byte MakeByteFromBitNumber (int bitNumber)
	{
		byte retValue;
		int normalizedValue;

		normalizedValue = (bitNumber % 8);

		switch (normalizedValue)
		{
		case 0:
			retValue = (byte) 0x01;
			break;
		case 1:
			retValue = (byte) 0x02;
			break;
		case 2:
			retValue = (byte) 0x04;
			break;
		case 3:
			retValue = (byte) 0x08;
			break;
		case 4:
			retValue = (byte) 0x10;
			break;
		case 5:
			retValue = (byte) 0x20;
			break;
		case 6:
			retValue = (byte) 0x40;
			break;
		default:
			retValue = (byte) 0x80;
			break;
		}

		return retValue;
	}
	
	/**
	 * Left-pads to eight digits; e.g. 0x05 gives "00000101".
	 */
	static String ShowBitsForByte(byte oneByte)
	{
		String bits = Integer.toBinaryString(oneByte & 0xFF);
		String padZeros = "";
		
		int numOfBitsTopad = 8 - bits.length();
		
		for (int ctr = 0; ctr < numOfBitsTopad; ctr++)
		{
			padZeros += "0";
		}
		padZeros += bits;
		
		return padZeros;
	}
	
	/**
	 * Unpadded lowercase hex; e.g. {0x0A, 0xFF} gives "a, ff". The counter keeps the separator off
	 * the last entry.
	 */
	static String ToHexStringCommaSeparated (byte [] byteArray)
	{
		String	value	=	"";
		int		ctr		=	0;
		
		if (byteArray != null && byteArray.length >= 1)
		{
			for (byte one : byteArray)
			{
				value	+=	Integer.toHexString (one & 0xFF);
				
				ctr++;
				
				if (ctr < byteArray.length)
					value	+=	", ";
			}
		}
		
		return value;
	}
	
	/**
	 * Same layout in unsigned decimal; e.g. {0x0A, 0xFF} gives "10, 255".
	 */
	static String ToIntStringCommaSeparated (byte [] byteArray)
	{
		String	value	=	"";
		int		ctr		=	0;
		
		if (byteArray != null && byteArray.length >= 1)
		{
			for (byte one : byteArray)
			{
				value	+=	(one & 0xFF);
				
				ctr++;
				
				if (ctr < byteArray.length)
					value	+=	", ";
			}
		}
		
		return value;
	}
	
	/**
	 * Either case, high digit first; e.g. "1fA0" gives {0x1F, 0xA0}. An odd last character is
	 * dropped and null gives an empty array.
	 */
	static byte [] HexString2HexBytes (String hexStr)
	{
		int		i;
		byte	ch1;
		byte	ch2;
		byte	ch3 = 0;
		byte[]	hexBin	=	null;

		if (hexStr == null)
			return new byte [0];

		hexBin	=	new byte [hexStr.length () / 2];

		for (i = 0; i < hexStr.length () / 2; i++)
		{
			ch1	=	(byte) hexStr.charAt (i * 2);
			ch2	=	(byte) hexStr.charAt (i * 2 + 1);

			if (ch1 >= '0' && ch1 <= '9') 
				ch3	= (byte) ((ch1 - '0') * 16);
			else if (ch1 >= 'a' && ch1 <= 'f')
				ch3	=	(byte) ((ch1 - 'a' + 10) * 16);
			else if (ch1 >= 'A' && ch1 <= 'F')
				ch3	=	(byte) ((ch1 - 'A' + 10) * 16);

			if (ch2 >= '0' && ch2 <= '9')
				ch3	=	(byte) (ch2 - '0' + ch3);
			else if (ch2 >= 'a' && ch2 <= 'f')
				ch3	=	(byte) (ch2 - 'a' + 10 + ch3);
			else if (ch2 >= 'A' && ch2 <= 'F')
				ch3	=	(byte) (ch2 - 'A' + 10 + ch3);

			hexBin [i]	=	ch3;
		}

		return hexBin;
	}
	
	/**
	 * Byte 0 holds the year offset in bits 7-2 and the month's top two bits; byte 1 holds the
	 * month's low two bits, the day in bits 5-1 and a pm flag in bit 0. Byte 2 holds a 12-hour
	 * hour in bits 7-4 and the minute's top four bits; byte 3 holds the minute's low two bits and
	 * the seconds. E.g. {0x60, 0xDF, 0x27, 0x85} gives 2024-03-15 14:30:05.
	 */
	static Date FourBytesToDateTime(byte [] value)
	{
		Date	retValue;
		int		year;
		int		month;
		int		day;
		int		hours;
		byte	bHours;
		int		minutes;
		int		seconds;
		int		am_pm;

	    Calendar calendar = Calendar.getInstance();	     

	    try
	    {
		    // Any other length, or a null array whose exception is swallowed, yields the fallback.
		    if (value.length == 4)
		    {
		    	year =	((value [0] >>> 2) & 0x3F);				// year offset from 2000 (6 bits)
		    	year +=	2000;

		    	month = (value [0] & 0x03) * 4;
		    	month += (value [1] >>> 6) & 0x03;				// month (4 bits), made zero-based below
		    	month--;
		    	
		    	day = (value [1] & 0x3F) >>> 1;					// day (5 bits)
		    	
		    	am_pm = value [1] & 0x01;						// am/pm: 0 = am, 1 = pm (1 bit)
		    	
		    	// The shift acts on a sign-extended int, hence the four-bit mask.
		    	bHours = (byte) (value [2] >>> 4);				// hours (4 bits)
		    	bHours &= 0x0F;
		    	hours = (int) bHours;
		    	// With pm set, hour 12 becomes 24, which the lenient Calendar rolls into the next
		    	// day.
		    	hours += am_pm * 12;

		    	minutes = (value [2] & 0xF) * 4;
		    	minutes += (value [3] >>> 6) & 0x3;				// minutes (6 bits)

		    	seconds = value [3] & 0x3F;						// seconds (6 bits)
		    	
		    	calendar.set(Calendar.YEAR, year);
		    	calendar.set(Calendar.MONTH, month);
		    	calendar.set(Calendar.DAY_OF_MONTH, day);
		    	calendar.set(Calendar.HOUR_OF_DAY, hours);
		    	calendar.set(Calendar.MINUTE, minutes);
		    	calendar.set(Calendar.SECOND, seconds);

		    	retValue = calendar.getTime();
		    	
		    	return retValue;
		    }
	    }
	    catch (Exception e)
	    {
	    	
	    }

    	// This fallback is 1900-01-01, not 2000-01-01 as in ToDateTime(byte[]).
    	calendar.set(Calendar.YEAR, (int) (1900));
    	calendar.set(Calendar.MONTH, (int) (0));
    	calendar.set(Calendar.DAY_OF_MONTH, (int) (1));
    	calendar.set(Calendar.HOUR_OF_DAY, (int) (0));
    	calendar.set(Calendar.MINUTE, (int) (0));
    	calendar.set(Calendar.SECOND, (int) (0));

	    retValue = calendar.getTime();
	    	
	    return retValue;
	}
	
	/**
	 * Swaps from both ends inward; null is ignored.
	 */
	static void Reverse(byte[] array)
	{
		if (array == null)
		{
			return;
		}
		int i = 0;
		int j = array.length - 1;
		byte tmp;
		while (j > i)
		{
			tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
			j--;
			i++;
		}
	}
    
    /**
     * Covers indexes start through start + length - 1, which must lie inside the array; e.g.
     * {0x3A} gives the bytes of "3A". Null returns null.
     */
    static byte[] HexArray2ASCIIHexArray(byte[] array, int start, int length)
    {
        char[] symbols = "0123456789ABCDEF".toCharArray();
        byte[] result = null;
        if (array != null)
        {
            result = new byte[length * 2];
            for (int i = 0; i < length; i++)
            {
                // Masking keeps current >> 4 within 0-15 for the symbols lookup.
                int current = array[i + start] & 0xFF;
                result[(i * 2 + 1)] = ((byte) symbols[(current & 0xF)]);
                result[(i * 2)] = ((byte) symbols[(current >> 4)]);
            }
        }
        return result;
    }

    static byte[] HexArray2ASCIIHexArray(byte[] array)
    {
        if (array == null)
        {
            return null;
        }
        return HexArray2ASCIIHexArray(array, 0, array.length);
    }

    /**
     * e.g. "1F2A" gives {0x1F, 0x2A}; an odd last character is dropped, a non-hex pair throws
     * NumberFormatException and null returns null.
     */
    static byte[] ASCIIHexString2HexArray(String s)
    {
        if (s == null)
        {
            return null;
        }
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++)
        {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            result[i] = ((byte) v);
        }
        return result;
    }

    /**
     * Reads the bytes as text in the default charset; the inverse of HexArray2ASCIIHexArray.
     */
    static byte[] ASCIIHexArray2HexArray(byte[] array)
    {
        if (array == null)
        {
            return null;
        }
        return ASCIIHexString2HexArray(new String(array));
    }
}

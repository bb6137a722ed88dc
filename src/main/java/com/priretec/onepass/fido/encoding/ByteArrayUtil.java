/*
 * Null-aware equality checks for boxed numbers, strings, byte arrays and arrays of byte arrays,
 * plus a debug formatter and a timestamp helper. Every comparison returns true when both sides are
 * null and false when only one side is. The areEqual and isEqual overloads and the names ending in
 * Boxed or 2D forward to the equalsX methods, so changes in behaviour belong there.
 */
package com.priretec.onepass.fido.encoding;

import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class ByteArrayUtil
{
    public static boolean debugEnabled = true;
    
    /**
     * Renders each inner array with Arrays.toString and appends the separator after every element,
     * including the last. The result is wrapped between an opening and a closing text. A null
     * outer array returns a fixed text instead, and a null inner array prints as null.
     */
    public static String formatArrays(final byte[][] array) {
        final StringBuffer sb = new StringBuffer();
        if (array == null) {
            return Extension.decodeString("");
        }
        sb.append(OPBase64URLHelper.decodeString(""));
        for (int i = 0; i < array.length; ++i) {
            sb.append(Arrays.toString(array[i]));
            sb.append(Extension.decodeString(""));
        }
        sb.append(OPBase64URLHelper.decodeString(""));
        return sb.toString();
    }
    
    public static String currentTimestamp() {
        // Builds a new SimpleDateFormat on each call and formats the current default-zone time
        // with it.
        return new SimpleDateFormat(OPBase64URLHelper.decodeString("")).format(Calendar.getInstance().getTime());
    }
    
    public static boolean equalsByte(final Byte obj, final Byte obj2) {
        if (obj == null) {
            return obj2 == null;
        }
        return obj.equals(obj2);
    }
    
    public static boolean equalsInteger(final Integer obj, final Integer obj2) {
        if (obj == null) {
            return obj2 == null;
        }
        return obj.equals(obj2);
    }
    
    public static boolean equalsShort(final Short obj, final Short obj2) {
        if (obj == null) {
            return obj2 == null;
        }
        return obj.equals(obj2);
    }
    
    public static boolean equalsBytes(final byte[] a, final byte[] a2) {
        return Arrays.equals(a, a2);
    }
    
    public static boolean equalsString(final String s, final String anObject) {
        if (s == null) {
            return anObject == null;
        }
        return s.equals(anObject);
    }
    
    /**
     * Compares the toString forms while ignoring case, so objects of different types match when
     * their text does; for example, the Integer 10 matches the String "10".
     */
    public static boolean equalsIgnoreCaseText(final Object o, final Object o2) {
        if (o == null && o2 == null) {
            return true;
        }
        if (o == null || o2 == null) {
            return false;
        }
        return o.toString().equalsIgnoreCase(o2.toString());
    }
    
    /**
     * Compares the Arrays.toString texts, so elements count as equal when their toString output
     * matches, even if equals would disagree. A non-null first array never matches a null second
     * one, because its text starts with a bracket and the null text is "null".
     */
    public static boolean equalsArrays(final Object[] array, final Object[] a) {
        if (array == null) {
            return a == null;
        }
        return Arrays.toString(array).equals(Arrays.toString(a));
    }
    
    /**
     * Checks the lengths first, then each pair with Arrays.equals, so a null inner array matches
     * only a null inner array at the same index.
     */
    public static boolean equalsNested(final byte[][] array, final byte[][] a) {
        if (array == null) {
            return a == null;
        }
        if (a == null || array.length != a.length) {
            return false;
        }
        for (int i = 0; i < array.length; ++i) {
            if (!Arrays.equals(array[i], a[i])) {
                return false;
            }
        }
        return true;
    }
    
    public static boolean areEqual(final byte[] a, final byte[] a2) {
        return equalsBytes(a, a2);
    }
    
    public static boolean areEqual(final Byte obj, final Byte obj2) {
        return equalsByte(obj, obj2);
    }
    
    public static boolean areEqual(final Short obj, final Short obj2) {
        return equalsShort(obj, obj2);
    }
    
    public static boolean areEqual(final Integer obj, final Integer obj2) {
        return equalsInteger(obj, obj2);
    }
    
    public static boolean areEqual(final byte[][] array, final byte[][] a) {
        return equalsNested(array, a);
    }
    
    public static boolean isEqual(final byte[] a, final byte[] a2) {
        return equalsBytes(a, a2);
    }
    
    public static boolean isEqual(final Byte obj, final Byte obj2) {
        return equalsByte(obj, obj2);
    }
    
    public static boolean isEqual(final Short obj, final Short obj2) {
        return equalsShort(obj, obj2);
    }
    
    public static boolean isEqual(final Integer obj, final Integer obj2) {
        return equalsInteger(obj, obj2);
    }
    
    public static boolean isEqual(final byte[][] array, final byte[][] a) {
        return equalsNested(array, a);
    }
    
    public static boolean equalsBytes2D(final byte[][] array, final byte[][] a) {
        return equalsNested(array, a);
    }
    
    public static boolean equalsByteBoxed(final Byte obj, final Byte obj2) {
        return equalsByte(obj, obj2);
    }
    
    public static boolean equalsShortBoxed(final Short obj, final Short obj2) {
        return equalsShort(obj, obj2);
    }
    
    public static boolean equalsIntegerBoxed(final Integer obj, final Integer obj2) {
        return equalsInteger(obj, obj2);
    }
}

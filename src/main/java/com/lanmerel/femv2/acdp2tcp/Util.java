/*
 * Converts between byte arrays and uppercase hexadecimal text and adds small array and parity
 * helpers. HexToByteArr undoes toHexString by converting each pair of digits with HexToByte.
 */
package com.lanmerel.femv2.acdp2tcp;

public class Util {
    private final static char[] hexDigit = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /** 将指定byte数组转换成16进制字符串 */
    public static String toHexString(byte[] b, int start, int length) {
        // Bad arguments give an empty string rather than an exception, for example a start past
        // the end or a length longer than the bytes left.
        if ((b == null) || start < 0 || length <= 0 || length > (b.length - start)) {
            return "";
        }

        StringBuilder hexStr = new StringBuilder(length * 3);
        for (int i = 0; i < length; i++) {
            int index = (int) b[i + start];
            // Bytes are signed, so -1 becomes 255 here and is written as "FF".
            if (index < 0)
                index = index + 256;

            int digit0 = index & 0xf;
            int digit1 = index >> 4;
            hexStr.append(hexDigit[digit1]);
            hexStr.append(hexDigit[digit0]);
        }
        return hexStr.toString();
    }

    public static byte[] HexToByteArr(String hexString) {
        //hexString的长度对2取整，作为bytes的长度
        int len = hexString.length();
        byte[] bytes;
        // Odd-length input gets a leading zero, so "ABC" becomes the bytes 0x0A and 0xBC. len
        // still holds the old length, and the loop stops after the last full pair.
        if (isOdd(len) == 1){
            //奇数
            bytes = new byte[(len+1) / 2];
            hexString = "0" + hexString;
        }else{
            //偶数
            bytes = new byte[len / 2];
        }


        int i = 0;
        for (int j = 0; j < len; j+=2){
            String subStr = hexString.substring(j,j+2);
            bytes[i] = HexToByte(subStr);
            i++;
        }
        return bytes;
    }


     public static  byte HexToByte(String hex)
        {
            // parseInt gives 0..255 for two digits, and the cast wraps 128..255 to negatives, so
            // "FF" gives -1. Non-hex text throws NumberFormatException.
            return (byte) Integer.parseInt(hex,16);
        }

    /**
     * Reverses the array in place and returns the same array.
     */
    public static byte[] reverse(byte[] arr) {
        int first = 0;
        int last = arr.length - 1;
        byte tmp;
        while (first < last) {
            tmp = arr[first];
            arr[first] = arr[last];
            arr[last] = tmp;
            first++;
            last--;
        }
        return arr;
    }

    /**
     * Returns 1 for odd and 0 for even. This also holds for negative numbers, because two's
     * complement keeps the low bit: -3 gives 1.
     */
    public static int isOdd(int num) { return num & 0x1;}
}

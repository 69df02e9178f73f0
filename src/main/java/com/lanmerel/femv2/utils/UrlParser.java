/*
 * Splits the text after the empty.htm# marker into a map of key=value pairs separated by
 * ampersands.
 */
package com.lanmerel.femv2.utils;

import com.lanmerel.femv2.device.pkg.Validator;

import java.util.HashMap;

public class UrlParser {
    public static final String PARAM_BEGIN = "empty.htm#";
    public static final String FunctionID = "FunctionID";
    private static int PARAM_BEGIN_LEN = PARAM_BEGIN.length();

    public static HashMap<String, String> parse(String url)
    {
        HashMap<String, String> map = new HashMap<String, String>();

        // Without the marker, indexOf gives -1, so parsing starts at index 9 of the whole url.
        int index = url.indexOf(PARAM_BEGIN) + PARAM_BEGIN_LEN;
        String str = url.substring(index);
        if (!Validator.isEmpty(str))
        {
            String[] array = str.split("&");
            for (String one : array)
            {
                String[] arr = one.split("=");
                if (!Validator.isEmpty(arr))
                {
                    // Pieces without exactly one key and one value, such as flag or a=b=c, are
                    // dropped; a repeated key keeps the last value.
                    if (arr.length == 2)
                    {
                        map.put(arr[0], arr[1]);
                    }
                }
            }
        }


        return map;
    }

}

package com.lanmerel.femv2.utils;

/**
 * 针对数组的工具类
 */

public class ArrayUtils {


    /**
     * 数组是否为null或长度为0
     */
    public static <V> boolean isEmpty(V[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * 获得指定数组中的 上一个 元素<br>
     * 如果指定元素在数组中为第一个元素，则返回差数组中的最后一个元素
     * @param arr source array.
     * @param current the current specific element.
     * @param defVal the default value,if over boundary.
     * @param circle if need circle.
     * @param <V> the type of element.
     * @return the element.
     */
    public static <V> V getLast(V[] arr, V current, V defVal, boolean circle) {
        // A null or empty array skips the search and returns defVal.
        if (!isEmpty(arr)) {
            int pos = -1;
            // 搜索元素在数组中的位置
            for (int i = 0; i < arr.length; i++) {
                // Only the first match counts. With duplicates, the neighbour of the earliest
                // occurrence is returned.
                if (ObjectUtils.isEquals(current,arr[i])) {
                    pos = i;
                    break;
                }
            }

            if (pos == -1) { // 如果不存在则返回默认
                return defVal;
            }else {
                // Example: for {a, b, c} with current a, circle returns c and non-circle returns
                // defVal.
                if (pos == 0) { // 如果处于第一个则
                    if (circle) {
                        return arr[arr.length - 1];
                    } else {
                        return defVal;
                    }
                }else {// 中间的正常的情况
                    return arr[pos - 1];
                }
            }
        }
        return defVal;
    }

    /**
     * 获得指定数组中的 下一个 元素<br>
     * 如果指定元素在数组中为最后一个元素，则返回数组中的第一个元素
     * @param arr source array.
     * @param current the current specific element.
     * @param defVal the default value,if over boundary.
     * @param circle if need circle.
     * @param <V> the type of element.
     * @return the element.
     */
    public static <V> V getNext(V[] arr, V current, V defVal, boolean circle) {
        if (!isEmpty(arr)) {
            int pos = -1;
            // 搜索元素在数组中的位置
            for (int i = 0; i < arr.length; i++) {
                if (ObjectUtils.isEquals(current,arr[i])) {
                    pos = i;
                    break;
                }
            }

            if (pos == -1) { // 如果不存在则返回默认
                return defVal;
            }else {
                // Example: for {a, b, c} with current c, circle returns a and non-circle returns
                // defVal.
                if (pos == arr.length - 1) { // 如果处于数组最后一个则
                    if (circle) {
                        return arr[0];
                    } else {
                        return defVal;
                    }
                }else {// 中间的正常的情况
                    return arr[pos + 1];
                }
            }
        }
        return defVal;
    }

    /**
     * 获得指定数组中的 上一个 元素<br>
     * 如果指定元素在数组中为第一个元素，则返回差数组中的最后一个元素<br>
     * 如果指定元素在数组中不存在，则返回null
     * @param arr source array.
     * @param current the current specific element.
     * @param circle if need circle.
     * @param <V> the type of element.
     * @return the element.
     */
    public static <V> V getLast(V[] arr, V current, boolean circle) {
        // Null is the default, so a missing element, or the first element without circle, yields
        // null.
        return getLast(arr, current, null, circle);
    }

    /**
     * 获得指定数组中的 下一个 元素<br>
     * 如果指定元素在数组中为最后一个元素，则返回数组中的第一个元素<br>
     * 如果指定元素在数组中不存在，则返回null
     * @param arr source array.
     * @param current the current specific element.
     * @param circle if need circle.
     * @param <V> the type of element.
     * @return the element.
     */
    public static <V> V getNext(V[] arr, V current, boolean circle) {
        // Null is the default, so a missing element, or the last element without circle, yields
        // null.
        return getNext(arr, current, null, circle);
    }

    /**
     * 获得指定数组中的 上一个 元素<br>
     * 如果指定元素在数组中为第一个元素，则返回差数组中的最后一个元素
     * @param arr source array.
     * @param current the current specific element.
     * @param defVal the default value,if over boundary.
     * @param circle if need circle.
     * @return the element.
     */
    public static long getLast(long[] arr, long current, long defVal, boolean circle) {
        // Unlike the generic version, an empty array throws IllegalArgumentException instead of
        // returning defVal. A null array throws NullPointerException at arr.length.
        if (arr.length > 0) {
            // The array and values are boxed so the generic search does the work, and the Long
            // result is unboxed on return.
            return getLast(ObjectUtils.transformLongArray(arr), Long.valueOf(current),
                    Long.valueOf(defVal), circle).longValue();
        }else {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
    }

    /**
     * 获得指定数组中的 下一个 元素<br>
     * 如果指定元素在数组中为最后一个元素，则返回数组中的第一个元素
     * @param arr source array.
     * @param current the current specific element.
     * @param defVal the default value,if over boundary.
     * @param circle if need circle.
     * @return the element.
     */
    public static long getNext(long[] arr, long current, long defVal, boolean circle) {
        if (arr.length > 0) {
            return getNext(ObjectUtils.transformLongArray(arr), Long.valueOf(current), Long.valueOf(defVal),
                    circle).longValue();
        }else {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
    }

    /**
     * 获得指定数组中的 上一个 元素<br>
     * 如果指定元素在数组中为第一个元素，则返回差数组中的最后一个元素
     * @param arr source array.
     * @param current the current specific element.
     * @param defVal the default value,if over boundary.
     * @param circle if need circle.
     * @return the element.
     */
    public static int getLast(int[] arr, int current, int defVal, boolean circle) {
        // Same rule as the long version: an empty array throws, and a null array fails at
        // arr.length.
        if (arr.length > 0) {
            return getLast(ObjectUtils.transformIntArray(arr), Integer.valueOf(current),
                    Integer.valueOf(defVal), circle).intValue();
        }else {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
    }

    /**
     * 获得指定数组中的 下一个 元素<br>
     * 如果指定元素在数组中为最后一个元素，则返回数组中的第一个元素
     * @param arr source array.
     * @param current the current specific element.
     * @param defVal the default value,if over boundary.
     * @param circle if need circle.
     * @return the element.
     */
    public static int getNext(int[] arr, int current, int defVal, boolean circle) {
        if (arr.length > 0) {
            return getNext(ObjectUtils.transformIntArray(arr), Integer.valueOf(current),
                    Integer.valueOf(defVal), circle).intValue();
        }else {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
    }

}

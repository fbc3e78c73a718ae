/*
 * Sorts icon names by the number at the end of each name, with names that end in no digit placed
 * last. The input list is copied first, so it is never reordered.
 */
package com.lanrivan.circle.im.uitls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 标记图标名（"marker_1".."marker_28"）的排序。
 */
public class CustomSmileUtils {

    /**
     * 按名字末尾的编号排序（marker_2 排在 marker_10 前面），没有编号的排在最后；返回新列表。
     */
    public static List<String> getOrderByCustomList(List<String> names) {
        List<String> list = new ArrayList<String>(names);
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Collections.sort is stable, so names with equal numbers, including every name
                // without digits, keep their input order.
                return Integer.compare(number(a), number(b));
            }
        });
        return list;
    }

    private static int number(String name) {
        // Scans back from the end while characters are digits. For "marker_10" the scan stops at
        // index 7 and parses "10".
        int i = name.length();
        while (i > 0 && Character.isDigit(name.charAt(i - 1))) {
            i--;
        }
        // If no trailing digit was found, Integer.MAX_VALUE is returned so the name sorts after
        // every numbered one.
        return i == name.length() ? Integer.MAX_VALUE : Integer.parseInt(name.substring(i));
    }
}

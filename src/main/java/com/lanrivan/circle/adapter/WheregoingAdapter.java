package com.lanrivan.circle.adapter;

/**
 * 周边游列表的适配器。WheregoingActivity只声明了这个类型的字段，从不创建，所以没有成员。
 */
public class WheregoingAdapter {
}

package com.lanrivan.circle.bean;

/**
 * 动态，与 Behavior 是同一份JSON。
 */
public class News extends Behavior {
}

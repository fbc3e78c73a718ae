/*
 * Supplies an item's time for the scrolling clock, in epoch milliseconds.
 */
package com.lanrivan.circle.component;

/**
 * 时间轴型事件数据 
 *
 */
public interface PathTimeLine {
     public long getTime();
}

/*
 * Plain mutable holder for one video file's id, path, title, duration and size.
 */
package com.lanrivan.circle.im.bean;

public class VideoEntity {
    public int ID;
    public String filePath;
    public String title;
    public int duration;
    public int size;
}

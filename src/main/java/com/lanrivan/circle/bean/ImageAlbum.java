package com.lanrivan.circle.bean;

import java.util.List;

/******
 * 一个相册的数据
 *   
 *****/  
public class ImageAlbum {  
    // 相册内包含的图片数  
    public int count = 0;  
      
    // 相册名  
    public String albumName;  
      
    // 相册内的图片列表  
      public List<ImageItem> imageList; 
}

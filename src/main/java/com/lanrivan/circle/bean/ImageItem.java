/*
 * Serializable record for one picture: its full and thumbnail paths, an ID, and a selection flag
 * that starts false.
 */
package com.lanrivan.circle.bean;

import java.io.Serializable;

/*******
 * 
 * 单张图片的数据
 *
 ******/  
public class ImageItem implements Serializable {  
    private static final long serialVersionUID = 1L;  
      
    // 图片的原图路径  
    public String imagePath; 
     // 图片ID  
    public String imageId; 
  
    // 图片的微缩图路径  
    public String thumbnailPath;  
    
    public boolean isSelected = false ;
}

package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 圈子相册。
 */
public class PhotoAlbum implements Serializable {

	private Long id;
	private String name;
	private Date create_time;
	private String user_nickname;
	@SerializedName("photo_num")
	private Integer photoNum;
	/** 照片的媒体id */
	private List<Long> photos;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public Integer getPhotoNum() {
		return photoNum;
	}

	public List<Long> getPhotos() {
		return photos;
	}
}

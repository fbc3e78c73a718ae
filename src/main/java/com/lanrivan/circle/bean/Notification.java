package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知，也是友盟推送的自定义内容。
 */
public class Notification implements Serializable {

	private Long id;
	/** 1001 邀请，1004 被移出，1005 圈子解散，2001 下线，3001 动态，8001 签到，8002 求助，8003 低电量，9001..9003 行程 */
	private Integer type;
	private Integer subtype;
	/** 0 未读，1 已读 */
	private Integer status;
	private Long circle_id;
	@SerializedName("from_id")
	private Long fromId;
	private String title;
	private String content;
	private String description;
	private Date time;
	private Double latitude;
	private Double longitude;
	/** 发送者id */
	private Long ext1;
	/** 发送者名字；2001 时是身份令牌 */
	private String ext2;
	/** 1001 时是邀请id，8001..8003 时是发送者头像 */
	private Long ext3;
	/** 1001 时是邀请者头像id，9001..9003 时是行程的JSON */
	private String ext4;
	private Integer refresh_type;
	@SerializedName("push_extra")
	private String pushExtra;

	public Long getId() {
		return id;
	}

	public Integer getType() {
		return type;
	}

	public Integer getSubtype() {
		return subtype;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getCircle_id() {
		return circle_id;
	}

	public Long getFromId() {
		return fromId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public Date getTime() {
		return time;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Long getExt1() {
		return ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public Long getExt3() {
		return ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public Integer getRefresh_type() {
		return refresh_type;
	}

	public String getPushExtra() {
		return pushExtra;
	}
}

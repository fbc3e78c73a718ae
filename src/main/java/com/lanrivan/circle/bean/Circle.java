/*
 * Models a circle as Gson maps it from server JSON, with @SerializedName binding snake_case keys
 * to camelCase fields. It also holds the circle's option, places, photo albums, members and
 * schedules. Beyond accessors, it offers linear lookups over members and places that return the
 * first match or null, and a collector for members' known locations. Any of the lists may be
 * absent from the JSON, so every helper checks for a null list first.
 */
package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Circle {

  private String name;
  private Long avatar;
  @SerializedName("create_time")
  private Date createTime;
  private Long id;
  @SerializedName("owner_id")
  private Long ownerId;

  private Integer type;

  @SerializedName("third_groupid")
  private String thirdGroupId;

  private CircleOption option;
  private List<Place> places;
  private List<PhotoAlbum> photoAlbums;
  private List<CircleMember> members;

  /**
   * Primitive, so a missing marker_count stays 0 rather than null.
   */
  @SerializedName("marker_count")
  private long markerCount;

  private List<CheckList> schedules;

  public List<CheckList> getSchedules(){ return schedules;}

  public void setSchedules(List<CheckList> schedules){ this.schedules = schedules;}

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(Long ownerId) {
    this.ownerId = ownerId;
  }

  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Long getAvatar() {
    return avatar;
  }

  public void setAvatar(Long avatar) {
    this.avatar = avatar;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public String getThirdGroupId() {
    return thirdGroupId;
  }

  public void setThirdGroupId(String thirdGroupId) {
    this.thirdGroupId = thirdGroupId;
  }

  public CircleOption getOption() {
    return option;
  }

  public void setOption(CircleOption option) {
    this.option = option;
  }

  public List<Place> getPlaces() {
    return places;
  }

  public void setPlaces(List<Place> places) {
    this.places = places;
  }

  public List<PhotoAlbum> getPhotoAlbums() {
    return photoAlbums;
  }

  public void setPhotoAlbums(List<PhotoAlbum> photoAlbums) {
    this.photoAlbums = photoAlbums;
  }

  public List<CircleMember> getMembers() {
    return members;
  }

  public void setMembers(List<CircleMember> members) {
    this.members = members;
  }

  public long getMarkerCount() {
    return markerCount;
  }

  public void setMarkerCount(long markerCount) {
    this.markerCount = markerCount;
  }

  /**
   * Compares the member's user id with equals, so Long ids match by value. Returns null when
   * members is null or when no member's user has that id.
   */
  public CircleMember getMember(Long userId) {
    if (members != null) {
      for (CircleMember member : members) {
        if (member.getUser().getId().equals(userId)) {
          return member;
        }
      }
    }
    return null;
  }

  /**
   * Always returns a new list, never null. Members without a location are skipped, so the result
   * can be shorter than the member list.
   */
  public List<Location> getMembersLocation(){
    List<Location> locationList = new ArrayList<Location>();
    if (members != null) {
      for (CircleMember member : members) {
        if (member.getLocation() != null) {
          locationList.add(member.getLocation());
        }
      }
    }
    return locationList;
  }

  /**
   * Same scan as getMember, but it matches on the user's third-party username string.
   */
  public CircleMember getMemberByThirdUsername(String thirdUsername){
    if (members != null) {
      for (CircleMember member : members) {
        if (member.getUser().getThirdUsername().equals(thirdUsername)) {
          return member;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first place whose id equals placeId, else null. A null placeId never matches,
   * because Long.equals(null) is false.
   */
  public Place getPlace(Long placeId) {
    if (places != null) {
      for (Place place : places) {
        if (place.getId().equals(placeId)) {
          return place;
        }
      }
    }
    return null;
  }
}

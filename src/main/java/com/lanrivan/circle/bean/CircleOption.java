/*
 * Holds one user's sharing and receiving settings for one circle, as Gson maps them from JSON.
 * Each setting is a nullable Integer flag. The boolean helpers treat a flag as on only when it is
 * present and nonzero, so a missing key and 0 both mean off. id, user_id and circle_id tie the
 * record to its user and circle.
 */
package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;

public class CircleOption{

  private Integer share;

  private Integer receive;


  @SerializedName("receive_check_in")
  private Integer receiveCheckin;

  @SerializedName("receive_battery")
  private Integer receiveBattery;

  /**
   * The Java name differs from the JSON key: receiveList binds receive_note, and receiveCircle
   * below binds receive_place_inout. Match server data by the key, not the field name.
   */
  @SerializedName("receive_note")
  private Integer receiveList;

  @SerializedName("receive_place_inout")
  private Integer receiveCircle;

  /**
   * Only five of the six share_* flags below have a boolean helper; shareWeather is read through
   * its getter alone.
   */
  @SerializedName("share_location")
  private Integer shareLocation;
  @SerializedName("share_weather")
  private Integer shareWeather;
  @SerializedName("share_battery")
  private Integer shareBattery;
  @SerializedName("share_transport")
  private Integer shareTransport;
  @SerializedName("share_network")
  private Integer shareNetwork;
  @SerializedName("share_history")
  private Integer shareHistory;

  private Long id;

  @SerializedName("user_id")
  private Long userId;

  @SerializedName("circle_id")
  private Long circleId;

  public Integer getReceive() {
    return receive;
  }

  public void setReceive(Integer receive) {
    this.receive = receive;
  }

  public Integer getReceiveCheckin() {
    return receiveCheckin;
  }

  public void setReceiveCheckin(Integer receiveCheckin) {
    this.receiveCheckin = receiveCheckin;
  }

  public Integer getReceiveBattery() {
    return receiveBattery;
  }

  public void setReceiveBattery(Integer receiveBattery) {
    this.receiveBattery = receiveBattery;
  }

  public Integer getReceiveList() {
    return receiveList;
  }

  public void setReceiveList(Integer receiveList) {
    this.receiveList = receiveList;
  }

  public Integer getReceiveCircle() {
    return receiveCircle;
  }

  public void setReceiveCircle(Integer receiveCircle) {
    this.receiveCircle = receiveCircle;
  }

  public Integer getShare() {
    return share;
  }

  public void setShare(Integer share) {
    this.share = share;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public Long getCircleId() {
    return circleId;
  }

  public void setCircleId(Long circleId) {
    this.circleId = circleId;
  }

  public Integer getShareLocation() {
    return shareLocation;
  }

  public void setShareLocation(Integer shareLocation) {
    this.shareLocation = shareLocation;
  }

  public Integer getShareWeather() {
    return shareWeather;
  }

  public void setShareWeather(Integer shareWeather) {
    this.shareWeather = shareWeather;
  }

  public Integer getShareBattery() {
    return shareBattery;
  }

  public void setShareBattery(Integer shareBattery) {
    this.shareBattery = shareBattery;
  }

  public Integer getShareTransport() {
    return shareTransport;
  }

  public void setShareTransport(Integer shareTransport) {
    this.shareTransport = shareTransport;
  }

  public Integer getShareNetwork() {
    return shareNetwork;
  }

  public void setShareNetwork(Integer shareNetwork) {
    this.shareNetwork = shareNetwork;
  }

  public Integer getShareHistory() {
    return shareHistory;
  }

  public void setShareHistory(Integer shareHistory) {
    this.shareHistory = shareHistory;
  }

  /**
   * For example, shareLocation 1 or 2 gives true, while 0 or a missing key (null) gives false. The
   * null check comes first, so unboxing for the != 0 test never meets null.
   */
  public boolean shareLocation(){
    return shareLocation != null && shareLocation != 0;
  }

  public boolean shareBattery(){
    return shareBattery != null && shareBattery != 0;
  }

  public boolean shareTransport(){
    return shareTransport != null && shareTransport != 0;
  }

  public boolean shareNetwork(){
    return shareNetwork != null && shareNetwork != 0;
  }

  public boolean shareHistory(){
    return shareHistory != null && shareHistory != 0;
  }

  /**
   * Reads the general share flag, not any share_* flag, so it can be true while those are 0, or
   * false while they are set.
   */
  public boolean shareAll(){
    return share != null && share != 0;
  }

}

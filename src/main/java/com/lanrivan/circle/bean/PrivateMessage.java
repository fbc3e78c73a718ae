/*
 * Public-field message record; the constructor fills every field except from, which stays null
 * until assigned directly.
 */
package com.lanrivan.circle.bean;

public class PrivateMessage {
	public String from ;
	public String id ;
	public String name ;
	public String typeName ;
	public String coor;
	public int img;

	public PrivateMessage(String id, String name, String typeName,
			String coor, int img) {
		this.id = id;
		this.name = name;
		this.typeName = typeName;
		this.coor = coor;
		this.img = img;
	}
	
}

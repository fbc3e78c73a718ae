/*
 * Plain holder for a listed item's image and detail links, prices, sales count and contact
 * details.
 */
package com.lanrivan.circle.bean;

public class Goods {
    public String imgUrl = "" ;
    public String detailUrl = "" ;
    public String price = "";
    public String oldPrice = "";
    public String title = "";
    public int sales = 0;
    public String detail = "";
    public String phoneNumber = "" ;
    public String address = "";
}

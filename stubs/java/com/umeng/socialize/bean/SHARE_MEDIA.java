// Stand-in for Umeng socialize (com.umeng.socialize.bean): the platforms signed in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}

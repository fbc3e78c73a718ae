// Stand-in for Umeng socialize (com.umeng.socialize.controller): makes the social service.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}

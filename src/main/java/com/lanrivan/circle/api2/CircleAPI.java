/*
 * Static wrappers around the v2 REST endpoints for users, circles, members, invites and member
 * status. Each one builds a URL and, where needed, a JSON body, then hands both to APIUtil along
 * with the caller's Callback. File uploads take two steps: upload fetches an upload token from the
 * media API, posts the file to an external upload host and passes back the storage key it returns.
 * The avatar and background methods then store that key through a PUT. Third-party group ids are
 * copied into the circle cached in Data and saved with DataOperationUtil, while
 * isLocationShareOpen reads only cached state and sends no request.
 */
package com.lanrivan.circle.api2;

import android.os.Handler;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanrivan.circle.App;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Invite;
import com.lanrivan.circle.bean.Recommend;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.bean.UserOption;
import com.lanrivan.circle.bean.UserStatus;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleAPI {

	/**
	 * Chains two requests. The token from the uploadToken GET goes in the multipart body and the
	 * session token goes in a header, and the "key" field of the upload's JSON reply reaches
	 * callback.onSuccess. A failure of the token request is passed through unchanged, while a
	 * failure of the upload itself is reported as code "9999".
	 */
	public static void upload(final File file, final Callback<String> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/media/uploadToken";
		APIUtil.get(url, new Callback<String>() {
			@Override
			public void onSuccess(String data) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("token", data);
				params.addBodyParameter("file", file);
				params.addHeader("token", Data.getToken());
				App.httpUtils.send(HttpRequest.HttpMethod.POST, "http://upload.qiniu.com/", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = JsonUtil.fromJson(responseInfo.result, Map.class);
						callback.onSuccess((String) data.get("key"));
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						callback.onFailure("9999", "上传失败");
					}
				});
			}
		@Override
		public void onFailure(String code, String message) {
			callback.onFailure(code, message);
		}
		});
	}

	/**
	 * Sends all six profile fields in one PUT. The public wrappers pass null for the fields they
	 * leave alone: for example, updateUserInfo nulls avatar and background, and the avatar methods
	 * null everything except avatar.
	 */
	private static void updateUser(String nickname, String email, Integer gender, String birthday, String avatar,
																 String background, Callback<User> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nickname", nickname);
		params.put("email", email);
		params.put("gender", gender);
		params.put("birthday", birthday);
		params.put("avatar", avatar);
		params.put("background", background);
		String url = "http://api.service.example:9080/quanzi/v2/user";
		APIUtil.put(url, JsonUtil.toJson(params), callback);
	}

	public static void updateUserInfo(String nickname, String email, Integer gender, String birthday, Callback<User> callback) {
		updateUser(nickname, email, gender, birthday, null, null, callback);
	}

	/**
	 * Uploads the file first and then stores the returned key as the avatar. If the upload fails,
	 * the user update is never sent and the same code and message reach the caller.
	 */
	public static void updateUserAvatar(File avatar, final Callback<User> callback) {
			upload(avatar, new Callback<String>() {
				@Override
				public void onSuccess(String data) {
					updateUser(null, null, null, null, data, null, callback);
				}
				@Override
				public void onFailure(String code, String message) {
					callback.onFailure(code, message);
				}
			});

	}

	/**
	 * For an image that is already uploaded and known only by its key, so no upload happens.
	 */
	public static void updateUserAvatar(String avatarKey, Callback<User> callback) {
		updateUser(null, null, null, null, avatarKey, null, callback);
	}

	/**
	 * Same two-step flow as the File avatar overload, but the key goes into the background field
	 * instead.
	 */
	public static void updateUserBackground(File background, final Callback<User> callback) {
		upload(background, new Callback<String>() {
			@Override
			public void onSuccess(String data) {
				updateUser(null, null, null, null, null, data, callback);
			}
			@Override
			public void onFailure(String code, String message) {
				callback.onFailure(code, message);
			}
		});
	}

	public static void getUser(Long userId, Callback<User> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/user/" + userId;
		APIUtil.get(url, callback);
	}

	public static void getMyInfo(Callback<User> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/user/info";
		APIUtil.get(url, callback);
	}

	/**
	 * Reuses the user/{id} path that getUser reads, with a body that holds only alias.
	 */
	public static void updateFriendAlias(Long friendId, String alias, Callback<Void> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("alias", alias);
		String url = "http://api.service.example:9080/quanzi/v2/user/" + friendId;
		APIUtil.put(url, JsonUtil.toJson(params), callback);
	}

	public static void createCircle(String name, Integer type, Callback<Circle> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("type", type);
		String url = "http://api.service.example:9080/quanzi/v2/circle";
		APIUtil.post(url, JsonUtil.toJson(params), callback);
	}

	public static void deleteCircle(Long circleId, Callback<Void> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circleId;
		APIUtil.delete(url, callback);
	}

	public static void updateCircle(final Long circleId, String circleName, final Callback<Circle> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", circleName);
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circleId;
		APIUtil.put(url, JsonUtil.toJson(params), callback);
	}

	/**
	 * Uploads first, then PUTs only the avatar key to circle/{circleId}. circleId is final because
	 * the anonymous callback reads it after the upload completes.
	 */
	public static void updateCircleAvatar(final Long circleId, File circleAvatar, final Callback<Circle> callback) {
		upload(circleAvatar, new Callback<String>() {
			@Override
			public void onSuccess(String data) {
				String url = "http://api.service.example:9080/quanzi/v2/circle/" + String.valueOf(circleId);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("avatar", data);
				APIUtil.put(url, JsonUtil.toJson(params), callback);
			}
			@Override
			public void onFailure(String code, String message) {
				callback.onFailure(code, message);
			}
		});

	}

	public static void getCircle(Long circleId, Callback<Circle> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circleId;
		APIUtil.get(url, callback);
	}

	// Polls every 5 seconds until the server has assigned the third-party group id
	public static void getCircleThirdId(final Long circleId) {
		getCircle(circleId, new Callback<Circle>() {
			@Override
			public void onSuccess(Circle circle) {
				// Only a non-empty id is copied; when StringUtil.isEmpty reports it empty, another
				// attempt is scheduled instead.
				if(!StringUtil.isEmpty(circle.getThirdGroupId())){
					Circle cir = Data.getCircle(circleId);
					// If the circle is not in the local cache, nothing is saved and polling ends,
					// because this branch schedules no retry.
					if(cir!=null){
						cir.setThirdGroupId(circle.getThirdGroupId());
						Data.getCircle(circleId).setThirdGroupId(circle.getThirdGroupId());
						DataOperationUtil.setCirclesToLocal();
					}
				} else {
					(new Handler()).postDelayed(new Runnable() {
						@Override
						public void run() {
							getCircleThirdId(circleId);
						}
					}, 5 * 1000);
				}

			}
		});
	}

	/**
	 * Single-shot variant of getCircleThirdId: an empty id is ignored and nothing is retried.
	 */
	public static void getCircleThirdIdOnce(final Long circleId) {
		getCircle(circleId, new Callback<Circle>() {
			@Override
			public void onSuccess(Circle circle) {
				if(!StringUtil.isEmpty(circle.getThirdGroupId())){
					Circle cir = Data.getCircle(circleId);
					if(cir!=null){
						cir.setThirdGroupId(circle.getThirdGroupId());
						Data.getCircle(circleId).setThirdGroupId(circle.getThirdGroupId());
						DataOperationUtil.setCirclesToLocal();
					}
				}
			}

		});
	}

	public static void getCircleDetail(final Long circleId, Callback<Circle> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circleId + "/detail";
		APIUtil.get(url, callback);
	}

	public static void getCircleList(Callback<List<Circle>> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle";
		APIUtil.get(url, callback);
	}

	public static void getCircleListDetail(Callback<List<Circle>> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle/detail";
		APIUtil.get(url, callback);
	}

	public static void getCircleMembers(Long circleId, Callback<List<CircleMember>> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circleId + "/member";
		APIUtil.get(url, callback);
	}

	public static void delCircleMember(Long circleId, Long userId, Callback<Void> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circleId + "/member/" + userId;
		APIUtil.delete(url, callback);
	}

	public static void delCircleMembers(Long circleId, List<Long> memberIdList, Callback<Void> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circleId + "/member/batch";
		// The id list travels as its JSON text in the member_id_list query parameter rather than
		// in a request body.
		String json = JsonUtil.toJson(memberIdList);
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("member_id_list", json);
		APIUtil.delete(url, requestParams, callback);
	}

	/**
	 * Differs from delCircleMember only by leaving out the user id segment of the path.
	 */
	public static void quitFromCircle(Long circleId, Callback<Void> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circleId + "/member";
		APIUtil.delete(url, callback);
	}

	/**
	 * All phone numbers go in one JSON body together with circle_id, and the callback receives a
	 * list of Invite results.
	 */
	public static void inviteCircleMember(Long circleId, List<String> phones, Callback<List<Invite>> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("circle_id", circleId);
		params.put("phones", phones);
		String url = "http://api.service.example:9080/quanzi/v2/invite";
		APIUtil.post(url, JsonUtil.toJson(params), callback);
	}

	public static void handleCircleInvite(Long inviteId, boolean status, Callback<Circle> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Accept maps to 1 and decline to -1, so status false sends a status field of -1.
		params.put("status", status ? 1 : -1);
		String url = "http://api.service.example:9080/quanzi/v2/invite/" + inviteId;
		APIUtil.put(url, JsonUtil.toJson(params), callback);
	}

	/**
	 * Fire-and-forget: the empty anonymous Callback discards the outcome, so callers get no
	 * success or error signal.
	 */
	public static void uploadUserStatus(final Integer battery, final Integer charging, final String network) {
		String url = "http://api.service.example:9080/quanzi/v2/userStatus";
		Map<String, Object> params = new HashMap<>();
		params.put("battery", battery);
		params.put("charging", charging);
		params.put("network", network);
		APIUtil.post(url, JsonUtil.toJson(params), new Callback<Void>() {
		});
	}

	public static void getCircleMemberStatus(final Long circle_id, final Callback<List<UserStatus>> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/userStatus/circle/" + circle_id;
		APIUtil.get(url, callback);
	}

	/**
	 * Returns true only when a current circle exists, the user's own option does not set
	 * share_location to 0, and the circle's option has shareLocation equal to 1. Example:
	 * share_location 1 with a circle shareLocation of 1 gives true, while a missing circle option
	 * gives false.
	 */
	public static final boolean isLocationShareOpen() {
		Circle curCircle = Data.getCurrentCircle();
		UserOption option = Data.getMyOption();
		boolean rtn = false;
		// A null user option does not block sharing here; only an explicit 0 or a missing current
		// circle does.
		if ((option != null && option.getShare_location() == 0) || curCircle == null) {
			rtn = false;
		} else {
			// A missing circle option or a missing shareLocation counts as sharing off.
			if (curCircle.getOption() == null || curCircle.getOption().getShareLocation() == null) {
				rtn = (0 == 1);
			} else {
				rtn = (curCircle.getOption().getShareLocation() == 1);
			}
		}
		return rtn;
	}

	/**
	 * The circle's report reply is parsed as a map from String keys to Long values.
	 */
	public static void getCircleManagerInfo(Long circle_id, Callback<HashMap<String, Long>> callback){
		String url = "http://api.service.example:9080/quanzi/v2/circle/" + circle_id + "/report";
		APIUtil.get(url, callback);
	}

	public static void getCircleRecommendInfo(Callback<List<Recommend>> callback){
		String url = "http://api.service.example:9080/quanzi/v2/public/recommend/list";
		APIUtil.get(url, callback);
	}

}

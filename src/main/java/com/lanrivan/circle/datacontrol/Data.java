/*
 * Keeps the app's session state in one lazily created DataObject and exposes it through static
 * methods. Token, user info and message options are read from the UserProcess store first, with
 * the in-memory copy as fallback, and their setters write both. initFromRemote starts two server
 * requests in parallel, and whichever of them completes second posts DataInitSucessed through
 * doAfterAllInited. The refresh methods call server APIs and, in their success callbacks, update
 * the cached circles, persist the circle list through DataOperationUtil and post CircleChanged
 * with a numeric code that differs by which part of a circle changed.
 */
package com.lanrivan.circle.datacontrol;

import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.App;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckListAPI;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.OptionAPI;
import com.lanrivan.circle.api2.PlaceAPI;
import com.lanrivan.circle.api2.UserAPI;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.bean.UserOption;
import com.lanrivan.circle.bean.UserStatus;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.DataInitSucessed;
import com.lanrivan.circle.event.UserInfoChange;
import com.lanrivan.circle.im.AppHXSDKHelper;
import com.lanrivan.circle.service.DataLayerListenerService;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class Data {

	/**
	 * Null until the first getDataObject call, and null again after clear, so the next access
	 * reloads it from local storage.
	 */
	private static DataObject dataObject = null;
	/**
	 * Completion flags for the two requests of the current initFromRemote round; both must be true
	 * before DataInitSucessed is posted.
	 */
	private static boolean myOptionInited = false;
	private static boolean circlesInited = false;
	/**
	 * Set when DataInitSucessed has been posted for this round, so the event goes out once even if
	 * both callbacks see both flags set.
	 */
	private static boolean doneAfterAllInited = false;

	/**
	 * Guards the three steps of setCurrentIdCircle so the id, the resolved circle and the
	 * persisted id change together.
	 */
	private static Object lock = new Object();

	/**
	 * Creates the holder on first use and fills it from local storage before returning it.
	 */
	private static DataObject getDataObject() {
		if (dataObject == null) {
			dataObject = new DataObject();
			dataObject.initFromLocal();
		}
		return dataObject;
	}

	public static void resetDataObject() {
		// clear empties the old object's circle list in place, so any code still holding that list
		// sees it empty; the new object then reloads from local storage.
		clear();
		dataObject = new DataObject();
		dataObject.initFromLocal();
	}

	public static void clear() {
		// Empties the holder and drops it; the next getDataObject call builds and loads a fresh
		// one.
		if (dataObject != null) {
			dataObject.clear();
			dataObject = null;
		}
	}

	/**
	 * 从服务器初始化
	 */
	public static void initFromRemote() {
		LogUtils.d("从服务器初始化所有数据");
		// The flags are reset before the requests start, so a completion left over from an earlier
		// round cannot trigger the event early.
		circlesInited = false;
		myOptionInited = false;
		doneAfterAllInited = false;

		// 获取用户的圈信息列表 详情
		CircleAPI.getCircleListDetail(new Callback<List<Circle>>() {
			@Override
			public void onSuccess(List<Circle> data) {
				Data.setCircles(data);
				DataOperationUtil.setCirclesToLocal(JsonUtil.toJson(data));

				// The saved current circle id is restored only when the server returned at least
				// one circle; setCurrentIdCircle itself ignores a null or non-positive id.
				if (data.size() > 0) {
					Data.setCurrentIdCircle(DataOperationUtil
							.getCurrentCircleIdFromLocal());
					LogUtils.d("currentCircleId:" + getCurrentCircleId());
				}

				EventBus.getDefault().post(new CircleChanged(0));

				// The two callbacks can finish in either order, so each sets its own flag and then
				// checks both; only the later one finds both set.
				circlesInited = true;
				if (circlesInited && myOptionInited) {
					doAfterAllInited();
				}
			}

			@Override
			public void onFailure(String code, String message) {
				// A failure is only logged; its flag stays false, so DataInitSucessed is not
				// posted in this round.
				LogUtils.e(message);
			}
		});

		// 获取我的消息设置
		OptionAPI.getUserOption(new Callback<UserOption>() {
			@Override
			public void onSuccess(UserOption data) {
				Data.setMyOption(data);
				DataOperationUtil.setMyOptionToLocal(JsonUtil.toJson(data));
				myOptionInited = true;
				if (circlesInited && myOptionInited) {
					doAfterAllInited();
				}
			}

			@Override
			public void onFailure(String code, String message) {
				LogUtils.e(message);
			}
		});

		// 环信登录
		if (!AppHXSDKHelper.getInstance().isLogined()) {
			// The IM login runs at once with the third-party credentials of the stored user and
			// does not wait for either request.
			IMUtil.login(getMyInfo().getThirdUsername(), getMyInfo()
					.getThirdPassword());
		}

	}

	/**
	 * Synchronized together with the guard flag, so even two callbacks arriving at the same moment
	 * post the event only once.
	 */
	private static synchronized void doAfterAllInited() {
		if (!doneAfterAllInited) {
			doneAfterAllInited = true;
			EventBus.getDefault().post(new DataInitSucessed(0));
		}
	}

	// 服务器返回的Token存这里
	/** 身份令牌Token */
	public static String getToken() {
		// The stored token wins; the in-memory token is used only when the stored one is empty.
		String token = User.UserProcess.queryToken(App.applicationContext);
		Log.d("GZB", "queryToken");
		if (StringUtil.isEmpty(token)) {
			token = getDataObject().getToken();
		}
		return token;
	}

	/**
	 * 设定 身份令牌Token
	 * 
	 * @param pToken
	 */
	public static void setToken(String pToken) {
		// An empty token deletes the stored one; otherwise the stored token is updated if one
		// exists and inserted if not. The in-memory copy is set in every case, including to the
		// empty value.
		if (StringUtil.isEmpty(pToken)) {
			User.UserProcess.deleteToken(App.applicationContext);
		} else {
			String token = User.UserProcess.queryToken(App.applicationContext);
			if (StringUtil.isNotEmpty(token)) {
				User.UserProcess.updateToken(App.applicationContext, pToken);
				Log.d("GZB", "updateToken");
			} else {
				User.UserProcess.insertToken(App.applicationContext, pToken);
				Log.d("GZB", "insertToken");
			}
		}
		getDataObject().setToken(pToken);
	}

	/** 我的个人信息 */
	public static User getMyInfo() {
		// Falls back to the in-memory user only when the store has none.
		User myInfo = User.UserProcess.queryUser(App.applicationContext);
		if (myInfo == null) {
			myInfo = getDataObject().getMyInfo();
		}
		return myInfo;
	}

	/**
	 * 设定我的个人信息
	 * 
	 * @param pMyInfo
	 */
	public static void setMyInfo(User pMyInfo) {
		// Null deletes the stored user; otherwise the row is updated or inserted depending on
		// whether one exists.
		if (pMyInfo == null) {
			User.UserProcess.deleteUser(App.applicationContext);
		} else {
			User user = User.UserProcess.queryUser(App.applicationContext);
			if (user != null) {
				User.UserProcess.updateUser(App.applicationContext, pMyInfo);
			} else {
				User.UserProcess.insertUser(App.applicationContext, pMyInfo);
			}
		}
		getDataObject().setMyInfo(pMyInfo);
	}

	/** 我的消息设置 */
	public static UserOption getMyOption() {
		UserOption myOption = User.UserProcess.queryOption(App.applicationContext);
		if (myOption == null) {
			myOption = getDataObject().getMyOption();
		}
		return myOption;
	}

	/**
	 * 设定我的消息设置。
	 * 
	 * @param pMyOption
	 */
	public static void setMyOption(UserOption pMyOption) {
		// Same store-then-memory pattern as setMyInfo: null deletes, otherwise update or insert.
		if (pMyOption == null) {
			User.UserProcess.deleteOption(App.applicationContext);
		} else {
			UserOption option = User.UserProcess
					.queryOption(App.applicationContext);
			if (option != null) {
				User.UserProcess.updateOption(App.applicationContext, pMyOption);
			} else {
				User.UserProcess.insertOption(App.applicationContext, pMyOption);
			}
		}
		getDataObject().setMyOption(pMyOption);
	}

	/** 我的当前状态信息 */
	public synchronized static UserStatus getMyStatus() {
		// Creates an empty status on first access, tagged with the current user's id, so it
		// expects getMyInfo to return a user. Synchronized so concurrent first callers share one
		// instance.
		if (getDataObject().getMyStatus() == null) {
			getDataObject().setMyStatus(new UserStatus());
			getDataObject().getMyStatus().setUserId(getMyInfo().getId());
		}
		return getDataObject().getMyStatus();
	}

	/**
	 * 设定我的当前状态信息
	 * 
	 * @param pMyStatus
	 */
	public static void setMyStatus(UserStatus pMyStatus) {
		// Passing null makes the next getMyStatus create a fresh status.
		getDataObject().setMyStatus(pMyStatus);
	}

	/** 我的最新的地理位置信息 */
	public static Location getMyLocation() {
		Location myLocation = getDataObject().getMyLocation();
		Location dbLocation = Location.LocationProcess.queryLocation(App.applicationContext);
		//比较取最新的
		if (dbLocation != null && dbLocation.getLastTime() != null) {
			if (myLocation == null || myLocation.getLastTime() == null) {
				myLocation = dbLocation;
			}else if (myLocation != null && myLocation.getLastTime() != null) {
				if (dbLocation.getLastTime().getTime() > myLocation.getLastTime().getTime()) {
					myLocation = dbLocation;
				}
			}
		}
		return myLocation;
	}

	/**
	 * 设定我的最新的地理位置信息
	 * 
	 * @param pMyLocation
	 */
	public static void setMyLocation(Location pMyLocation) {
		Location dbLocation = Location.LocationProcess.queryLocation(App.applicationContext);
		//比较取最新的
		if (dbLocation != null && dbLocation.getLastTime() != null) {
			if (pMyLocation == null || pMyLocation.getLastTime() == null) {
				pMyLocation = dbLocation;
			}else if (pMyLocation != null && pMyLocation.getLastTime() != null) {
				if (dbLocation.getLastTime().getTime() > pMyLocation.getLastTime().getTime()) {
					pMyLocation = dbLocation;
				}
			}
		}
		getDataObject().setMyLocation(pMyLocation);
		// The address is passed on only when non-empty, so an empty address does not clear the
		// value held by DataLayerListenerService.
		if (pMyLocation != null
			&& StringUtil.isNotEmpty(pMyLocation.getAddress())) {
			DataLayerListenerService.setAddress(pMyLocation.getAddress());
		}
	}

	/** 我的圈信息列表(简单) */
	public static List<Circle> getCircles() {
		// Returns the holder's own list, so changes made by callers change the cached circles.
		return getDataObject().getCircles();
	}

	/**
	 * 设定我的圈信息列表(简单)
	 * 
	 * @param pCircles
	 */
	public static void setCircles(List<Circle> pCircles) {
		// Replaces the list reference, unlike refreshCircles, which refills the existing list.
		getDataObject().setCircles(pCircles);
	}

	/** 当前显示的圈的ID */
	public static Long getCurrentCircleId() {
		return getDataObject().getCurrentCircleId();
	}

	/**
	 * 设定当前显示的圈的ID
	 * 
	 * @param pCurrentIdCircle
	 */
	public static void setCurrentIdCircle(Long pCurrentIdCircle) {
		// Ids that are null or not positive are ignored. If no cached circle has the id, the id is
		// still stored and persisted but the current circle becomes null.
		if (pCurrentIdCircle != null && pCurrentIdCircle > 0) {
			synchronized (lock) {
				getDataObject().setCurrentCircleId(pCurrentIdCircle);
				getDataObject().setCurrentCircle(getCircle(pCurrentIdCircle));
				DataOperationUtil.setCurrentCircleIdToLocal(pCurrentIdCircle);
			}
		}
	}

	/** 当前选中的圈对象 */
	public static Circle getCurrentCircle() {
		return getDataObject().getCurrentCircle();
	}

	/**
	 * 通过圈的ID获取圈的详情信息
	 * 
	 * @param circleId
	 */
	public static Circle getCircle(Long circleId) {
		// Linear search by boxed id equality over the cached list; returns null when no circle
		// matches.
		for (Circle circle : getDataObject().getCircles()) {
			if (circle.getId().equals(circleId)) {
				return circle;
			}
		}
		return null;
	}

	public static void delCircle(Long circleId) {
		// Synchronizes on the holder, as setCircle and refreshCircles do, so the index-based
		// removal is not interleaved with their list changes. Only the first match is removed, and
		// the whole list is then persisted.
		synchronized (getDataObject()) {
			for (int i = 0; i < getDataObject().getCircles().size(); i++) {
				if (getDataObject().getCircles().get(i).getId().equals(circleId)) {
					getDataObject().getCircles().remove(i);
					break;
				}
			}
			DataOperationUtil.setCirclesToLocal();
		}
	}

	/**
	 * 设定圈的详细信息
	 * 
	 * @param pCircle
	 */
	public static void setCircle(Circle pCircle) {
		synchronized (getDataObject()) {
			// Upsert by id: an existing entry is removed and the new one appended, so a replaced
			// circle moves to the end of the list.
			for (int i = 0; i < getDataObject().getCircles().size(); i++) {
				if (getDataObject().getCircles().get(i).getId().equals(pCircle.getId())) {
					getDataObject().getCircles().remove(i);
					break;
				}
			}
			getDataObject().getCircles().add(pCircle);
			DataOperationUtil.setCirclesToLocal();
		}
	}

	/**
	 * 获取当前选中的圈的成员信息
	 * 
	 * @param pCircleId
	 * @return
	 */
	public static List<CircleMember> getMembers(Long pCircleId) {
		// Returns the circle's own member list, or null when the circle is not cached.
		Circle circle = getCircle(pCircleId);
		if (circle != null) {
			return circle.getMembers();
		} else {
			return null;
		}
	}

	/**
	 * 根据环信ID获取成员
	 * @param tid
	 * @return
	 */
	public static CircleMember getMemberByTid(String tid) {
		// Searches every circle in list order and returns the first member whose user's
		// third-party username equals tid; tid must not be null.
		List<Circle> cirlces = Data.getCircles();
		if (cirlces.size() > 0) {
			for (Circle circle : cirlces) {
				List<CircleMember> circleMembers = circle.getMembers();
				if (circleMembers.size() > 0) {
					for (CircleMember circleMember : circleMembers) {
						if (circleMember.getUser() != null
								&& tid.equals(circleMember.getUser()
										.getThirdUsername())) {
							return circleMember;
						}
					}
				} else {
					continue;
				}
			}
		}
		return null;
	}

	/**
	 * 根据用户ID找到当前的圈内的用户实体。
	 * 
	 * @param userId
	 * @return
	 */
	public static User getUser(Long userId) {
		// Looks the user up in the current circle; returns null when no current circle id is set.
		return getUser(getCurrentCircleId(), userId);
	}

	public static User getUser(Long circleId, Long userId) {
		if (circleId != null) {
			Circle circle = getCircle(circleId);
			if (circle != null && circle.getMembers() != null) {
				for (CircleMember u : circle.getMembers()) {
					if (u.getUser().getId().equals(userId)) {
						return u.getUser();
					}
				}
			}
		}

		return null;
	}

	/***
	 * 通过API从服务器获取圈内的成员列表
	 * 
	 * @param circleId
	 */
	public static void refreshMembers(final Long circleId) {
		// On success the member list is refilled in place under the circle's monitor and
		// persisted, then code 4 is posted. If the circle was removed meanwhile, the result is
		// dropped and nothing is posted.
		CircleAPI.getCircleMembers(circleId, new Callback<List<CircleMember>>() {
			@Override
			public void onSuccess(List<CircleMember> data) {
				Circle circle = getCircle(circleId);
				if (circle == null) {
					return;
				}
				synchronized (circle) {
					circle.getMembers().clear();
					circle.getMembers().addAll(data);
					DataOperationUtil.setCirclesToLocal();
				}
				EventBus.getDefault().post(new CircleChanged(circleId.longValue(), 4));
			}
		});
	}

	/***
	 * 通过API从服务器获取地点列表
	 * 
	 * @param circleId
	 */
	public static void refreshPlaces(final Long circleId) {
		// Same refill pattern as refreshMembers for the circle's places, posting code 5.
		PlaceAPI.getPlaces(circleId, new Callback<List<Place>>() {
			@Override
			public void onSuccess(List<Place> data) {
				Circle circle = Data.getCircle(circleId);
				if (circle == null) {
					return;
				}
				synchronized (circle) {
					circle.getPlaces().clear();
					circle.getPlaces().addAll(data);
					DataOperationUtil.setCirclesToLocal();
				}
				EventBus.getDefault().post(new CircleChanged(circleId.longValue(), 5));
			}
		});
	}

	/***
	 * 通过API从服务器获取行程列表
	 * 
	 * @param circleId
	 */
	public static void refreshLists(final Long circleId) {
		// Loads only unfinished checklists into the circle's schedules, posting code 7.
		CheckListAPI.getUncompleteCheckList(circleId,
				new Callback<List<CheckList>>() {
					@Override
					public void onSuccess(List<CheckList> data) {
						Circle circle = getCircle(circleId);
						if (circle == null) {
							return;
						}
						synchronized (circle) {
							circle.getSchedules().clear();
							circle.getSchedules().addAll(data);
							DataOperationUtil.setCirclesToLocal();
						}
						EventBus.getDefault().post(new CircleChanged(circleId.longValue(), 7));
					}
				});
	}

	/***
	 * 通过API从服务器获取我的个人信息
	 */
	public static void refreshMyInfo() {
		// The fetched user goes through updateMyInfo, which also refreshes every copy inside
		// circle members.
		UserAPI.getMyInfo(new Callback<User>() {
			@Override
			public void onSuccess(User user) {
				updateMyInfo(user);
			}
		});
	}

	/***
	 * 通过API从服务器获取圈的列表
	 */
	public static void refreshCircles() {
		CircleAPI.getCircleListDetail(new Callback<List<Circle>>() {
			@Override
			public void onSuccess(List<Circle> data) {
				// The refill happens under the holder's monitor so delCircle and setCircle cannot
				// change the list halfway through; the event is posted after the lock is released.
				// Unlike initFromRemote, no init flags or DataInitSucessed are involved.
				synchronized (getDataObject()) {
					// The list is cleared and refilled in place, which keeps its identity. The
					// stored current circle object is resolved again from the new list.
					getDataObject().getCircles().clear();
					getDataObject().getCircles().addAll(data);
					getDataObject().setCurrentCircle(getCircle(getCurrentCircleId()));
					DataOperationUtil.setCirclesToLocal(JsonUtil.toJson(data));
				}
				EventBus.getDefault().post(new CircleChanged(0));
			}
		});
	}

	/***
	 * 通过API从服务器获取 当前圈的 详细信息
	 */
	public static void refreshCurrentCircle() {
		// Fields are copied into the cached circle object rather than replacing it, so references
		// held elsewhere, such as the current circle, see the new data. A circle not yet cached is
		// added through setCircle. Codes 3, 4 and 5 are posted for the one circle.
		CircleAPI.getCircleDetail(Data.getCurrentCircleId(),
				new Callback<Circle>() {
					@Override
					public void onSuccess(Circle data) {
						Circle circle = getCircle(data.getId());
						if (circle != null) {
							circle.setMembers(data.getMembers());
							circle.setPlaces(data.getPlaces());
							circle.setPhotoAlbums(data.getPhotoAlbums());
							circle.setSchedules(data.getSchedules());
							circle.setName(data.getName());
						} else {
							circle = data;
							setCircle(circle);
						}
						DataOperationUtil.setCirclesToLocal();
						EventBus.getDefault().post(new CircleChanged(circle.getId().longValue(), 3));
						EventBus.getDefault().post(new CircleChanged(circle.getId().longValue(), 4));
						EventBus.getDefault().post(new CircleChanged(circle.getId().longValue(), 5));
					}
				});
	}
	
	/***
	 * 通过API从服务器获取  圈的 详细信息
	 */
	public static void refreshCurrentCircle(final Long circleId) {
		// Same merge as the no-argument version, but for any circle; the result is matched by the
		// id in the response, not by the argument.
		CircleAPI.getCircleDetail(circleId,
				new Callback<Circle>() {
					@Override
					public void onSuccess(Circle data) {
						Circle circle = getCircle(data.getId());
						if (circle != null) {
							circle.setMembers(data.getMembers());
							circle.setPlaces(data.getPlaces());
							circle.setPhotoAlbums(data.getPhotoAlbums());
							circle.setSchedules(data.getSchedules());
							circle.setName(data.getName());
						} else {
							circle = data;
							setCircle(circle);
						}
						DataOperationUtil.setCirclesToLocal();
						EventBus.getDefault().post(new CircleChanged(circle.getId().longValue(), 3));
						EventBus.getDefault().post(new CircleChanged(circle.getId().longValue(), 4));
						EventBus.getDefault().post(new CircleChanged(circle.getId().longValue(), 5));
					}
				});
	}

	/***
	 * 更新我的个人信息
	 * 
	 * @param user
	 */
	public static void updateMyInfo(User user) {
		// Stores the user, then replaces the matching member's user in every cached circle (first
		// match per circle) so member lists show the new data. Both the user and the circle list
		// are persisted before the events are posted.
		setMyInfo(user);

		// 遍历圈成员表 并 更新
		for (Circle circle : Data.getCircles()) {
			for (CircleMember circleMember : circle.getMembers()) {
				if (circleMember.getUser().getId().equals(user.getId())) {
					circleMember.setUser(user);
					break;
				}
			}
		}

		// 持久化本地
		DataOperationUtil
				.setMyInfoToLocal(JsonUtil.toJson(user), user.getId());
		DataOperationUtil.setCirclesToLocal();
		EventBus.getDefault().post(new UserInfoChange());

		if (getCurrentCircleId() != null) {
			EventBus.getDefault().post(new CircleChanged(getCurrentCircleId().longValue(), 4));
		}
	}

	/**
	 * 更新地点信息
	 * @param place
	 */
	public static void updatePlace(Place place) {
		// Works only on the current circle. Every place with the same id is replaced, as the loop
		// does not stop at the first match. Code 5 is posted even when nothing matched.
		if (getCurrentCircleId() != null && getCurrentCircle() != null) {
			Circle currentCircle = getCurrentCircle();
			List<Place> places = currentCircle.getPlaces();
			for (int i = 0; i < places.size(); i++) {
				if (places.get(i).getId().longValue() == place.getId().longValue()) {
					places.set(i, place);
				}
			}
			DataOperationUtil.setCirclesToLocal();
			EventBus.getDefault().post(new CircleChanged(getCurrentCircleId().longValue(), 5));
		}
	}

	public static Place getPlace(Long circleId, Long placeId) {
		if (circleId != null) {
			Circle circle = getCircle(circleId);
			if (circle != null && circle.getPlaces() != null) {
				for (Place place : circle.getPlaces()) {
					// Ids are compared as primitive longs, so equal values match even when the
					// boxed objects differ.
					if (place.getId().longValue() == placeId.longValue()) {
						return place;
					}
				}
			}
		}

		return null;
	}
}

/*
 * Plain holder for one session's state: token, user, options, status, location, current circle id
 * and object, and the circle list. initFromLocal fills it from DataOperationUtil storage and
 * returns whether a usable session was found, clearing everything when not. Data wraps an instance
 * of it and reads and writes these fields through the accessors.
 */
package com.lanrivan.circle.datacontrol;

import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.bean.UserOption;
import com.lanrivan.circle.bean.UserStatus;
import com.lanrivan.circle.util.DataOperationUtil;

import java.util.ArrayList;
import java.util.List;

public class DataObject {
    
    private String token;
    
    private User myInfo;

    private UserOption myOption;

    private UserStatus myStatus;
    
    private Location myLocation;
    
    private Long currentCircleId;
    
    private Circle currentCircle;
    
    /**
     * Starts as an empty list; clear empties it in place rather than replacing it, while
     * setCircles can swap in another list.
     */
    private List<Circle> circles = new ArrayList<Circle>();
    
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    
    public User getMyInfo() {
        return myInfo;
    }

    public void setMyInfo(User myInfo) {
        this.myInfo = myInfo;
    }

    public UserOption getMyOption() {
        return myOption;
    }

    public void setMyOption(UserOption myOption) {
        this.myOption = myOption;
    }

    public UserStatus getMyStatus() {
        return myStatus;
    }

    public void setMyStatus(UserStatus myStatus) {
        this.myStatus = myStatus;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(Location myLocation) {
        this.myLocation = myLocation;
    }

    public Long getCurrentCircleId() {
        return currentCircleId;
    }

    public void setCurrentCircleId(Long currentCircleId) {
        this.currentCircleId = currentCircleId;
    }

    public Circle getCurrentCircle() {
        return currentCircle;
    }

    public void setCurrentCircle(Circle currentCircle) {
        this.currentCircle = currentCircle;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public void setCircles(List<Circle> circles) {
        this.circles = circles;
    }
    
    /**
     * Every field is reset, and the circle list is emptied in place, so other holders of that list
     * see it empty too.
     */
    public void clear() {
        token = null;
        myInfo = null;
        myOption = null;
        myStatus = null;
        myLocation = null;
        currentCircleId = null;
        currentCircle = null;
        circles.clear();
    }
    
    /** 从本地初始化所有的数据 */
    public synchronized boolean initFromLocal() {
        LogUtils.d("加载本地数据开始");
    	// Clearing first ensures nothing from an earlier session survives a reload.
    	clear();
    	
    	token = DataOperationUtil.getTokenFromLocal();
    	// Loading needs a stored token and a positive stored user id; anything else falls through
    	// to failure.
    	if (token != null) {
    		Long userId = DataOperationUtil.getCurrentUserIdFromLocal();
    		if (userId != null && userId > 0) {
    			myInfo = DataOperationUtil.getMyInfoFromLocal(userId);
    			myOption = DataOperationUtil.getMyOptionFromLocal();
    			
    			myLocation = DataOperationUtil.getMyLocationFromLocal();
    			
    			List<Circle> temp = DataOperationUtil.getCirclesFromLocal();
    			// The circle list and the current circle id are loaded only when at least one
    			// circle is stored; the current circle object is left null here.
    			if (temp != null && temp.size() > 0) {
    				circles.clear();
    				circles.addAll(temp);
    				currentCircleId = DataOperationUtil.getCurrentCircleIdFromLocal();
    				LogUtils.d("currentCircleId:" + currentCircleId);
    			}
    			
    			// Success needs both the user info and the options; circles and location are
    			// optional.
    			if (myInfo != null && myOption != null) {
                    LogUtils.d("加载本地数据成功");
    				return true;
    			}
    		}
    	}
    	
        LogUtils.w("加载本地数据失败");
    	
    	// On failure everything is cleared again, so partial values such as a token without a user
    	// do not remain.
    	clear();
    	
    	return false;
    }

}

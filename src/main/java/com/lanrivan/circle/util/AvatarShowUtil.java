/*
 * Shows a user's avatar in an ImageView at its square URL. It uses the locally held User when one
 * matches the id, and otherwise fetches the user through UserAPI and displays the avatar in the
 * success callback.
 */
package com.lanrivan.circle.util;

import android.widget.ImageView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.UserAPI;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;

public class AvatarShowUtil {
	
	public static void showUserAvatar(final ImageView imageView,Long user_id){
		User user = Data.getUser(user_id);
		// 有缓存
		if (user != null && user.getId().equals(user_id)) {
			// The id check guards against Data returning a different user than requested.
			App.bitmapUtils.display(imageView, 
					ImageDownloader.getSquareUrl(user.getAvatar()));
		} else { 
			UserAPI.getUser(user_id, new Callback<User>() {
				@Override
				public void onSuccess(User data) {
					App.bitmapUtils.display(imageView, 
							ImageDownloader.getSquareUrl(data.getAvatar()));
				}

				@Override
				public void onFailure(String code, String message) {
					// On failure nothing is displayed, so the view keeps its current image.
					super.onFailure(code, message);
				}
			});
		}
	}
}

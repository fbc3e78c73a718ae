/*
 * Maps numeric type codes to drawable ids, checking ranges first and then a switch; SIGN_ICONS is
 * shared by two ranges.
 */
package com.lanrivan.circle.util;

import com.lanrivan.circle.R;

/** 动态类型、签到子类型、表态 → 图标 */
public class TypeIconUtil {

	/** 签到的种类：签到、平安、堵车、开心、难过、见面、亲亲、打招呼 */
	private static final int[] SIGN_ICONS = { R.drawable.ic_sign_sign, R.drawable.ic_sign_safe, R.drawable.ic_sign_ducar,
			R.drawable.ic_sign_shappy, R.drawable.ic_sign_sad, R.drawable.ic_sign_meet, R.drawable.ic_sign_kiss, R.drawable.ic_sign_hi };

	/** 动态（或成员最新动态）的类型 */
	public static int getIconByType(Integer type) {
		if (type == null) {
			return R.drawable.ic_mdian;
		}
		// The index is type minus 3001, so 3001 gives ic_sign_sign and 3008 gives ic_sign_hi; the
		// eight array entries match the eight codes.
		if (type >= 3001 && type <= 3008) {
			return SIGN_ICONS[type - 3001];
		}
		if (type >= 6001 && type <= 6003) {
			return R.drawable.ic_circle_marker;
		}
		if (type >= 7001 && type <= 7004) {
			return R.drawable.ic_list_banknote;
		}
		// Codes outside every range and not listed here, for example 9, get the default dot icon.
		switch (type) {
		case 3:
		case 4:
			return R.drawable.ic_sign_sign;
		case 5:
		case 4001:
			return R.drawable.ic_sign_help;
		case 8:
		case 4002:
			return R.drawable.ic_sign_battery;
		default:
			return R.drawable.ic_mdian;
		}
	}

	/** 签到的子类型 4001–4008 */
	public static int getIconBySubType(Integer subtype) {
		if (subtype != null && subtype >= 4001 && subtype <= 4008) {
			// Uses the same array offset from 4001, so 4002 gives ic_sign_safe; null or
			// out-of-range values get the plain sign icon.
			return SIGN_ICONS[subtype - 4001];
		}
		return R.drawable.ic_sign_sign;
	}

	/** 表态 1..5：生气、哭、开心、微笑、喜欢 */
	public static int getIconByAttitude(Integer attitude) {
		// A null attitude becomes 0, which getAtitudeType sends to its default icon.
		return UserOperationUtil.getAtitudeType(attitude == null ? 0 : attitude);
	}
}

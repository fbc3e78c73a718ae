/*
 * Formats times for display and compares them by calendar day. Formatters are shared static
 * instances in the default time zone. Relative labels come from the gap between now and the given
 * time, and same-day checks compare formatted yyyy-MM-dd strings.
 */
package com.lanrivan.circle.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 时间格式化。所有格式都用默认时区 */
public class DateUtil {

	public static final SimpleDateFormat SimpleDateFormat__HHMM = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat SimpleDateFormat__MMDD = new SimpleDateFormat("MM-dd");
	public static final SimpleDateFormat SimpleDateFormat__YYYYMM = new SimpleDateFormat("yyyy-MM");
	public static final SimpleDateFormat SimpleDateFormat__YYYYMMDD = new SimpleDateFormat("yyyy年MM月dd日");
	public static final SimpleDateFormat SimpleDateFormat_YYYYMMDD_ = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat SimpleDateFormat__YYYYMMDDHHMM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat SimpleDateFormat__YYYYMMDDHHMMSSSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public static final SimpleDateFormat SimpleDateFormat__YYYYMMDD_NOTHING = new SimpleDateFormat("yyyyMMdd");
	public static final SimpleDateFormat SimpleDateFormat__YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String getTimeString(SimpleDateFormat format, Date date) {
		return format.format(date);
	}

	public static String getTimeString(SimpleDateFormat format, long time) {
		return format.format(new Date(time));
	}

	/** 友好时间：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期 */
	public static String getStandardDate(long time) {
		long diff = System.currentTimeMillis() - time;
		// A time in the future gives a negative diff, which also reads as "just now".
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Division truncates, so a gap of 90 minutes gives "1小时前", and 59 minutes 59 seconds
			// gives "59分钟前".
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		// Gaps of 30 days or more fall back to a plain yyyy-MM-dd date.
		return getTimeString(SimpleDateFormat__YYYY_MM_DD, time);
	}

	/** 还没有时间（如从未上传过位置）时为空 */
	public static String getStandardDate(Date date) {
		return date == null ? "" : getStandardDate(date.getTime());
	}

	/** 今天只显示时分，其他日子加上月日 */
	public static String getShortTime(Date date) {
		// Precondition: date must not be null, unlike getStandardDate(Date).
		if (isToday(date.getTime())) {
			return getTimeString(SimpleDateFormat__HHMM, date);
		}
		// A new formatter is created on each call for the month-day form.
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	public static boolean isSameDate(Date date1, Date date2) {
		// Comparing day strings in the default time zone means 23:59 and 00:01 on the next day
		// count as different dates.
		return SimpleDateFormat__YYYY_MM_DD.format(date1).equals(SimpleDateFormat__YYYY_MM_DD.format(date2));
	}

	public static boolean isSameDate(long time1, long time2) {
		return isSameDate(new Date(time1), new Date(time2));
	}

	public static boolean isToday(long time) {
		return isSameDate(time, System.currentTimeMillis());
	}

	/** 超过2小时没有更新 */
	public static boolean isTooLong_2(long time) {
		// The comparison is strict, so a gap of exactly two hours does not count.
		return System.currentTimeMillis() - time > 2 * HOUR;
	}

	/** 超过24小时没有更新 */
	public static boolean isTooLong_24(long time) {
		return System.currentTimeMillis() - time > DAY;
	}

	public static String long2String(long time) {
		return getTimeString(SimpleDateFormat__YYYYMMDDHHMM, time);
	}

	/** 个人动态里的日期标题：昨天，或者某月某日 */
	public static String homePageTime(long time) {
		// "Yesterday" means the calendar day of now minus 24 hours; any other day, today included,
		// is shown as a month and day.
		if (isSameDate(time, System.currentTimeMillis() - DAY)) {
			return "昨天";
		}
		return new SimpleDateFormat("MM月dd日").format(new Date(time));
	}

	/** date 前后 dayOffset 天的日期，格式 yyyy-MM-dd */
	public static String otherDay(Date date, int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar rolls over month and year boundaries, so adding 1 to the last day of a month
		// gives the 1st of the next month, and negative offsets go back.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return SimpleDateFormat__YYYY_MM_DD.format(calendar.getTime());
	}
}

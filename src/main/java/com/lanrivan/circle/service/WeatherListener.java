/*
 * Reduces free-text weather descriptions to a short category or to a drawable resource id by
 * substring matching. Every mapper tests the same keywords in one fixed order and returns on the
 * first hit, so a description naming several conditions takes the earliest category in that order.
 * The three public static mappers differ only in the icon set they return and in the fallback icon
 * used for null, blank or unmatched text. A private helper likewise reduces a wind-power reading
 * to a label, and the class keeps no state.
 */
package com.lanrivan.circle.service;

import com.lanrivan.circle.R;

public class WeatherListener {

	/**
	 * Returns the matched keyword itself, or an empty string when nothing matches or the input is
	 * null or blank.
	 */
	private String getWeather(String weather) {
		String easyWheather = "";
		
		if (weather != null && !weather.trim().equals("")) {
			// Snow is tested first, so a description containing both 雪 and 雨 maps to snow rather
			// than rain.
			if (weather.indexOf("雪") != -1) {
				easyWheather = "雪";
				return easyWheather;
			}

			// Must stay before the plain 雨 test: 雷阵雨 contains 雨 and would otherwise map to rain.
			if (weather.indexOf("雷阵雨") != -1) {
				easyWheather = "雷阵雨";
				return easyWheather;
			}

			if (weather.indexOf("雨") != -1) {
				easyWheather = "雨";
				return easyWheather;
			}

			if (weather.indexOf("雾") != -1) {
				easyWheather = "雾";
				return easyWheather;
			}

			if (weather.indexOf("多云") != -1) {
				easyWheather = "多云";
				return easyWheather;
			}

			if (weather.indexOf("阴") != -1) {
				easyWheather = "阴";
				return easyWheather;
			}

			if (weather.indexOf("晴") != -1) {
				easyWheather = "晴";
				return easyWheather;
			}

		}

		return easyWheather;
	}

	/**
	 * Returns 强风 only for integer readings of 6 or more; ≤3, 0 to 5, null and blank give an empty
	 * string, and any other non-integer text makes parseInt throw NumberFormatException.
	 */
	private String getWindPower(String windPower) {
		String easyWindPower = "";
		
		if (windPower != null && !windPower.trim().equals("")) {
			if (windPower.equals("≤3")) {
				return easyWindPower;
			}
			
			if (Integer.parseInt(windPower) >= 6) {
				easyWindPower = "强风";
				return easyWindPower;
			}
		}
		
		return easyWindPower;
	}
	
	public static int getWeatherRESL(String weather) {
		// Fallback for null, blank or unmatched input; for example 小雨 matches 雨 and gives ic_rain,
		// while an unlisted word stays ic_sunny.
		int weatherRES = R.drawable.ic_sunny;
		
		if (weather != null && !weather.trim().equals("")) {

			if (weather.indexOf("雪") != -1) {
				weatherRES = R.drawable.ic_snow;
				return weatherRES;
			}

			if (weather.indexOf("雷阵雨") != -1) {
				weatherRES = R.drawable.ic_t_rain;
				return weatherRES;
			}

			if (weather.indexOf("雨") != -1) {
				weatherRES = R.drawable.ic_rain;
				return weatherRES;
			}

			if (weather.indexOf("雾") != -1) {
				weatherRES = R.drawable.ic_fog;
				return weatherRES;
			}

			if (weather.indexOf("多云") != -1) {
				weatherRES = R.drawable.ic_clouds;
				return weatherRES;
			}

			if (weather.indexOf("阴") != -1) {
				weatherRES = R.drawable.ic_cloudy;
				return weatherRES;
			}

			if (weather.indexOf("晴") != -1) {
				weatherRES = R.drawable.ic_sunny;
				return weatherRES;
			}

		}

		return weatherRES;
	}
	
	public static int getWeatherRESS(String weather) {
		int weatherRES = R.drawable.ic_sunny_s;
		
		if (weather != null && !weather.trim().equals("")) {

			if (weather.indexOf("雪") != -1) {
				weatherRES = R.drawable.ic_snow_s;
				return weatherRES;
			}

			if (weather.indexOf("雷阵雨") != -1) {
				weatherRES = R.drawable.ic_t_rain_s;
				return weatherRES;
			}

			if (weather.indexOf("雨") != -1) {
				weatherRES = R.drawable.ic_rain_s;
				return weatherRES;
			}

			if (weather.indexOf("雾") != -1) {
				weatherRES = R.drawable.ic_fog_s;
				return weatherRES;
			}

			if (weather.indexOf("多云") != -1) {
				weatherRES = R.drawable.ic_clouds_s;
				return weatherRES;
			}

			if (weather.indexOf("阴") != -1) {
				weatherRES = R.drawable.ic_cloudy_s;
				return weatherRES;
			}

			if (weather.indexOf("晴") != -1) {
				weatherRES = R.drawable.ic_sunny_s;
				return weatherRES;
			}

		}

		return weatherRES;
	}
	
	/**
	 * Same keyword order as the other mappers but returns the zone icon set, falling back to
	 * ic_zone_sunny_s.
	 */
	public static int getWeatherToZone(String weather){
		int weatherRES = R.drawable.ic_zone_sunny_s;
		
		if (weather != null && !weather.trim().equals("")) {

			if (weather.indexOf("雪") != -1) {
				weatherRES = R.drawable.ic_zone_snow_s;
				return weatherRES;
			}

			if (weather.indexOf("雷阵雨") != -1) {
				weatherRES = R.drawable.ic_zone_t_rain_s;
				return weatherRES;
			}

			if (weather.indexOf("雨") != -1) {
				weatherRES = R.drawable.ic_zone_rain_s;
				return weatherRES;
			}

			if (weather.indexOf("雾") != -1) {
				weatherRES = R.drawable.ic_zone_fog_s;
				return weatherRES;
			}

			if (weather.indexOf("多云") != -1) {
				weatherRES = R.drawable.ic_clouds;
				return weatherRES;
			}

			if (weather.indexOf("阴") != -1) {
				weatherRES = R.drawable.ic_zone_clouds;
				return weatherRES;
			}

			if (weather.indexOf("晴") != -1) {
				weatherRES = R.drawable.ic_zone_sunny_s;
				return weatherRES;
			}

		}

		return weatherRES;
	}
	
}

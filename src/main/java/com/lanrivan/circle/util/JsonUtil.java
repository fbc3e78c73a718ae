/*
 * Wraps one shared Gson with a Date adapter, so dates are written in a single UTC form and read
 * from several ISO-8601 forms. The exclusion overload builds a new Gson per call from the same
 * builder, which keeps the Date handling while skipping fields by name. DateAdapter is wrapped
 * with nullSafe, so null dates read and write as JSON null without entering its methods.
 */
package com.lanrivan.circle.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Gson 的封装。日期写成 UTC 的 yyyy-MM-dd'T'HH:mm:ss'Z'，读 ISO-8601(可带时区偏移，也可只有日期)。
 */
public class JsonUtil {

	/**
	 * Built once and reused for every plain conversion; a Gson instance can be shared across
	 * threads.
	 */
	private static final Gson gson = builder().create();

	private static GsonBuilder builder() {
		return new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter().nullSafe());
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/** 按字段名排除，如地点的地图标记 */
	public static String toJson(Object obj, String[] excludedFieldNames) {
		// Matching uses the Java field name on every class in the object graph, not any serialized
		// name, so a same-named field in a nested object is dropped too.
		final List<String> names = Arrays.asList(excludedFieldNames);
		return builder().setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return names.contains(f.getName());
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		}).create().toJson(obj);
	}

	public static <T> T fromJson(JsonElement json, Type type) {
		return gson.fromJson(json, type);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	private static class DateAdapter extends TypeAdapter<Date> {
		/**
		 * The literal 'Z' is correct only because the formatter's zone is fixed to UTC. For
		 * example, 08:00 in a UTC+8 zone is written with hour 00. Milliseconds are not written.
		 */
		private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

		@Override
		public void write(JsonWriter out, Date date) throws IOException {
			out.value(UTC.format(date.toInstant()));
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			String s = in.nextString();
			// No 'T' means a bare date; LocalDate.parse accepts only the ISO local-date form and
			// throws DateTimeParseException on anything else.
			if (s.indexOf('T') < 0) {
				// 只有日期时取本地时区的零点
				return Date.from(LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant());
			}
			// parseBest tries OffsetDateTime first and falls back to LocalDateTime when there is
			// no offset. For example, "…T10:00:00+08:00" gives the offset type and "…T10:00:00"
			// gives the local one.
			TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(s, OffsetDateTime::from, LocalDateTime::from);
			if (t instanceof OffsetDateTime) {
				return Date.from(((OffsetDateTime) t).toInstant());
			}
			// Without an offset, the time is read in the device's default zone, so the same text
			// gives different instants on devices in different zones.
			return Date.from(((LocalDateTime) t).atZone(ZoneId.systemDefault()).toInstant());
		}
	}
}

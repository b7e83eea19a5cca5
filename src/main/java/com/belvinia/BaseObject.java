/*
 * Gives JSON model classes one shared Gson instance that writes Date as epoch milliseconds and
 * reads it back, and makes toString return the object's JSON.
 */
package com.belvinia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * JSON 对象的基类。gson 把 Date 读写为毫秒时间戳（如 "create_time":1700000000000），toString 即 JSON。
 */
public class BaseObject {
	/**
	 * nullSafe wraps the adapter so a null Date is written as JSON null and read back as null, and
	 * write and read never receive null.
	 */
	protected static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
		@Override
		public void write(JsonWriter out, Date date) throws IOException {
			out.value(date.getTime());
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			return new Date(in.nextLong());
		}
	}.nullSafe()).create();

	@Override
	public String toString() {
		return gson.toJson(this);
	}
}

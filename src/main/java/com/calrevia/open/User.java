/*
 * Builds a User from a users/show JSON reply, with defaults for absent fields: an empty name and
 * avatar, and gender n.
 */
package com.calrevia.open;

import org.json.JSONException;
import org.json.JSONObject;

/** A Weibo user, read from the users/show JSON. */
public class User {
	public String name;
	public String gender;
	public String avatar_hd;
	
	/** null when the text is not a user object (no JSON, or no id). */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// An error reply such as {"error":...} has no id and so yields null.
			if (!json.has("id")) {
				return null;
			}
			User user = new User();
			user.name = json.optString("name", "");
			user.gender = json.optString("gender", "n");
			user.avatar_hd = json.optString("avatar_hd", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}

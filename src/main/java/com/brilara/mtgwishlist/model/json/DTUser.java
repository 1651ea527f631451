/*
 * Holds the profile returned with a login: nick, email, avatars, feedback figures, level, vacation
 * flag and timestamps.
 */
package com.brilara.mtgwishlist.model.json;

public class DTUser {
	public String avatar_large;
	public String avatar_small;
	public String email;
	public String feedback;
	public String feedbackpercent;
	public String feedbacktrend;
	public boolean flag_vacation;
	public String level;
	public String motd;
	public String newsletter;
	public String nick;
	public long time;
	public long timestamp;
	public String uid;
}

/*
 * Plain public-field holder for a user profile: ids, nick, email, level, vacation flag,
 * newsletter, avatars, feedback strings, a message and two long time values.
 */
package com.brilara.mtgwishlist.lib.model.json;

public class DTUser {
    public long    time;
    public String  uid;
    public String  nick;
    public String  email;
    public String  level;
    public boolean flag_vacation;
    public String  newsletter;
    public String  avatar_small;
    public String  avatar_large;
    public String  feedback;
    public String  feedbackpercent;
    public String  feedbacktrend;
    public String  motd;
    public long    timestamp;
}

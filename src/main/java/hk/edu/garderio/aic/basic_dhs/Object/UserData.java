/*
 * Keeps the user's profile fields as one shared in-memory instance and mirrors them to the
 * "user_data" SharedPreferences file. loadUserData reads every key into a fresh object and swaps
 * it in, and saveUserData writes the current instance back under the same keys, so the key strings
 * in both methods must stay identical. Code that took a reference from getUserData before a load
 * still sees the old object.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {

    private String username;
    private String sn;
    private String lastName;
    private String firstName;
    private String expireDate;
    private int appLang;
    private int contentLang;

    private static final String SHARE_PREF_USER_DATA = "user_data";

    /**
     * Starts null. getUserData creates an empty instance on its first call, with null strings and
     * zero languages, not the "" and 0 defaults that loadUserData uses.
     */
    private static UserData userData;

    public static synchronized UserData getUserData() {
        if (userData == null) {
            userData = new UserData();
        }
        return userData;
    }

    public static void loadUserData(Context context) {
        // Missing keys come back as "" for strings and 0 for the two language ints, so a first run
        // gives an all-empty profile instead of nulls.
        UserData userData = new UserData();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_PREF_USER_DATA,
                Context.MODE_PRIVATE);
        userData.setUsername(sharedPreferences.getString("username", ""));
        userData.setSn(sharedPreferences.getString("sn", ""));
        userData.setLastName(sharedPreferences.getString("lastName", ""));
        userData.setFirstName(sharedPreferences.getString("firstName", ""));
        userData.setExpireDate(sharedPreferences.getString("expireDate", ""));
        userData.setAppLang(sharedPreferences.getInt("appLang", 0));
        userData.setContentLang(sharedPreferences.getInt("contentLang", 0));
        // Replaces the shared instance rather than updating it; loadUserData itself is not
        // synchronized, and only this final swap is.
        UserData.setUserData(userData);
    }

    public static void saveUserData(Context context) {
        UserData userData = UserData.getUserData();
        SharedPreferences.Editor editor = context.getSharedPreferences(UserData.SHARE_PREF_USER_DATA,
                Context.MODE_PRIVATE).edit();
        editor.putString("username", userData.getUsername());
        editor.putString("sn", userData.getSn());
        editor.putString("lastName", userData.getLastName());
        editor.putString("firstName", userData.getFirstName());
        editor.putString("expireDate", userData.getExpireDate());
        editor.putInt("appLang", userData.getAppLang());
        editor.putInt("contentLang", userData.getContentLang());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later loadUserData in the same process sees these values.
        editor.apply();
    }

    public static synchronized void setUserData(UserData userData) {
        UserData.userData = userData;
    }

    public int getAppLang() {
        return appLang;
    }

    public int getContentLang() {
        return contentLang;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSn() {
        return sn;
    }

    public String getUsername() {
        return username;
    }

    public void setAppLang(int appLang) {
        this.appLang = appLang;
    }

    public void setContentLang(int contentLang) {
        this.contentLang = contentLang;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}

/*
 * Holds process-wide settings in static fields: the storage root, the selected language, the user
 * folder, a login flag and the category labels. storageRoot, langIndex and loggedIn are read and
 * written only through synchronized static accessors, so threads see one consistent value.
 * languageId, userFolder and the two language arrays are public fields that callers read and
 * assign directly. getCategoryLabels builds a new localized map on each call.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.content.Context;

import java.util.LinkedHashMap;

public class AppConfig {
   private static String storageRoot;
   /**
    * Starts at 1, the index that AppUtils.normalizeLangIndex gives for the first selection and
    * that every AppUtils language mapping treats as English.
    */
   private static int langIndex = 1;
   public static int languageId = 1;
   /**
    * Parallel with languageIds by position: slot 0 pairs "en" with 1 and slot 1 pairs "fr" with 2,
    * the same pairs AppUtils.languageCode uses.
    */
   public static String[] languageCodes = {"en", "fr"};
   public static int[] languageIds = {1, 2};
   /**
    * Appended directly after the storage root with no separator added, as in
    * TeachingAdultActivity.openItem.
    */
   public static String userFolder = "";
   private static boolean loggedIn = false;

   /**
    * Fixed English display names; unlike getCategoryLabels, they do not follow the device locale.
    */
   public static final String[] categoryNames = {"Manual", "Short cases", "Long cases", "Simulation", "Skill station", "Video", "Teaching adult", "Lecture", "Game / Exercise"};

   public static synchronized String getStorageRoot() {
      return storageRoot;
   }

   /**
    * A LinkedHashMap keeps insertion order, so iteration gives the categories in the order put
    * below. Keys are stable identifiers, and values come from the Context's resources in its
    * current locale.
    */
   public static LinkedHashMap<String, String> getCategoryLabels(Context context)
   {
      LinkedHashMap<String, String> categoryLabels = new LinkedHashMap<>();
      categoryLabels.put("manual", context.getResources().getString(R.string.text_manual));
      categoryLabels.put("short_case", context.getResources().getString(R.string.text_short_cases));
      categoryLabels.put("long_case", context.getResources().getString(R.string.text_long_cases));
      categoryLabels.put("simulation", context.getResources().getString(R.string.text_simulation));
      categoryLabels.put("skill_station", context.getResources().getString(R.string.text_skill_station));
      categoryLabels.put("video", context.getResources().getString(R.string.text_video));
      categoryLabels.put("teaching_adult", context.getResources().getString(R.string.text_teaching_adults));
      categoryLabels.put("lecture", context.getResources().getString(R.string.text_lectures));
      categoryLabels.put("game_exercise", context.getResources().getString(R.string.text_game_exercises));
      categoryLabels.put("course_admin", context.getResources().getString(R.string.text_course_admin));

      return categoryLabels;
   }

   public static synchronized void setLangIndex(int index)
   {
      langIndex = index;
   }

   public static synchronized void setStorageRoot(String root)
   {
      storageRoot = root;
   }

   public static synchronized void setLoggedIn(boolean loggedIn)
   {
      AppConfig.loggedIn = loggedIn;
   }

   public static synchronized int getLangIndex()
   {
      return langIndex;
   }

   public static synchronized boolean isLoggedIn() { return loggedIn; }

}

/*
 * Static helpers shared by the activities: showing and hiding the soft keyboard, mapping a
 * language index to a Locale, code or display name, timestamps for log rows, and recursive file
 * deletion. The language helpers chain together. applyLanguageIndex normalizes a zero-based
 * choice. setLocaleConfig then resolves it through localeForIndex and passes the Locale to
 * ContextWrapper.configContext. In every mapping here 1 means English, 2 means French, and any
 * other index falls back to English.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import hk.edu.garderio.aic.basic_dhs.SupportClass.ContextWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

   
   public static void showKeyboard(Activity activity, View view)
   {
      // The keyboard is requested only if the view actually took focus; if requestFocus returns
      // false, nothing happens.
      if (view.requestFocus()) {
         InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
      }
   }
   
   public static void hideKeyboard(Activity activity, View view)
   {
      // The window token comes from the view, so any attached view of the window can be passed;
      // flags 0 request a plain hide.
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null)
      {
         imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
      }
   }
   
   // Maps a zero-based language selection to a language index; anything else falls back to 1.
   static int normalizeLangIndex(int idx) {
      // Example: selection 0 gives 1 (English), 1 gives 2 (French), and 5 gives 1.
      switch (idx) {
         case 0:
            return 1;
         case 1:
            return 2;
         default:
            return 1;
      }
   }

   /**
    * Formats the current moment in the default time zone as year-month-day hours:minutes:seconds
    * on a 24-hour clock; TeachingAdultActivity stores it as a UserLog datetime.
    */
   static String currentTimestamp()
   {
      Calendar c = Calendar.getInstance();
      Date cDate = c.getTime();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TRADITIONAL_CHINESE);
      return sdf.format(cDate);
   }

   static void setLocaleConfig(Context context, int langIndex) {
      Locale target = localeForIndex(langIndex);
      ContextWrapper.configContext(context, target);
   }

   /**
    * Returns the normalized 1-or-2 value, so the caller knows which index was actually applied to
    * the context.
    */
   static int applyLanguageIndex(Context context, int langIndex) {
      int normalizedIndex = normalizeLangIndex(langIndex);
      setLocaleConfig(context, normalizedIndex);
      return normalizedIndex;
   }

   /**
    * Example: 2 gives Locale.FRANCE, while 0 or 3 fall to the default and give Locale.ENGLISH.
    */
   static Locale localeForIndex(int langIndex) {
      switch (langIndex) {
         case 1:
            return Locale.ENGLISH;
         case 2:
            return Locale.FRANCE;
         default:
            return Locale.ENGLISH;
      }
   }

   public static String languageCode(int langIndex) {
      switch (langIndex) {
         case 1:
            return "en";
         case 2:
            return "fr";
         default:
            return "en";
      }
   }

   static String languageName(Context context, int langIndex) {
      switch (langIndex) {
         case 1:
            return context.getResources().getString(R.string.text_lang_english);
         case 2:
            return context.getResources().getString(R.string.text_lang_french);
         default:
            return context.getResources().getString(R.string.text_lang_english);
      }
   }

   /**
    * Depth-first: children are deleted before their directory because File.delete fails on a
    * non-empty directory. A path that does not exist leaves result false and is logged as a
    * failure.
    */
   static void deleteRecursive(String filePath)
   {
      Boolean result = false;
      File directory = new File(filePath);
      if(directory.exists()) {
         if (directory.isDirectory()) {
            for (String fileName : directory.list()) {
               deleteRecursive(filePath + File.separator + fileName);
            }
         }
         result = directory.delete();
      }
      if(result)
         Log.i("Delete", filePath);
      else
         Log.e("Cannot Delete", filePath);
   }

   /**
    * Clears the contents of a directory while leaving the directory itself in place. A path that
    * is a plain file is deleted outright.
    */
   static void deleteRecursiveExcept(String filePath, String exceptionName)
   {
      Boolean result = false;
      File directory = new File(filePath);
      if(directory.exists()) {
         if (directory.isDirectory()) {
            for (String fileName : directory.list()) {
               // A matching name is kept only when it is a plain file; a directory with that name
               // is still deleted recursively.
               if(!fileName.equals(exceptionName) || new File(filePath + File.separator + fileName).isDirectory())
                  deleteRecursive(filePath + File.separator + fileName);
            }
         } else {
            result = directory.delete();
         }
      }
      if(result)
         Log.i("Delete", filePath);
      else
         Log.e("Cannot Delete", filePath);
   }
}

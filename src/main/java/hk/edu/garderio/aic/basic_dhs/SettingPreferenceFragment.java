/*
 * Builds the settings list from an XML resource and routes each tap either to the host
 * SettingActivity or to another screen. App and content language are picked from the same string
 * array, stored into AppConfig and the shared UserData, and shown in the summaries. An app
 * language change also reloads the visible text: on Android N and later it recreates the activity,
 * and on older versions it resets each title by hand. Reset and logout only open confirmation
 * dialogs owned by the activity.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import hk.edu.garderio.aic.basic_dhs.Object.UserData;

public class SettingPreferenceFragment extends PreferenceFragmentCompat {
    SettingActivity settingActivity;
    Preference appVersionPref, databaseUpdatePref, appLanguagePref, contentLanguagePref, resetContentPref, logoutPref;

    /**
     * Each click handler returns false, leaving the click unconsumed.
     */
    private boolean onDatabaseUpdateClick(Preference preference) {
        startActivity(new Intent(getActivity(), DatabaseUpdateActivity.class));
        return false;
    }

    private void onAppLanguageSelected(DialogInterface dialog, int which){
        // which is the row index in the dialog, and applyLanguageIndex turns it into a language
        // id. Picking the current language returns early and saves nothing.
        int langId = AppUtils.applyLanguageIndex(settingActivity, which);
        if(langId == AppConfig.getLangIndex())
            return;
        AppConfig.setLangIndex(langId);
        AppConfig.setLoggedIn(true);
        System.out.println("Language Changed...: " + which + ", " + langId);

        // The change is written into the shared UserData and saved before the screen text is
        // reloaded.
        UserData userData = UserData.getUserData();
        userData.setAppLang(langId);
        UserData.saveUserData(settingActivity);
        applyLanguageChange();
    }

    private boolean onAppLanguageClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingActivity);
        builder.setTitle(R.string.text_app_language);
        builder.setItems(getResources().getStringArray(R.array.language_array), (dialog, which) -> onAppLanguageSelected(dialog, which));
        builder.show();
        return false;
    }

    private void onContentLanguageSelected(DialogInterface dialog, int which){
        // A content language change only updates AppConfig (including the user folder used in
        // content paths), the saved UserData and this summary; no activity is recreated.
        int langId = AppUtils.normalizeLangIndex(which); // language id

        if(langId == AppConfig.languageId)
            return;

        AppConfig.languageId = langId;
        AppConfig.userFolder = AppUtils.languageCode(langId);

        UserData userData = UserData.getUserData();
        userData.setContentLang(langId);
        UserData.saveUserData(settingActivity);
        contentLanguagePref.setSummary(AppUtils.languageName(settingActivity, AppConfig.languageId));
    }

    private boolean onContentLanguageClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingActivity);
        builder.setTitle(R.string.text_content_language);
        builder.setItems(getResources().getStringArray(R.array.language_array), (dialog, which) -> onContentLanguageSelected(dialog, which));
        builder.show();
        return false;
    }

    private boolean onResetContentClick(Preference preference) {
        settingActivity.showResetDialog();
        return false;
    }

    private boolean onLogoutClick(Preference preference) {
        requestLogout();
        return false;
    }

    private void requestLogout() {
        settingActivity.showLogoutDialog();
    }

    private void applyLanguageChange(){
        // From Android N the activity is recreated to reload resources. Older versions keep the
        // screen and reset the activity label and every preference title and summary by hand, so a
        // new preference needs a line here too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            settingActivity.recreate();
        } else {
            settingActivity.applyActivityLabel();

            appVersionPref.setTitle(R.string.text_app_version);
            databaseUpdatePref.setTitle(R.string.text_database_update);
            appLanguagePref.setTitle(R.string.text_app_language);
            appLanguagePref.setSummary(AppUtils.languageName(settingActivity, AppConfig.getLangIndex()));
            contentLanguagePref.setTitle(R.string.text_content_language);
            contentLanguagePref.setSummary(AppUtils.languageName(settingActivity, AppConfig.languageId));
            resetContentPref.setTitle(R.string.text_reset_content);
            logoutPref.setTitle(R.string.text_logout);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SettingActivity, or this cast throws.
        settingActivity = (SettingActivity) context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Keys passed to findPreference must match setting_preference; a missing key returns null
        // and the calls below throw.
        addPreferencesFromResource(R.xml.setting_preference);


        appVersionPref = findPreference("appVersion");
        databaseUpdatePref = findPreference("databaseUpdate");
        appLanguagePref = findPreference("appLanguage");
        contentLanguagePref = findPreference("contentLanguage");
        resetContentPref = findPreference("resetContent");
        logoutPref = findPreference("logout");

        appVersionPref.setSummary("1.07");
        appLanguagePref.setSummary(AppUtils.languageName(settingActivity, AppConfig.getLangIndex()));
        contentLanguagePref.setSummary(AppUtils.languageName(settingActivity, AppConfig.languageId));

        // Listeners are bound only after every preference has been looked up.
        bindPreferenceListeners();
    }

    private void bindPreferenceListeners() {
        databaseUpdatePref.setOnPreferenceClickListener(preference -> onDatabaseUpdateClick(preference));
        appLanguagePref.setOnPreferenceClickListener(preference -> onAppLanguageClick(preference));
        contentLanguagePref.setOnPreferenceClickListener(preference -> onContentLanguageClick(preference));
        resetContentPref.setOnPreferenceClickListener(preference -> onResetContentClick(preference));
        logoutPref.setOnPreferenceClickListener(preference -> onLogoutClick(preference));
    }
}

/*
 * Runs the launch screen: after a one-second pause it fades the cover image out and the icon in,
 * waits another second, then applies the saved language or asks for one, and routes to the login
 * or main screen. Work alternates between background threads (sleeps, file checks, migration) and
 * the UI thread (animations, dialogs, navigation) through runOnUiThread. When the databases folder
 * holds the old single database and no per-language one, it copies the listed content tables and
 * the user log into the "en" database and moves the asset folders under files/en before database
 * info is initialized. The userData field, loaded in onCreate, is read and updated by all these
 * steps.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseHelper;
import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Database.LectureDAO;
import hk.edu.garderio.aic.basic_dhs.Database.LongCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ManualHeaderDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ManualSubHeaderDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ShortCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Database.SimulationDAO;
import hk.edu.garderio.aic.basic_dhs.Database.SkillStationDAO;
import hk.edu.garderio.aic.basic_dhs.Database.TeachingAdultDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.Object.Lecture;
import hk.edu.garderio.aic.basic_dhs.Object.LongCase;
import hk.edu.garderio.aic.basic_dhs.Object.ManualHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ManualSubHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ShortCase;
import hk.edu.garderio.aic.basic_dhs.Object.Simulation;
import hk.edu.garderio.aic.basic_dhs.Object.SkillStation;
import hk.edu.garderio.aic.basic_dhs.Object.TeachingAdult;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadingActivity extends AppCompatActivity {

    ImageView frontCover;
    ImageView medicineIcon;
    ProgressBar progressBar;
    /**
     * Stays null unless showInitializingDialog ran, which is why navigateToNext checks it before
     * dismissing.
     */
    AlertDialog progressDialog = null;
    /**
     * Set once in onCreate from UserData's loaded copy; the language steps update it and write it
     * back through UserData.saveUserData.
     */
    UserData userData = null;

    private final String tag = "Loading Activity";

    private void updateFrontCoverAlpha(ValueAnimator animation) {
        // The animator was built with ValueAnimator.ofFloat, so the animated value is a Float
        // between the start and end values, e.g. 0.5 halfway through the 400 ms cover fade.
        float value = (float) animation.getAnimatedValue();
        frontCover.setAlpha(value);
    }

    /**
     * Dialog callback on the UI thread; which is the position tapped in language_array, and the
     * index returned by AppUtils.applyLanguageIndex then sets app language, content language and
     * user folder alike before being saved for the next launch.
     */
    private void onLanguageSelected(DialogInterface dialog, int which) {
        int newLangIndex = AppUtils.applyLanguageIndex(this, which);
        AppConfig.setLangIndex(newLangIndex);
        AppConfig.languageId = newLangIndex;
        AppConfig.userFolder = AppUtils.languageCode(newLangIndex);
        userData.setAppLang(newLangIndex);
        userData.setContentLang(newLangIndex);
        UserData.saveUserData(this);

        // The initializing dialog must be shown here on the UI thread, while the migration itself
        // goes to a new thread; without a migration the routing runs directly on this thread.
        if(needsDatabaseMove()){
            showInitializingDialog();
            new Thread(() -> migrateAndInit()).start();
        }
        else initAndRoute();
    }

    /**
     * Reached from the UI thread or a background thread depending on the path; the activity switch
     * is posted with runOnUiThread. An empty username means no one has logged in yet, so the login
     * screen is chosen, otherwise the main screen.
     */
    private void navigateToNext(UserData userData) {
        if (progressDialog != null) progressDialog.dismiss();

        runOnUiThread(userData.getUsername().isEmpty() ? this::openLoginActivity : this::openMainActivity);
    }


    // a move is needed when the old database exists but no per-language database does
    private boolean needsDatabaseMove() {
        // The parent of getFilesDir() is the app's data directory, so this points at the databases
        // folder next to files.
        String dirPath = getFilesDir().getParent() + File.separator + "databases";

        List<String> validDatabaseFile = new ArrayList<>();
        boolean enDBExist = false;
        boolean oldDBExist = false;
        boolean needToMove = false;

        // One expected name per entry in AppConfig.languageCodes, each the prefix basic_dhs_db_
        // followed by that code.
        for (String langCode : AppConfig.languageCodes) validDatabaseFile.add("basic_dhs_db_" + langCode);

        File dir = new File(dirPath);
        if (dir.exists()) {
            for (File subFile : dir.listFiles()) {
                // Any per-language database sets this flag, whatever its language; names matching
                // neither form, such as journal files, are ignored.
                if (validDatabaseFile.contains(subFile.getName())) enDBExist = true;

                else if(subFile.getName().equalsIgnoreCase("basic_dhs_db")) oldDBExist = true;

                System.out.println("subFile: " + subFile.getName() + ", Path: " + subFile.getAbsolutePath());
            }
        }

        // Example: a folder holding only basic_dhs_db gives true; one holding basic_dhs_db plus
        // any basic_dhs_db_<code> gives false, as does one without basic_dhs_db.
        if(!enDBExist && oldDBExist) needToMove = true;

        Log.i("Check Move", needToMove ? "Yes, need move.":"No");

        return needToMove;
    }

    private void applySavedLanguage() {
        // Runs on the background thread started after the fade; an app language of 0 is treated as
        // not yet chosen, so the dialog is posted to the UI thread and routing waits for
        // onLanguageSelected.
        if (userData.getAppLang() == 0) runOnUiThread(this::showLanguageDialog);
        else {
            // The locale comes from the app language, but languageId and the user folder come from
            // the content language, so the two may differ.
            AppUtils.setLocaleConfig(this, userData.getAppLang());
            AppConfig.setLangIndex(userData.getAppLang());
            AppConfig.languageId = userData.getContentLang();
            AppConfig.userFolder = AppUtils.languageCode(userData.getContentLang());


            System.out.println("Current App Lang: " + userData.getAppLang());
            // Here migration runs inline on this background thread, so initAndRoute below starts
            // only after copying and moving finish.
            if (needsDatabaseMove()) {
                runOnUiThread(this::showInitializingDialog);
                delayAndMigrate();
            }

            initAndRoute();
        }
    }

    /**
     * Databases are copied before the asset folders are moved; both sit in finally, so they still
     * run if the one-second sleep is interrupted.
     */
    private void delayAndMigrate() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            copyDatabasesToEnglish();
            moveFilesToEnglishDir();
        }
    }

    private void showInitializingDialog() {
        // A plain AlertDialog with no buttons and setCancelable(false), so it stays up until
        // navigateToNext dismisses it.
        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setTitle(R.string.text_initializing);
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Each DAO built without a language code reads the current database and each built with "en"
     * writes to the English one; rows are inserted one by one in the order the read calls return
     * them.
     */
    private void copyDatabasesToEnglish() {
        DatabaseHelper currentDBHelper = new DatabaseHelper(this);
        DatabaseHelper enDBHelper = new DatabaseHelper(this, "en");

        // Database for database info
        DatabaseInfoDAO currentDBInfoDAO = new DatabaseInfoDAO(this);
        DatabaseInfoDAO enDBInfoDAO = new DatabaseInfoDAO(this, "en");

        List<DatabaseInfo> dbInfos = currentDBInfoDAO.getAllDatabaseInfo();
        for (DatabaseInfo info : dbInfos) enDBInfoDAO.insertDatabaseInfo(info);

        // Manual header
        ManualHeaderDAO currentManualHeaderDAO = new ManualHeaderDAO(this);
        ManualHeaderDAO enManualHeaderDAO = new ManualHeaderDAO(this, "en");

        for (ManualHeader header : currentManualHeaderDAO.getAllManualHeader()) {
            enManualHeaderDAO.insertManualHeader(header);
        }
        // Manual subheader
        ManualSubHeaderDAO currentManualSubHeaderDAO = new ManualSubHeaderDAO(this);
        ManualSubHeaderDAO enManualSubHeaderDAO = new ManualSubHeaderDAO(this, "en");

        for (ManualSubHeader subheader : currentManualSubHeaderDAO.getAllManualSubheader()) {
            enManualSubHeaderDAO.insertManualSubheader(subheader);
        }

        // Short case
        ShortCaseDAO currentShortCaseDAO = new ShortCaseDAO(this);
        ShortCaseDAO enShortCaseDAO = new ShortCaseDAO(this, "en");

        for(ShortCase shortCase: currentShortCaseDAO.getAll()) enShortCaseDAO.insert(shortCase);

        // Long case
        LongCaseDAO currentLongCaseDAO = new LongCaseDAO(this);
        LongCaseDAO enLongCaseDAO = new LongCaseDAO(this, "en");

        for(LongCase longCase: currentLongCaseDAO.getAll()) enLongCaseDAO.insert(longCase);

        // Simulation
        SimulationDAO currentSimulationDAO = new SimulationDAO(this);
        SimulationDAO enSimulationDAO = new SimulationDAO(this, "en");

        for(Simulation simulation: currentSimulationDAO.getAll()) enSimulationDAO.insert(simulation);

        // Skill Station
        SkillStationDAO currentSkillStationDAO = new SkillStationDAO(this);
        SkillStationDAO enSkillStationDAO = new SkillStationDAO(this, "en");

        for(SkillStation skillStation: currentSkillStationDAO.getAll()) enSkillStationDAO.insert(skillStation);

        // Teaching/Adult
        TeachingAdultDAO currentTAdultDAO = new TeachingAdultDAO(this);
        TeachingAdultDAO enTAdultDAO = new TeachingAdultDAO(this, "en");

        for(TeachingAdult tAdult: currentTAdultDAO.getAll()) enTAdultDAO.insert(tAdult);

        // Lecture
        LectureDAO currentLectureDAO = new LectureDAO(this);
        LectureDAO enLectureDAO = new LectureDAO(this, "en");

        for(Lecture lecture: currentLectureDAO.getAllLecture()) enLectureDAO.insertLecture(lecture);

        // User Log
        List<UserLog> userLogs = currentDBHelper.retrieveOldUserLog();

        UserLogDAO userLogDAO = new UserLogDAO(this);

        for(UserLog userLog: userLogs) userLogDAO.insert(userLog);
    }

    private void moveFilesToEnglishDir() {
        // The target is files/en; mkdir creates only that one level, which is enough because
        // getFilesDir() already exists.
        File enFolder = new File(getFilesDir() + File.separator + "en");

        if (!enFolder.exists()) Log.i("Make Directory: ", enFolder.mkdir() ? "Success" : "Fail");

        // Only these top-level names under files are moved; anything else, including en itself,
        // stays where it is.
        List<String> assetNames = Arrays.asList("manual", "short_case", "long_case", "simulation", "skill_station", "teaching_adult", "lecture");

        for (File assetFile : getFilesDir().listFiles()) {
            Log.i("Current Loop", assetFile.getName());
            if (assetNames.contains(assetFile.getName())) {
                File newFile = new File(enFolder.getAbsolutePath() + File.separator + assetFile.getName());

                // renameTo moves the whole folder in one step; a failed move is only logged, and
                // the folder stays at its old path.
                boolean isMoveSuccess = assetFile.renameTo(newFile);

                Log.i("Move Directory", (isMoveSuccess ? "success" : "fail") + ": " + assetFile.getName() + " -> " + newFile.getAbsolutePath());
            }
        }
    }

    private void initAndRoute() {
        // Database info is initialized only after any migration on the same thread has finished,
        // then routing follows.
        DatabaseInfo.initDatabaseInfo(this);
        navigateToNext(userData);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // This screen passes status 1, where the login screen passes 2.
        intent.putExtra("status", 1);
        startActivity(intent);
        // finish removes the splash from the back stack so Back does not return to it; the fade
        // transition is set right after startActivity and finish so it applies to this switch.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void showLanguageDialog(){
        // Hides the progress bar, shown just before applySavedLanguage, while the user picks.
        progressBar.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
        builder.setTitle(R.string.text_select_default_lang);
        builder.setItems(getResources().getStringArray(R.array.language_array), this::onLanguageSelected);

        // Not cancelable, so a language must be picked before anything continues.
        builder.setCancelable(false);

        AlertDialog langDialog = builder.create();
        langDialog.show();
    }

    /**
     * Body of the migration thread started from onLanguageSelected: migrate, then initialize and
     * route.
     */
    private void migrateAndInit(){
        delayAndMigrate();
        initAndRoute();
    }

    /**
     * Runs on the thread started in onCreate, so the one-second pause happens off the UI thread
     * before the animation is posted back to it.
     */
    private void startSplashDelay(){
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            Log.e("Loading Activity", "Cannot sleep");
        }
        runOnUiThread(this::playFadeSequence);
    }

    private void playFadeSequence(){
        // Chain: the cover fades 1 to 0 over 400 ms, its end starts the icon fade 0 to 1 over 400
        // ms, and that end starts a thread pausing one more second before the language step, about
        // 2.8 s after onCreate in total.
        ValueAnimator coverFadeOutAnim = ValueAnimator.ofFloat(1, 0);
        coverFadeOutAnim.setDuration(400);
        coverFadeOutAnim.addUpdateListener(this::updateFrontCoverAlpha);
        coverFadeOutAnim.addListener(new AnimatorListenerAdapter() {
            private void updateMedicineIconAlpha(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                medicineIcon.setAlpha(value);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ValueAnimator medicineFadeInAnim = ValueAnimator.ofFloat(0, 1);
                medicineFadeInAnim.setDuration(400);
                medicineFadeInAnim.addUpdateListener(this::updateMedicineIconAlpha);

                medicineFadeInAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // initialization runs on its own thread
                        new Thread(() -> {
                            // Creating a splash screen delay
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                Log.e(tag, "Cannot sleep");
                            } finally {
                                // The finally block lets the language step run even if the sleep
                                // is interrupted; the progress bar is shown on the UI thread while
                                // applySavedLanguage continues on this one.
                                runOnUiThread(()->progressBar.setVisibility(View.VISIBLE));
                                applySavedLanguage();
                            }
                        }).start();
                    }
                });
                medicineFadeInAnim.start();
            }
        });
        coverFadeOutAnim.start();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        frontCover = this.findViewById(R.id.front_cover);
        medicineIcon = this.findViewById(R.id.icon_medicine);
        progressBar = this.findViewById(R.id.progressBar);

        // The storage root is the files folder with a trailing separator.
        AppConfig.setStorageRoot(getFilesDir() + File.separator);

        UserData.loadUserData(getApplicationContext());
        userData = UserData.getUserData();

        // The splash work starts on a new thread so onCreate returns without waiting out the
        // delay.
        new Thread(() -> startSplashDelay()).start();
    }
}

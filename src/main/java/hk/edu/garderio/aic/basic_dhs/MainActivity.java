/*
 * Home screen: a set of tiles that each open a section, plus the startup work and the dialogs it
 * leads to. onCreate uses a status extra to choose between warning about an empty database and,
 * when the static AppConfig logged-in flag is clear, starting two background threads: one uploads
 * pending user logs and the other checks for updates. The update check reports back through
 * messageHandler, which shows an app or database update dialog on the main thread. onResume reads
 * the same flag to reapply the chosen language, and the flag is cleared afterwards.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;
import hk.edu.garderio.aic.basic_dhs.SupportClass.PerformCheckAppDatabase;
import hk.edu.garderio.aic.basic_dhs.SupportClass.PerformUploadUserLog;
import hk.edu.garderio.aic.basic_dhs.View.TextImageView;

import java.util.List;

public class MainActivity extends BaseActivity {

    TextImageView learningObjectiveView;
    TextImageView manualView;
    TextImageView shortCaseView;
    TextImageView longCaseView;
    TextImageView simulationView;
    TextImageView skillStationView;
    TextImageView videoView;
    TextImageView teachingAdultView;
    TextImageView lectureView;
    TextImageView gameExerciseView;
    TextImageView courseAdminView;
    TextImageView settingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // status defaults to 1 when the intent has no such extra; only 2 shows the empty-database
        // dialog, and in that case no upload or update check is started.
        int status = 1;
        Intent intent = getIntent();
        status = intent.getIntExtra("status", status);
        if (status == 2) {
            showDatabaseEmptyDialog();
        } else if (!AppConfig.isLoggedIn()) {
            // Pending logs are read on the UI thread, and an upload thread is started only if at
            // least one is found.
            UserLogDAO ulDAO = new UserLogDAO(this);
            List<UserLog> userLogList = ulDAO.getNotYetUploadList();
            if (userLogList.size() > 0)
                new Thread(
                        new PerformUploadUserLog(userLogList, ulDAO))
                        .start();

            // check for database update
            new Thread(new PerformCheckAppDatabase(messageHandler, this)).start();
        }
        // Cleared only after the branch above has read it. When onResume calls recreate() on N and
        // later, the new instance reaches this point with the flag still set, skips the upload and
        // update check, and clears it here.
        AppConfig.setLoggedIn(false);

        learningObjectiveView = findViewById(R.id.tivLearningObjective);
        manualView = findViewById(R.id.tivManual);
        shortCaseView = findViewById(R.id.tivShortCase);
        longCaseView = findViewById(R.id.tivLongCase);
        simulationView = findViewById(R.id.tivSimulation);
        skillStationView = findViewById(R.id.tivSkillStation);
        videoView = findViewById(R.id.tivVideo);
        teachingAdultView = findViewById(R.id.tivTeachingAdult);
        lectureView = findViewById(R.id.tivLecture);
        gameExerciseView = findViewById(R.id.tivGameExercise);
        courseAdminView = findViewById(R.id.tivCourseAdmin);
        settingView = findViewById(R.id.tivSetting);

        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the flag is set, the language index from AppConfig is applied before the screen is
        // shown.
        if (AppConfig.isLoggedIn()){
            AppUtils.setLocaleConfig(this, AppConfig.getLangIndex());

            // On N and later the whole activity is rebuilt so that every view reloads its strings;
            // returning early leaves the flag set for the new instance's onCreate to clear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                recreate();
                return;
            }

            // On older versions the title and each tile's text are refreshed in place instead, and
            // the flag is cleared here.
            applyActivityLabel();

            learningObjectiveView.setText(R.string.text_learning_objective);
            manualView.setText(R.string.text_manual);
            shortCaseView.setText(R.string.text_short_cases);
            longCaseView.setText(R.string.text_long_cases);
            simulationView.setText(R.string.text_simulation);
            skillStationView.setText(R.string.text_skill_station);
            videoView.setText(R.string.text_video);
            teachingAdultView.setText(R.string.text_teaching_adults);
            lectureView.setText(R.string.text_lectures);
            gameExerciseView.setText(R.string.text_game_exercises);
            courseAdminView.setText(R.string.text_course_admin);
            settingView.setText(R.string.text_setting);

            AppConfig.setLoggedIn(false);
        }
    }

    /**
     * Bound to the main looper, so messages posted from the update-check thread can show dialogs
     * on the UI thread. As a field initializer it already exists before onCreate passes it to
     * PerformCheckAppDatabase. Codes 101 and 103 share the app-update dialog, 102 opens the
     * database-update dialog, and any other code is only logged.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Log.i("Message", "" + message.what);
            switch (message.what) {
                case 101:
                case 103:
                    showAppUpdateDialog();
                    break;
                case 102:
                    showDatabaseUpdateDialog();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Every tile except video and game exercises opens its section; those two are dimmed to 40%
     * opacity and show a coming-soon dialog instead.
     */
    private void bindClickListeners() {
        learningObjectiveView.setOnClickListener(this::openLearningObjective);
        manualView.setOnClickListener(this::openManual);
        shortCaseView.setOnClickListener(this::openShortCase);
        longCaseView.setOnClickListener(this::openLongCase);
        simulationView.setOnClickListener(this::openSimulation);
        skillStationView.setOnClickListener(this::openSkillStation);
        teachingAdultView.setOnClickListener(this::openTeachingAdult);
        lectureView.setOnClickListener(this::openLecture);
        courseAdminView.setOnClickListener(this::openCourseAdmin);
        settingView.setOnClickListener(this::openSetting);
        videoView.setAlpha(0.4f);
        videoView.setOnClickListener(this::showVideoComingSoon);
        gameExerciseView.setAlpha(0.4f);
        gameExerciseView.setOnClickListener(this::showGameExerciseComingSoon);
    }

    private void openLearningObjective(View v) {
        startActivity(new Intent(this, LearningObjectiveActivity.class));
    }

    private void openManual(View v) {
        startActivity(new Intent(this, ManualActivity.class));
    }

    private void openShortCase(View v) {
        startActivity(new Intent(this, ShortCaseActivity.class));
    }

    private void openLongCase(View v) {
        startActivity(new Intent(this, LongCaseActivity.class));
    }

    private void openSimulation(View v) {
        startActivity(new Intent(this, SimulationActivity.class));
    }

    private void openSkillStation(View v) {
        startActivity(new Intent(this, SkillStationActivity.class));
    }

    private void showVideoComingSoon(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_coming_soon);
        builder.setMessage(R.string.text_available_in_next_phase);
        builder.setPositiveButton(android.R.string.ok, MainActivity::onVideoComingSoonOkClicked);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showGameExerciseComingSoon(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_coming_soon);
        builder.setMessage(R.string.text_available_in_next_phase);
        builder.setPositiveButton(android.R.string.ok, MainActivity::onComingSoonOkClicked);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openTeachingAdult(View v) {
        startActivity(new Intent(this, TeachingAdultActivity.class));
    }

    private void openLecture(View v) {
        startActivity(new Intent(this, LectureActivity.class));
    }

    private void openCourseAdmin(View v) {
        startActivity(new Intent(this, CourseAdminActivity.class));
    }

    private void openSetting(View v) {
        // Started for a result under request code 10, which lets a result callback tell this
        // screen's return apart from others.
        startActivityForResult(new Intent(this, SettingActivity.class), 10);
    }


    /**
     * Uses this app's own package name as the store id, so the listing opened is always this
     * app's.
     */
    private void openPlayStore(DialogInterface dialog, int which) {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            // no store app installed, fall back to the browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Raised for messages 101 and 103; OK goes to the store listing and Later just closes the
     * dialog.
     */
    private void showAppUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_app_update_available));
        builder.setMessage(getString(R.string.text_app_update_available2));
        builder.setPositiveButton(getString(R.string.text_ok), this::openPlayStore);
        builder.setNegativeButton(getString(R.string.text_later), MainActivity::onAppUpdateLaterClicked);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Positive action of the empty-database dialog, which is shown at startup when status is 2.
     */
    private void openDatabaseUpdateFromEmpty(DialogInterface dialog, int which) {
        startActivity(new Intent(this, DatabaseUpdateActivity.class));
    }

    private void showDatabaseEmptyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_database_is_empty));
        builder.setMessage(getString(R.string.text_database_is_empty2));
        builder.setPositiveButton(R.string.text_ok, this::openDatabaseUpdateFromEmpty);
        builder.setNegativeButton(R.string.text_later, MainActivity::onDatabaseEmptyLaterClicked);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Positive action of the update dialog raised by message 102.
     */
    private void openDatabaseUpdate(DialogInterface dialog, int which) {
        startActivity(new Intent(this, DatabaseUpdateActivity.class));
    }

    private void showDatabaseUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_database_update_available));
        builder.setMessage(getString(R.string.text_database_update_available2));
        builder.setPositiveButton(R.string.text_ok, this::openDatabaseUpdate);
        builder.setNegativeButton(R.string.text_later, MainActivity::onDatabaseUpdateLaterClicked);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * AlertDialog buttons dismiss the dialog by themselves, so this and the other no-op listeners
     * below exist only to give each button a callback.
     */
    private static void onAppUpdateLaterClicked(DialogInterface dialog, int which) {
        // do nothing
    }

    private static void onDatabaseUpdateLaterClicked(DialogInterface dialog, int which) {
        // do nothing
    }

    private static void onDatabaseEmptyLaterClicked(DialogInterface dialog, int which) {
        // do nothing
    }

    private static void onComingSoonOkClicked(DialogInterface dialog, int which) {
        // do nothing
    }

    private static void onVideoComingSoonOkClicked(DialogInterface dialog, int which) {
        // do nothing
    }

}

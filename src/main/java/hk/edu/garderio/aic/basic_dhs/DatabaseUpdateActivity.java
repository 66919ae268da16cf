/*
 * Builds a screen that lists, for each app language, every content database with its installed and
 * latest version, and lets the user fetch updates for any of them. Each tapped row starts a
 * DatabaseDownloadTask on its own thread. The task reads a JSON listing over HTTPS, downloads and
 * unpacks a zip into the database's folder, and replaces that database's table rows while holding
 * dataLock. Each stage is reported as a numbered message to uiHandler on the main thread, which
 * redraws the row and saves the new version when the update completes. A static pendingUpdates
 * counter goes up when a download starts and down on each final status, and back or home
 * navigation shows a wait dialog while it is above zero.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_dhs.Database.CourseAdminDAO;
import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Database.LectureDAO;
import hk.edu.garderio.aic.basic_dhs.Database.LongCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ManualHeaderDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ManualSubHeaderDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ShortCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Database.SimulationDAO;
import hk.edu.garderio.aic.basic_dhs.Database.SkillStationDAO;
import hk.edu.garderio.aic.basic_dhs.Database.TeachingAdultDAO;
import hk.edu.garderio.aic.basic_dhs.Object.CourseAdmin;
import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.Object.Lecture;
import hk.edu.garderio.aic.basic_dhs.Object.LongCase;
import hk.edu.garderio.aic.basic_dhs.Object.ManualHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ManualSubHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ShortCase;
import hk.edu.garderio.aic.basic_dhs.Object.Simulation;
import hk.edu.garderio.aic.basic_dhs.Object.SkillStation;
import hk.edu.garderio.aic.basic_dhs.Object.TeachingAdult;
import hk.edu.garderio.aic.basic_dhs.SupportClass.UnzipUtil;
import hk.edu.garderio.aic.basic_dhs.View.DatabaseUpdateObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the per-language collapsible sections, the handler that turns task status codes
 * into row text, and the pending-update gate on navigation.
 */
public class DatabaseUpdateActivity extends BaseActivity
{
    /**
     * Work for one database row, run on a fresh thread by startDownload. Status goes back through
     * the handler as codes: 2 task error, 3 progress start, 4 progress tick, 5 decompressing, 6
     * complete, 7 timeout, 8 server error, 9 cannot write.
     */
    private class DatabaseDownloadTask implements Runnable
    {
        private Context context;
        private Handler handler;
        private DatabaseUpdateObject dbUpdateObject;
        private DatabaseInfo dbInfo;
        /**
         * Listing endpoint for this database, with the language appended as a lang query
         * parameter.
         */
        private String urlJSONString;
        private String urlDownloadZipString;
        /**
         * Full path of the temporary zip, kept inside dbLocalPath so the later folder clean-up can
         * spare it by name.
         */
        private String dbZipLocalFileName;
        /**
         * Stays empty only when the database name matches no branch, and run() uses that to tell
         * an unknown name (code 2) from a folder that could not be made (code 9).
         */
        private String dbLocalPath = "";
        /**
         * Taken from getContentLength, so it is -1 when the server sends no length.
         */
        private int totalSize;
        /**
         * Grown by the read loop on the task thread and read once a second by the progress timer.
         */
        private int downloadedSize = 0;
        /**
         * Only created once the zip transfer begins, which is why every catch block checks it for
         * null before cancelling.
         */
        private Timer timer;
        /**
         * Set by the constructor on setup failure, or by an import method when the JSON cannot be
         * parsed or lacks a field.
         */
        private boolean errorOccurred = false;
        /**
         * The listing body, appended line by line during run() and parsed later by the matching
         * import method.
         */
        StringBuilder result = new StringBuilder();

        /**
         * Runs on the UI thread inside startDownload, so it must stay light. It resolves the
         * endpoint, the local folder and the zip name from the database name, then makes sure the
         * folder exists.
         */
        DatabaseDownloadTask( Context context, Handler handler, DatabaseUpdateObject dbUpdateObject )
        {
            this.context = context;
            this.handler = handler;
            this.dbUpdateObject = dbUpdateObject;
            this.dbInfo = this.dbUpdateObject.getDatabaseInfo();

            String fileName = "";

            // The name is matched case-insensitively below. It selects the endpoint, the folder
            // and the zip file name together.
            String dbName = this.dbInfo.getName();

            //to set the path and urls of downloading database
            String dbBasePathString = AppConfig.getStorageRoot() + AppUtils.languageCode( dbUpdateObject.getLanguage() ) + File.separator;
            Log.i( "Name", dbName );
            // For example, a name of "Lecture" falls through to the lecture branch and gives a
            // folder of storage root + language code + "/lecture/" and a zip named lecture.zip.
            if( dbName.equalsIgnoreCase( "manual" ) )
            {
                this.urlJSONString = "https://content.example/~appuser/basic-lr/getDatabase.php";
                this.dbLocalPath = dbBasePathString + "manual/";
                fileName = "manual.zip";
            }
            else if( dbName.equalsIgnoreCase( "short_case" ) )
            {
                this.urlJSONString = "https://content.example/~appuser/basic-lr/getShortCaseDatabase.php";
                this.dbLocalPath = dbBasePathString + "short_case/";
                fileName = "short_case.zip";
            }
            else if( dbName.equalsIgnoreCase( "long_case" ) )
            {
                this.urlJSONString = "https://content.example/~appuser/basic-lr/getLongCaseDatabase.php";
                this.dbLocalPath = dbBasePathString + "long_case/";
                fileName = "long_case.zip";
            }
            else if( dbName.equalsIgnoreCase( "simulation" ) )
            {
                this.urlJSONString = "https://content.example/~appuser/basic-lr/getSimulationDatabase.php";
                this.dbLocalPath = dbBasePathString + "simulation/";
                fileName = "simulation.zip";
            }
            else if( dbName.equalsIgnoreCase( "skill_station" ) )
            {
                this.urlJSONString = "https://content.example/~appuser/basic-lr/getSkillStationDatabase.php";
                this.dbLocalPath = dbBasePathString + "skill_station/";
                fileName = "skill_station.zip";
            }
            else if( dbName.equalsIgnoreCase( "teaching_adult" ) )
            {
                this.urlJSONString = "https://content.example/~appuser/basic-lr/getTeachingAdultDatabase.php";
                this.dbLocalPath = dbBasePathString + "teaching_adult/";
                fileName = "teaching_adult.zip";
            }
            else if( dbName.equalsIgnoreCase( "lecture" ) )
            {
                this.urlJSONString = "https://content.example/~appuser/basic-lr/getLectureDatabase.php";
                this.dbLocalPath = dbBasePathString + "lecture/";
                fileName = "lecture.zip";
            }
            else if( dbName.equalsIgnoreCase( "course_admin" ) )
            {
                this.urlJSONString = "https://content.example/~appuser/basic-lr/getCourseAdminDatabase.php";
                this.dbLocalPath = dbBasePathString + "course_admin/";
                fileName = "course_admin.zip";
            }

            //Error occurred, such as dbName not found
            if( this.dbLocalPath.isEmpty() )
            {
                // Returning here leaves both URLs null, so run() checks this flag before it
                // touches them.
                this.errorOccurred = true;
                return;
            }

            String languageCode = AppUtils.languageCode( dbUpdateObject.getLanguage() );
            // For example, the listing URL ends up as the endpoint followed by "?lang=" and the
            // code from AppUtils.languageCode.
            this.urlJSONString = this.urlJSONString + "?lang=" + languageCode;

            this.urlDownloadZipString = "https://content.example/~appuser/basic-lr/lang" + File.separator + languageCode + File.separator + fileName;
            System.out.println( "urlDownloadZipString: " + this.urlDownloadZipString );

            this.dbZipLocalFileName = this.dbLocalPath + "temp.zip";

            // If mkdirs fails, code 9 is queued now from the UI thread. run() then sees
            // errorOccurred with a non-empty path and returns without posting again, so the
            // pending counter is decremented once for this tap.
            if( !this.ensureLocalPathExists( new File( this.dbLocalPath ) ) )
            {
                // cannot write to device
                this.postMessage( 9 );
                this.errorOccurred = true;
            }
        }

        //Import the JSON data to respective table
        private void importDatabase( String dbLanguage )
        {
            // The lock is taken before the name checks, so even an unmatched name waits for any
            // import already running.
            dataLock.lock();
            Log.i( "Lock", "by " + this.dbInfo.getName() );
            if( this.dbInfo.getName().equalsIgnoreCase( "Manual" ) )
            {
                importManualData( dbLanguage );
            }
            else if( this.dbInfo.getName().equalsIgnoreCase( "short_case" ) )
            {
                importShortCaseData( dbLanguage );
            }
            else if( this.dbInfo.getName().equalsIgnoreCase( "long_case" ) )
            {
                importLongCaseData( dbLanguage );
            }
            else if( this.dbInfo.getName().equalsIgnoreCase( "simulation" ) )
            {
                importSimulationData( dbLanguage );
            }
            else if( this.dbInfo.getName().equalsIgnoreCase( "skill_station" ) )
            {
                importSkillStationData( dbLanguage );
            }
            else if( this.dbInfo.getName().equalsIgnoreCase( "teaching_adult" ) )
            {
                importTeachingAdultData( dbLanguage );
            }
            else if( this.dbInfo.getName().equalsIgnoreCase( "Lecture" ) )
            {
                importLectureData( dbLanguage );
            }
            else if( this.dbInfo.getName().equalsIgnoreCase( "course_admin" ) )
            {
                importCourseAdminData( dbLanguage );
            }
            Log.i( "Unlock", "by " + this.dbInfo.getName() );
            // The unlock is reached after whichever import ran, because each import method catches
            // its own JSONException.
            dataLock.unlock();
        }

        //Check if the response code represent success
        private boolean checkResponseCode( int responseCode )
        {
            Log.i( "Response Code", Integer.toString( responseCode ) );
            return responseCode == 200 || responseCode == 201;
        }

        //Check if folder exists, create it if not
        private boolean ensureLocalPathExists( File dirs )
        {
            // Returns true if the folder already existed or mkdirs created it, and false only when
            // creation failed.
            return dirs.exists() || dirs.mkdirs();
        }

        //Post a message that is about the execution status
        private void postMessage( int messageType )
        {
            // Messages come from the handler's pool. obj carries the row's update object so the
            // handler knows which views to change.
            Message msg = this.handler.obtainMessage();
            msg.obj = this.dbUpdateObject;
            msg.what = messageType;
            msg.sendToTarget();
        }

        //Import Manual JSON data
        private void importManualData( String dbLanguage )
        {
            Log.i( "Response Data", this.result.toString() );

            try
            {
                ManualHeaderDAO manualHeaderDAO = new ManualHeaderDAO( this.context, dbLanguage );
                ManualSubHeaderDAO manualSubHeaderDAO = new ManualSubHeaderDAO( this.context, dbLanguage );

                // One index is shared by both loops, and each for statement resets it to 0.
                int i = 0;
                JSONObject data;

                manualHeaderDAO.deleteAllRecord();
                manualSubHeaderDAO.deleteAllRecord();

                // Expected shape is
                // {"manual_header":[{"mhid":1,"name":...}],"manual_subheader":[{"mshid":..,"mhid":1,"name":..,"path":..}]}.
                // A missing key or field throws JSONException, which ends the import and is
                // reported as a server error.
                JSONObject jsonObject = new JSONObject( this.result.toString() );
                JSONArray manualHeaderJSONArray = jsonObject.getJSONArray( "manual_header" );
                JSONArray manualSubheaderJSONArray = jsonObject.getJSONArray( "manual_subheader" );

                // Headers are inserted before sub-headers, and each sub-header carries the mhid of
                // its header.
                for( i = 0; i < manualHeaderJSONArray.length(); i++ )
                {
                    data = manualHeaderJSONArray.getJSONObject( i );
                    ManualHeader manualHeader = new ManualHeader();
                    manualHeader.setMhid( data.getInt( "mhid" ) );
                    manualHeader.setName( data.getString( "name" ) );

                    manualHeaderDAO.insertManualHeader( manualHeader );
                }

                for( i = 0; i < manualSubheaderJSONArray.length(); i++ )
                {
                    data = manualSubheaderJSONArray.getJSONObject( i );
                    ManualSubHeader manualSubHeader = new ManualSubHeader();
                    manualSubHeader.setMshid( data.getInt( "mshid" ) );
                    manualSubHeader.setMhid( data.getInt( "mhid" ) );
                    manualSubHeader.setName( data.getString( "name" ) );
                    manualSubHeader.setPath( data.getString( "path" ) );

                    manualSubHeaderDAO.insertManualSubheader( manualSubHeader );
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                this.errorOccurred = true;
            }
        }

        //Import Short Case JSON data
        private void importShortCaseData( String dbLanguage )
        {
            Log.i( "Response Data", this.result.toString() );

            try
            {
                ShortCaseDAO shortCaseDAO = new ShortCaseDAO( this.context, dbLanguage );

                // The delete comes before parsing, so a malformed body still clears the table.
                shortCaseDAO.deleteAllRecord();

                JSONObject jsonObject = new JSONObject( this.result.toString() );
                JSONArray shortCaseJSONArray = jsonObject.getJSONArray( "short_case" );

                for( int i = 0; i < shortCaseJSONArray.length(); i++ )
                {
                    JSONObject data = shortCaseJSONArray.getJSONObject( i );
                    ShortCase shortCase = new ShortCase();
                    shortCase.setScid( data.getInt( "scid" ) );
                    shortCase.setName( data.getString( "name" ) );
                    shortCase.setPath( data.getString( "path" ) );
                    shortCase.setFileType( data.getInt( "file_type" ) );
                    shortCase.setOrdering( data.getInt( "ordering" ) );

                    shortCaseDAO.insert( shortCase );
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                this.errorOccurred = true;
            }
        }

        //Import Long Case JSON data
        private void importLongCaseData( String dbLanguage )
        {
            Log.i( "Response Data", this.result.toString() );

            try
            {
                LongCaseDAO longCaseDAO = new LongCaseDAO( this.context, dbLanguage );

                longCaseDAO.deleteAllRecord();

                JSONObject jsonObject = new JSONObject( this.result.toString() );
                JSONArray longCaseJSONArray = jsonObject.getJSONArray( "long_case" );

                for( int i = 0; i < longCaseJSONArray.length(); i++ )
                {
                    JSONObject data = longCaseJSONArray.getJSONObject( i );
                    LongCase longCase = new LongCase();
                    longCase.setLcid( data.getInt( "lcid" ) );
                    longCase.setName( data.getString( "name" ) );
                    longCase.setPath( data.getString( "path" ) );
                    longCase.setFileType( data.getInt( "file_type" ) );
                    longCase.setOrdering( data.getInt( "ordering" ) );

                    longCaseDAO.insert( longCase );
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                this.errorOccurred = true;
            }
        }

        //Import Simulation JSON data
        private void importSimulationData( String dbLanguage )
        {
            Log.i( "Response Data", this.result.toString() );

            try
            {
                SimulationDAO simulationDAO = new SimulationDAO( this.context, dbLanguage );

                simulationDAO.deleteAllRecord();

                JSONObject jsonObject = new JSONObject( this.result.toString() );
                JSONArray simulationJSONArray = jsonObject.getJSONArray( "simulation" );

                for( int i = 0; i < simulationJSONArray.length(); i++ )
                {
                    JSONObject data = simulationJSONArray.getJSONObject( i );
                    Simulation simulation = new Simulation();
                    simulation.setSid( data.getInt( "sid" ) );
                    simulation.setName( data.getString( "name" ) );
                    simulation.setPath( data.getString( "path" ) );
                    simulation.setFileType( data.getInt( "file_type" ) );
                    simulation.setOrdering( data.getInt( "ordering" ) );

                    simulationDAO.insert( simulation );
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                this.errorOccurred = true;
            }
        }

        //Import Skill Station JSON data
        private void importSkillStationData( String dbLanguage )
        {
            Log.i( "Response Data", this.result.toString() );

            try
            {
                SkillStationDAO skillStationDAO = new SkillStationDAO( this.context, dbLanguage );

                skillStationDAO.deleteAllRecord();

                JSONObject jsonObject = new JSONObject( this.result.toString() );
                JSONArray skillStationJSONArray = jsonObject.getJSONArray( "skill_station" );

                for( int i = 0; i < skillStationJSONArray.length(); i++ )
                {
                    JSONObject data = skillStationJSONArray.getJSONObject( i );
                    SkillStation skillStation = new SkillStation();
                    skillStation.setSsid( data.getInt( "ssid" ) );
                    skillStation.setName( data.getString( "name" ) );
                    skillStation.setPath( data.getString( "path" ) );
                    skillStation.setFileType( data.getInt( "file_type" ) );
                    skillStation.setOrdering( data.getInt( "ordering" ) );

                    skillStationDAO.insert( skillStation );
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                this.errorOccurred = true;
            }
        }

        //Import Teaching Adult JSON data
        private void importTeachingAdultData( String dbLanguage )
        {
            Log.i( "Response Data", this.result.toString() );

            try
            {
                TeachingAdultDAO teachingAdultDAO = new TeachingAdultDAO( this.context, dbLanguage );

                teachingAdultDAO.deleteAllRecord();

                JSONObject jsonObject = new JSONObject( this.result.toString() );
                JSONArray teachingAdultJSONArray = jsonObject.getJSONArray( "teaching_adult" );

                for( int i = 0; i < teachingAdultJSONArray.length(); i++ )
                {
                    JSONObject data = teachingAdultJSONArray.getJSONObject( i );
                    TeachingAdult teachingAdult = new TeachingAdult();
                    teachingAdult.setTaid( data.getInt( "taid" ) );
                    teachingAdult.setName( data.getString( "name" ) );
                    teachingAdult.setPath( data.getString( "path" ) );
                    teachingAdult.setFileType( data.getInt( "file_type" ) );
                    teachingAdult.setOrdering( data.getInt( "ordering" ) );

                    teachingAdultDAO.insert( teachingAdult );
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                this.errorOccurred = true;
            }
        }

        //Import Lecture JSON data
        private void importLectureData( String dbLanguage )
        {
            Log.i( "Response Data", this.result.toString() );

            try
            {
                LectureDAO lectureDAO = new LectureDAO( this.context, dbLanguage );

                lectureDAO.deleteAllRecord();

                JSONObject jsonObject = new JSONObject( this.result.toString() );
                JSONArray lectureJSONArray = jsonObject.getJSONArray( "lecture" );

                for( int i = 0; i < lectureJSONArray.length(); i++ )
                {
                    JSONObject data = lectureJSONArray.getJSONObject( i );
                    Lecture lecture = new Lecture();
                    lecture.setLid( data.getInt( "lid" ) );
                    lecture.setName( data.getString( "name" ) );
                    lecture.setPath( data.getString( "path" ) );
                    lecture.setOrdering( data.getInt( "ordering" ) );

                    lectureDAO.insertLecture( lecture );
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                this.errorOccurred = true;
            }
        }

        //Import Course Admin JSON data
        private void importCourseAdminData( String dbLanguage )
        {
            Log.i( "Response Data", this.result.toString() );

            try
            {
                CourseAdminDAO courseAdminDAO = new CourseAdminDAO( this.context, dbLanguage );

                courseAdminDAO.deleteAllRecord();

                JSONObject jsonObject = new JSONObject( this.result.toString() );
                JSONArray courseAdminJSONArray = jsonObject.getJSONArray( "course_admin" );

                for( int i = 0; i < courseAdminJSONArray.length(); i++ )
                {
                    JSONObject data = courseAdminJSONArray.getJSONObject( i );
                    CourseAdmin courseAdmin = new CourseAdmin();
                    courseAdmin.setCaid( data.getInt( "caid" ) );
                    courseAdmin.setName( data.getString( "name" ) );
                    courseAdmin.setPath( data.getString( "path" ) );
                    courseAdmin.setFileType( data.getInt( "file_type" ) );
                    courseAdmin.setOrdering( data.getInt( "ordering" ) );
                    courseAdmin.setIsPrintable( data.getInt( "is_printable" ) );

                    courseAdminDAO.insert( courseAdmin );
                }
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                this.errorOccurred = true;
            }
        }

        //Update UI with total size and downloaded size every second
        void startProgressTimer()
        {
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate( new TimerTask()
            {
                @Override
                public void run()
                {
                    // arg1 holds bytes downloaded so far and arg2 the total from getContentLength.
                    Message msgObj = handler.obtainMessage();
                    // download progress
                    msgObj.what = 4;
                    msgObj.obj = dbUpdateObject;
                    msgObj.arg1 = downloadedSize;
                    msgObj.arg2 = totalSize;

                    msgObj.sendToTarget();
                }
            }, 0, 1000 );
        }

        @Override
        public void run()
        {
            if( this.errorOccurred )
            {
                // A folder that cannot be made was already reported (9) by the constructor.
                if( !this.dbLocalPath.isEmpty() )
                    return;
                // download task error
                postMessage( 2 );
                // Reached only when dbLocalPath is empty, meaning the database name was not
                // recognised.
                return;
            }

            //check whether latest version available
            boolean isUpdateAvailable = this.dbInfo.getCurrentVersion().isEmpty() || 
                    !this.dbInfo.getLatestVersion().isEmpty() && Float.parseFloat( this.dbInfo.getCurrentVersion() ) < Float.parseFloat( this.dbInfo.getLatestVersion() );

            // The version test reads as currentEmpty || (latestNotEmpty && current < latest),
            // because && binds tighter than ||. An empty current version always downloads.
            // Otherwise, for example, current "1.2" and latest "1.5" parse to 1.2 < 1.5 and
            // download, while "1.5" and "1.5" go to the else branch.
            if( isUpdateAvailable )
            {
                try
                {
                    //Using HTTPS connection (GET)
                    URL url = new URL( this.urlJSONString );
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod( "GET" );
                    connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
                    connection.setRequestProperty( "charset", "UTF-8" );
                    // A connect taking over 5 s or a read stalling over 10 s throws
                    // SocketTimeoutException, which becomes code 7 below.
                    connection.setConnectTimeout( 5000 );
                    connection.setReadTimeout( 10000 );

                    int responseCode = connection.getResponseCode();

                    //Service does not exists
                    if( !this.checkResponseCode( responseCode ) )
                    {
                        // Any code besides 200 or 201 ends the task here with code 8, before
                        // anything on disk is touched.
                        Log.e( "ResponseCode", "GG" );
                        // server error
                        postMessage( 8 );
                        return;
                    }

                    //.getInputStream read
                    try( BufferedReader br = new BufferedReader( new InputStreamReader( connection.getInputStream() ) ) )
                    {
                        String line;

                        // readLine drops the line breaks. JSON does not need them between tokens,
                        // so result parses the same.
                        while ( ( line = br.readLine() ) != null )
                        {
                            Log.i( "Data Read", line );
                            result.append( line );
                        }
                    }

                    //Http connection (GET download)
                    AppUtils.deleteRecursive( this.dbZipLocalFileName );

                    // The second request fetches the zip. The earlier temp zip was deleted just
                    // before, so the file is written from scratch.
                    url = new URL( this.urlDownloadZipString );

                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod( "GET" );
                    connection.setDoOutput( true );

                    // When this is -1, the handler keeps the bar indeterminate and shows only the
                    // downloaded size.
                    this.totalSize = connection.getContentLength();

                    InputStream is = new BufferedInputStream( connection.getInputStream() );
                    OutputStream os = new FileOutputStream( this.dbZipLocalFileName );
                    // 1 KB buffer, so each read adds at most 1024 to downloadedSize.
                    byte data[] = new byte[1024];
                    int count;

                    // Code 3 is queued before the timer starts, so the handler resets the bar
                    // before the first code 4 tick is handled.
                    Message msg = handler.obtainMessage();
                    msg.obj = dbUpdateObject;
                    // show download progress
                    msg.what = 3;
                    msg.arg1 = this.downloadedSize;
                    msg.arg2 = this.totalSize;
                    msg.sendToTarget();

                    this.startProgressTimer();

                    while ( ( count = is.read( data ) ) != -1 )
                    {
                        // For example, three full reads followed by one of 200 bytes bring
                        // downloadedSize to 3272.
                        this.downloadedSize += count;
                        os.write( data, 0, count );
                    }

                    os.close();
                    is.close();

                    // Cancelled as soon as the data is on disk, so no further progress ticks
                    // follow the decompressing status.
                    this.timer.cancel();

                    // decompressing
                    postMessage( 5 );

                    //update successfully and unzip
                    AppUtils.deleteRecursiveExcept( this.dbLocalPath, "temp.zip" );
                    // By now everything in the folder except temp.zip has been removed, so the
                    // archive unpacks into an emptied folder. If unzip fails, the folder holds
                    // only what was extracted so far, and code 2 is posted without importing.
                    try
                    {
                        Log.i( "Decompress", "Preparing" );
                        UnzipUtil unzipUtil = new UnzipUtil( this.dbZipLocalFileName, this.dbLocalPath );
                        unzipUtil.unzip();
                        Log.i( "Decompress", "Finish" );

                        // The zip is removed only after a successful unzip.
                        AppUtils.deleteRecursive( this.dbZipLocalFileName );
                    }
                    catch( Exception e )
                    {
                        Log.e( "Decompress", "Error" );
                        // download task error; nothing is imported and the version stays
                        postMessage( 2 );
                        return;
                    }
                    // Parses the listing read at the start of run() and takes dataLock. A JSON
                    // failure sets errorOccurred, which selects code 8 instead of 6 on the next
                    // line.
                    this.importDatabase( AppUtils.languageCode( this.dbUpdateObject.getLanguage() ) );

                    //Update version
                    // update complete, or server error when the JSON could not be imported
                    postMessage( this.errorOccurred ? 8 : 6 );
                }
                catch ( SocketTimeoutException e )
                {
                    // SocketTimeoutException is a subclass of IOException, so it has to be caught
                    // first to get its own code 7. The timer is null when the timeout hits before
                    // the zip transfer began.
                    if( this.timer != null )
                    {
                        this.timer.cancel();
                    }

                    Log.i( "Interrupt", "Thread has been Interrupted" );

                    // connection timeout
                    postMessage( 7 );
                }
                catch ( IOException e )
                {
                    // Any other IOException ends up here and is shown as code 9. That covers
                    // failures writing the file as well as failures reading the connection.
                    if( this.timer != null )
                    {
                        this.timer.cancel();
                    }

                    Log.i( "Interrupt", "Cannot write to device" );
                    // cannot write to device
                    postMessage( 9 );
                }
                catch ( Exception e )
                {
                    // Anything else thrown inside the try, such as a runtime exception, is shown
                    // as a server error with code 8.
                    if( this.timer != null )
                    {
                        this.timer.cancel();
                    }

                    e.printStackTrace();

                    // server error
                    postMessage( 8 );
                }
            }
            else
            {
                // No update is needed, so the row text, bar and button are set directly, and no
                // status code is posted for this path.
                this.dbUpdateObject.getSummary1().setText( getString( R.string.text_up_to_date ) );
                this.dbUpdateObject.getProgressBar().setVisibility( View.GONE );

                setUpToDateStyle( this.dbUpdateObject.getBtnUpdate() );
            }
        }
    }

    /**
     * One lock per activity instance, shared by every download task that instance creates, so
     * their table imports run one at a time.
     */
    ReentrantLock dataLock = new ReentrantLock();

    LinearLayout containerLayout;
    /**
     * Keyed by language id from AppConfig.languageIds. Each entry is the badge TextView in that
     * language's header.
     */
    SparseArray<TextView> badgeViewsByLanguage;
    /**
     * Keyed by language id. Each entry lists the row views toggled by that language's header.
     */
    SparseArray<List<View>> sectionViewsByLanguage;
    /**
     * The summary text's normal color, captured from the first row in onCreate. startDownload uses
     * it to undo the red set by an error code.
     */
    int defaultTextColor = 0;
    /**
     * Static, so it counts updates started from any instance of this activity. It is changed only
     * through the synchronized helpers.
     */
    static int pendingUpdates;

    /**
     * A positive count shows the badge with that number, and zero or less hides it. The handler
     * later parses this text back, so it must hold a plain integer.
     */
    private void setBadgeCount( TextView badgeView, int updates )
    {
        if( updates > 0 )
        {
            badgeView.setVisibility( View.VISIBLE );
            badgeView.setText( updates + "" );
        }
        else
        {
            badgeView.setVisibility( View.GONE );
        }
    }

    /**
     * Alpha only; visibility is set separately by the caller.
     */
    private static void showView( View targetView )
    {
        targetView.setAlpha( 1.0f );
    }

    private static void hideView( View targetView )
    {
        targetView.setAlpha( 0.0f );
    }

    /**
     * The only style of the three that enables the button, so error codes that apply it allow a
     * retry.
     */
    private void setUpdateAvailableStyle( Button updateButton )
    {
        updateButton.setTextColor( Color.WHITE );
        updateButton.setBackgroundColor( getResources().getColor( R.color.colorDatabaseUpdateAvailable ) );
        updateButton.setText( getString( R.string.text_update ) );
        updateButton.setEnabled( true );
    }

    /**
     * Disables the button and labels it up to date, so the row cannot start another download.
     */
    private void setUpToDateStyle( Button updateButton )
    {
        updateButton.setTextColor( getResources().getColor( R.color.colorTextDatabaseUpToDate ) );
        updateButton.setBackgroundColor( getResources().getColor( R.color.colorDatabaseUpToDate ) );
        updateButton.setText( getString( R.string.text_up_to_date ) );
        updateButton.setEnabled( false );
    }

    /**
     * Used when no version exists locally or on the server, which leaves nothing to fetch.
     */
    private void setUpdateUnavailableStyle( Button updateButton )
    {
        updateButton.setTextColor( getResources().getColor( R.color.colorTextDatabaseUpToDate ) );
        updateButton.setBackgroundColor( getResources().getColor( R.color.colorDatabaseUpToDate ) );
        updateButton.setText( getString( R.string.text_not_available ) );
        updateButton.setEnabled( false );
    }

    /**
     * Called once per animation frame. It writes the animated int into topMargin and requests
     * layout so the row moves on screen.
     */
    private static void applyAnimatedMargin( LinearLayout.LayoutParams layoutParams, View sectionView, ValueAnimator animation )
    {
        int currentValue = (Integer)animation.getAnimatedValue();
        layoutParams.topMargin = currentValue;
        sectionView.requestLayout();
    }

    /**
     * A rotation of 90 or more is read as expanded. The arrow turns to -90 to collapse or 90 to
     * expand over 200 ms, and each row of that language is hidden or shown to match.
     */
    private void toggleSection( ImageView arrow, int language, View headerView )
    {
        boolean isExpanded = arrow.getRotation() >= 90f;
        ObjectAnimator animator = isExpanded
                                  ? ObjectAnimator.ofFloat( arrow, "rotation", -90f )
                                  : ObjectAnimator.ofFloat( arrow, "rotation", 90f );
        animator.setDuration( 200 );
        animator.start();

        // Null when no list was registered for this language id, in which case only the arrow
        // turns.
        List<View> sectionViews = this.sectionViewsByLanguage.get( language );
        if( sectionViews == null )
            return;

        for( View sectionView : sectionViews )
        {
            // From Lollipop on, the rows slide under the header, which onCreate raised with Z 2.
            // Older versions switch visibility with no animation.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sectionView.getLayoutParams();
                ValueAnimator valueAnimator;
                if( isExpanded )
                {
                    // Collapsing moves the top margin from its current value to minus the row's
                    // measured height. For a 120 px row that is 0 to -120 over 200 ms. The row
                    // turns transparent after 80 ms and stays VISIBLE.
                    valueAnimator = ValueAnimator.ofInt( lp.topMargin, -sectionView.getMeasuredHeight() );
                    sectionView.postDelayed( () -> hideView( sectionView ), 80L );
                }
                else
                {
                    // Expanding makes the row VISIBLE first so it takes part in layout, animates
                    // the margin back to 0, and restores alpha after 80 ms.
                    valueAnimator = ValueAnimator.ofInt( lp.topMargin, 0 );
                    sectionView.setVisibility( View.VISIBLE );
                    sectionView.postDelayed( () -> showView( sectionView ), 80L );
                }

                valueAnimator.setDuration( 200 );
                valueAnimator.addUpdateListener( animation -> applyAnimatedMargin( lp, sectionView, animation ) );
                valueAnimator.addListener( new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd( Animator animation )
                    {
                        super.onAnimationEnd( animation );
                        if( !isExpanded )
                        {
                            sectionView.setVisibility( View.VISIBLE );
                        }
                    }
                } );
                valueAnimator.start();
            }
            else
            {
                // Before Lollipop, the rows are simply hidden with GONE or shown again.
                if( isExpanded )
                {
                    hideView( sectionView );
                    sectionView.setVisibility( View.GONE );
                }
                else
                {
                    showView( sectionView );
                    sectionView.setVisibility( View.VISIBLE );
                }
            }
        }
    }

    /**
     * Fills one row's title, summaries and button style from its DatabaseInfo. It returns true
     * only when an update can be fetched, and onCreate counts those trues for the header badge.
     */
    private boolean bindUpdateItem( DatabaseUpdateObject updateObject )
    {
        DatabaseInfo databaseInfo = updateObject.getDatabaseInfo();
        String displayLabel = AppConfig.getCategoryLabels( this ).get( databaseInfo.getName() );
        // Falls back to the raw database name when the configured label is empty.
        updateObject.getTitle().setText( displayLabel.isEmpty() ? databaseInfo.getName() : displayLabel );

        if( databaseInfo.getCurrentVersion().isEmpty() )
        {
            // With nothing installed and a latest version that is empty or exactly "0.0", the row
            // shows "-" and the button is disabled.
            if( databaseInfo.getLatestVersion().isEmpty() || databaseInfo.getLatestVersion().equals( "0.0" ) )
            {
                updateObject.getSummary1().setText( "-" );
                updateObject.getSummary2().setText( "" );
                this.setUpdateUnavailableStyle( updateObject.getBtnUpdate() );
                return false;
            }

            // Nothing installed but a real latest version means the row offers a download. The
            // file size line appears only when a size is known.
            updateObject.getSummary1().setText( getString( R.string.text_database_empty ) );

            if( !databaseInfo.getFileSize().isEmpty() )
            {
                updateObject.getSummary2().setText( getString( R.string.text_update_size, databaseInfo.getFileSize() ) );
            }
            else
            {
                updateObject.getSummary2().setText( "" );
            }
        }
        else
        {
            // Versions are compared as floats. For example, installed "2.0" with latest "2.0" is
            // not greater and shows as up to date, while latest "2.1" offers the update. "2.10"
            // parses to the same value as "2.1".
            if( databaseInfo.getLatestVersion().isEmpty() || !( Float.parseFloat( databaseInfo.getLatestVersion() ) > Float.parseFloat( databaseInfo.getCurrentVersion() ) ) )
            {
                updateObject.getSummary1().setText( getString( R.string.text_database_version, databaseInfo.getCurrentVersion() ) );
                updateObject.getSummary2().setText( "" );
                this.setUpToDateStyle( updateObject.getBtnUpdate() );
                return false;
            }

            updateObject.getSummary1().setText( getString( R.string.text_update_available, databaseInfo.getLatestVersion() ) );

            if( !databaseInfo.getFileSize().isEmpty() )
            {
                updateObject.getSummary2().setText( getString( R.string.text_update_size, databaseInfo.getFileSize() ) );
            }
            else
            {
                updateObject.getSummary2().setText( "" );
            }
        }

        // Reached only on the two offer paths above.
        this.setUpdateAvailableStyle( updateObject.getBtnUpdate() );
        return true;
    }

    private void startDownload( TextView summary1, TextView summary2, ProgressBar progressBar,
                                Button updateButton, DatabaseUpdateObject updateObject, View view )
    {
        incrementPending();
        // Restores the normal color, since a previous failed attempt may have left this text red.
        summary1.setTextColor( this.defaultTextColor );
        summary1.setText( getString( R.string.text_connecting ) );
        summary2.setVisibility( View.GONE );
        progressBar.setIndeterminate( true );
        progressBar.setVisibility( View.VISIBLE );
        updateButton.setText( getString( R.string.text_updating ) );
        updateButton.setTextColor( getResources().getColor( R.color.colorTextDatabaseUpToDate ) );
        updateButton.setBackgroundColor( getResources().getColor( R.color.colorDatabaseUpToDate ) );
        updateButton.setEnabled( false );

        Thread thread = new Thread( new DatabaseDownloadTask( DatabaseUpdateActivity.this, this.uiHandler, updateObject ) );
        thread.start();
    }

    /**
     * Bound to the main looper, so every status code posted from task or timer threads is applied
     * on the UI thread. The final codes 2, 6, 7, 8 and 9 each decrement pendingUpdates. All of
     * them except 6 restore the update style so the user can retry.
     */
    Handler uiHandler = new Handler( Looper.getMainLooper() )
    {
        @Override
        public void handleMessage( Message msg )
        {
            // Only codes up to 9 are handled, and codes without a case fall through the switch
            // without effect.
            if( msg.what <= 9 )
            {
                DatabaseUpdateObject obj = (DatabaseUpdateObject) msg.obj;

                switch( msg.what )
                {
                    case 1: // connecting
                        obj.getSummary1().setText( getString( R.string.text_connecting ) );
                        obj.getProgressBar().setIndeterminate( true );
                        break;
                    // Also reached when the zip read stalls, so the progress bar is hidden and the
                    // button becomes tappable again.
                    case 7: // connection timeout
                        obj.getSummary1().setTextColor( Color.RED );
                        obj.getSummary1().setText( getString( R.string.message_connection_timeout ) );
                        setUpdateAvailableStyle( obj.getBtnUpdate() );
                        obj.getSummary2().setVisibility( View.VISIBLE );
                        obj.getProgressBar().setVisibility( View.GONE );
                        decrementPending();
                        break;
                    case 3: // show download progress
                        obj.getProgressBar().setProgress( 0 );
                        // A total of -1 (no length sent) keeps the bar indeterminate.
                        obj.getProgressBar().setIndeterminate( msg.arg2 <= 0 );
                        break;
                    case 4: // download progress
                        int downloaded = msg.arg1;
                        int total = msg.arg2;
                        // TRADITIONAL_CHINESE fixes the decimal format. For example, 5242880 of
                        // 10485760 bytes shows "5.00MB / 10.00MB" and sets progress to 50.
                        // Without a total only the downloaded size is shown.
                        String subtext = String.format( Locale.TRADITIONAL_CHINESE, total > 0 ? "%.2fMB / %.2fMB" : "%.2fMB", downloaded / 1024. / 1024., total / 1024. / 1024. );
                        obj.getProgressBar().setProgress( (int) ( downloaded * 100. / total ) );
                        obj.getSummary1().setText( subtext );
                        break;
                    case 5: // decompressing
                        obj.getSummary1().setText( getString( R.string.text_decompressing ) );
                        obj.getProgressBar().setIndeterminate( true );
                        break;
                    // The row's latest version becomes its current version and is written to the
                    // language's database-info table. The header badge then drops by one, so a
                    // badge reading "3" becomes 2 and one reading "1" is hidden.
                    case 6: // update complete
                        obj.getSummary1().setText( getString( R.string.text_update_complete ) );
                        obj.getSummary2().setText( getString( R.string.text_up_to_date ) );
                        obj.getSummary2().setVisibility( View.VISIBLE );
                        obj.getProgressBar().setVisibility( View.GONE );
                        DatabaseInfo info = obj.getDatabaseInfo();
                        info.setCurrentVersion( info.getLatestVersion() );
                        saveDatabaseInfo( info, obj.getLanguage() );
                        setUpToDateStyle( obj.getBtnUpdate() );
                        decrementPending();
                        TextView badgeView = badgeViewsByLanguage.get( obj.getLanguage() );
                        // The badge text is read back as the running count, which is why
                        // setBadgeCount writes a plain number.
                        int prevCount = Integer.parseInt( badgeView.getText().toString() );
                        setBadgeCount( badgeView, prevCount - 1 );
                        break;
                    case 8: // server error
                        obj.getSummary1().setTextColor( Color.RED );
                        obj.getSummary1().setText( getString( R.string.message_connect_server_fail ) );
                        setUpdateAvailableStyle( obj.getBtnUpdate() );
                        obj.getSummary2().setVisibility( View.VISIBLE );
                        obj.getProgressBar().setVisibility( View.GONE );
                        decrementPending();
                        break;
                    // Covers both a folder that could not be created in the task constructor and
                    // any non-timeout IOException during the transfer.
                    case 9: // cannot write to device
                        obj.getSummary1().setTextColor( Color.RED );
                        obj.getSummary1().setText( getString( R.string.message_cannot_write_to_device ) );
                        setUpdateAvailableStyle( obj.getBtnUpdate() );
                        obj.getSummary2().setVisibility( View.VISIBLE );
                        obj.getProgressBar().setVisibility( View.GONE );
                        decrementPending();
                        break;
                    // Posted for an unrecognised database name or a failed unzip, with nothing
                    // imported and the version unchanged.
                    case 2: // download task error
                        obj.getSummary1().setTextColor( Color.RED );
                        obj.getSummary1().setText( getString( R.string.text_download_progress_error ) );
                        setUpdateAvailableStyle( obj.getBtnUpdate() );
                        obj.getSummary2().setVisibility( View.VISIBLE );
                        obj.getProgressBar().setVisibility( View.GONE );
                        decrementPending();
                        break;
                }
            }
        }
    };

    /**
     * Persists the updated info through a DAO opened for the language code. It is called on the UI
     * thread from the completion case.
     */
    void saveDatabaseInfo( DatabaseInfo dbInfo, int language )
    {
        String languageCode = AppUtils.languageCode( language );
        DatabaseInfoDAO dbInfoDAO = new DatabaseInfoDAO( this, languageCode );
        dbInfoDAO.updateDatabaseInfo( dbInfo );
    }

    private static void onDialogButtonClicked( DialogInterface dialog, int which )
    {
        return;
    }

    synchronized static void incrementPending()
    {
        pendingUpdates++;
    }

    synchronized static void decrementPending()
    {
        // Clamped at zero, so an extra final message cannot push the counter negative and leave
        // navigation allowed too early.
        if( pendingUpdates > 0 )
        {
            pendingUpdates--;
        }
    }

    void showUpdateInProgressDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.text_please_wait ) );
        builder.setMessage( getString( R.string.text_update_in_progress ) );
        builder.setPositiveButton( "OK", ( dialog, which ) -> onDialogButtonClicked( dialog, which ) );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves the screen only when no update is pending, and otherwise explains why it
        // cannot.
        if( pendingUpdates <= 0 )
        {
            super.onBackPressed();
        }
        else
        {
            showUpdateInProgressDialog();
        }
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_database_update );

        if( getSupportActionBar() != null )
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        this.containerLayout = findViewById( R.id.llContainer );
        this.badgeViewsByLanguage = new SparseArray<>();
        this.sectionViewsByLanguage = new SparseArray<>();

        for( int langIdx = 0; langIdx < AppConfig.languageIds.length; langIdx++ )
        {
            int lang = AppConfig.languageIds[langIdx];
            // No parent is given to the inflater, so addView supplies the LinearLayout params that
            // toggleSection later casts and animates.
            View headerView = getLayoutInflater().inflate( R.layout.item_database_update_header, null );

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
                // Raising the header keeps it drawn above the rows that slide under it with a
                // negative top margin.
                headerView.setZ( 2f );
            }

            LinearLayout headerLayout = headerView.findViewById( R.id.header );
            ImageView arrowImage = headerView.findViewById( R.id.triangle );
            TextView tvHeader = headerView.findViewById( R.id.tvHeader );
            TextView badgeView = headerView.findViewById( R.id.tvNumber );
            this.badgeViewsByLanguage.append( lang, badgeView );
            // Names are picked by loop index, so language_array must list names in the same order
            // as AppConfig.languageIds.
            String[] languageNames = getResources().getStringArray( R.array.language_array );
            tvHeader.setText( languageNames[langIdx] );
            // lang and arrowImage are effectively final per iteration, so each header toggles only
            // its own language's rows.
            headerLayout.setOnClickListener( ( View v ) -> toggleSection( arrowImage, lang, v ) );
            this.containerLayout.addView( headerView );

            List<DatabaseInfo> dbInfoList = DatabaseInfo.getDatabaseInfoList( lang );
            List<View> sectionViews = new ArrayList<>();
            int availableUpdates = 0;

            for( DatabaseInfo dbInfo : dbInfoList )
            {
                DatabaseUpdateObject updateObject = new DatabaseUpdateObject();
                updateObject.setLanguage( lang );
                updateObject.setDatabaseInfo( dbInfo );

                View itemView = getLayoutInflater().inflate( R.layout.item_database_update, null );
                TextView tvTitle = itemView.findViewById( R.id.tvTitle );
                TextView tvSummary1 = itemView.findViewById( R.id.tvSummary1 );
                TextView tvSummary2 = itemView.findViewById( R.id.tvSummary2 );
                Button btnUpdate = itemView.findViewById( R.id.btnUpdate );
                ProgressBar progressBar = itemView.findViewById( R.id.progressBar );
                updateObject.setTitle( tvTitle );
                updateObject.setSummary1( tvSummary1 );
                updateObject.setSummary2( tvSummary2 );
                updateObject.setBtnUpdate( btnUpdate );
                updateObject.setProgressBar( progressBar );
                sectionViews.add( itemView );
                // The lambda holds this row's views and update object, so each button updates only
                // its own row.
                btnUpdate.setOnClickListener( ( View view ) -> startDownload( tvSummary1, tvSummary2,
                                                                              progressBar, btnUpdate,
                                                                              updateObject, view
                ) );

                boolean updateAvailable = bindUpdateItem( updateObject );
                if( updateAvailable )
                {
                    availableUpdates++;
                }
                this.containerLayout.addView( itemView );

                // Zero is the unset marker, so only the first row's default summary color is
                // stored.
                if( this.defaultTextColor == 0 )
                {
                    this.defaultTextColor = tvSummary1.getTextColors().getDefaultColor();
                }
            }

            setBadgeCount( badgeView, availableUpdates );
            this.sectionViewsByLanguage.append( lang, sectionViews );

            // With nothing to update, the arrow is set to -90 and the rows hidden. toggleSection
            // then reads the section as collapsed and expands it on the first tap.
            if( availableUpdates <= 0 )
            {
                arrowImage.setRotation( -90f );
                for( View childView : sectionViews )
                {
                    childView.setVisibility( View.GONE );
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The toolbar's up arrow follows the same pending-update rule as the back button. The item
        // is consumed either way.
        switch( item.getItemId() )
        {
            case android.R.id.home:
                if( pendingUpdates <= 0 )
                {
                    finish();
                }
                else
                {
                    showUpdateInProgressDialog();
                }
                return true;
        }

        return super.onOptionsItemSelected( item );
    }
}

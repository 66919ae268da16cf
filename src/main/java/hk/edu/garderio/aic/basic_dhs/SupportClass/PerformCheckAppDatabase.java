/*
 * Downloads version information from the server, compares it with local values and reports the
 * result to a Handler as a message code. run() fetches the JSON body into responseData, then
 * handleResponseData() parses it. For each known database entry it saves the latest version and
 * file size through DatabaseInfoDAO. The codes sent are 100 for no update, 101 for app only, 102
 * for databases only, 103 for both, and 1 for any failure. responseData is never cleared, so each
 * instance should run once; a second run would append a second body to the first before parsing.
 */
package hk.edu.garderio.aic.basic_dhs.SupportClass;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformCheckAppDatabase extends MyRunnable {

    /**
     * Filled line by line by run() with no separators, then parsed as a whole by
     * handleResponseData().
     */
    private StringBuffer responseData = new StringBuffer();

    /**
     * May be null, in which case sendMessageToHandler drops every result.
     */
    private Handler handler;
    private Context context;

    public PerformCheckAppDatabase(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    private void handleResponseData() {
        Log.i("Response Data", responseData.toString());

        Boolean appUpdateAvailable = false;
        Boolean databaseUpdateAvailable = false;
        try {
            JSONObject jsonObject = new JSONObject(responseData.toString());

            double latestAppVersion = jsonObject.getDouble("android_version");
            // The comparison is numeric, so a server value of 1.1 counts as newer than 1.07, and
            // 1.070 does not.
            double currentAppVersion = Double.parseDouble("1.07");
            if (currentAppVersion < latestAppVersion)
                appUpdateAvailable = true;

            JSONObject databaseInfoObj = jsonObject.getJSONObject("database_info");
            // Each top-level key is a database name, matched below against
            // AppConfig.languageCodes.
            Iterator databaseName = databaseInfoObj.keys();

            while (databaseName.hasNext()) {
                String databaseNameString = databaseName.next().toString();
                // jsonObject is reused for the per-database object; the top-level object is not
                // needed after android_version has been read.
                jsonObject = databaseInfoObj.getJSONObject(databaseNameString);
                int databaseType = -1;
                // Find out the type of database
                for (int i = 0; i < AppConfig.languageCodes.length; ++i) {
                    // AppConfig.languageCodes and languageIds are read as parallel arrays, so
                    // index i of one must match index i of the other. Names match
                    // case-insensitively.
                    if (AppConfig.languageCodes[i].equalsIgnoreCase(databaseNameString)) {
                        databaseType = AppConfig.languageIds[i];
                        break;
                    }
                }

                // Skip unknown databases
                if (databaseType == -1)
                    continue;

                // One DAO per known database, used for every entry listed under it.
                DatabaseInfoDAO databaseInfoDAO = new DatabaseInfoDAO(context, databaseNameString);

                // Each key names one DatabaseInfo entry; its value must hold version and
                // file_size, otherwise the JSONException ends the whole parse with code 1.
                Iterator<?> infoName = jsonObject.keys();
                while (infoName.hasNext()) {
                    String name = infoName.next().toString();
                    JSONObject object = jsonObject.getJSONObject(name);
                    DatabaseInfo dbInfo = null;
                    // Find the database info with the given name
                    for (DatabaseInfo dbi : DatabaseInfo.getDatabaseInfoArray(databaseType)) {
                        if (dbi.getName().equals(name)) {
                            dbInfo = dbi;
                            break;
                        }
                    }

                    // Entries the server sends that are not in this type's DatabaseInfo array are
                    // ignored.
                    if (dbInfo == null) {
                        continue;
                    }

                    double newVersion = object.getDouble("version");
                    dbInfo.setLatestVersion(newVersion + "");
                    dbInfo.setFileSize(object.getString("file_size"));
                    databaseInfoDAO.updateDatabaseInfo(dbInfo);

                    System.out.println(databaseNameString + " - " + dbInfo.getName() + ": " + dbInfo.getLatestVersion() + " vs " + dbInfo.getCurrentVersion());
                    // A latest version of "0.0" never flags an update; any other difference flags
                    // one, whether the server version is higher or lower.
                    if (!dbInfo.getLatestVersion().equals("0.0") && !dbInfo.getCurrentVersion().equals(dbInfo.getLatestVersion())) {
                        databaseUpdateAvailable = true;
                    }
                }
            }

            int messageCode;

            // For example, app newer and one database changed gives 103; only a database changed
            // gives 102.
            if (appUpdateAvailable || databaseUpdateAvailable) {
                messageCode = 101;
                if (appUpdateAvailable && databaseUpdateAvailable)
                    messageCode = 103;
                else if (databaseUpdateAvailable)
                    messageCode = 102;
            } else {
                // Neither app nor database update available
                messageCode = 100;
            }

            sendMessageToHandler(messageCode);
        } catch (JSONException e) {
            e.printStackTrace();
            // Rows already written through the DAO before the error stay written.
            sendMessageToHandler(1);
        }
    }

    /**
     * The message is posted from a new thread, so the caller returns before the handler receives
     * it.
     */
    private void sendMessageToHandler(int code) {
        if (handler == null)
            return;

        new Thread(() -> {
            Message message = new Message();
            message.what = code;
            handler.sendMessage(message);
        }).start();
    }

    @Override
    public void run() {
        try {
            URL url = new URL("https://app-server.example/~appuser/basic-lr/getDatabaseInfo2.php");
            HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "UTF-8");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(10000);
            // On API level 20 and below the connection uses TLSSocketFactory in place of the
            // default factory.
            if (android.os.Build.VERSION.SDK_INT <= 20) {
                httpURLConnection.setSSLSocketFactory(new TLSSocketFactory());
            }

            int responseCode = httpURLConnection.getResponseCode();
            // The body is read only for 200 or 201; any other code falls through to code 1.
            if (handleResponseCode(responseCode)) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        Log.i("Data Read", line);
                        responseData.append(line);
                    }
                }

                handleResponseData();
                // Returning here keeps a successful parse from also sending code 1 below.
                return;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a response other than 200 or 201, or an exception.
        sendMessageToHandler(1);    // Unknown error
    }
}

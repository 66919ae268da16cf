/*
 * Hosts the settings preference screen and carries out the two destructive actions it triggers:
 * resetting downloaded content and logging out. The fragment calls showResetDialog or
 * showLogoutDialog. A confirmed reset clears each language database and the storage folder on the
 * UI thread, then starts a fresh database check. A confirmed logout shows a blocking wait dialog
 * and posts the saved credentials to the server on a worker thread. On success the worker uploads
 * pending logs, keeps only the language choices, wipes databases and storage, and opens a fresh
 * login screen; on failure it shows an error.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseHelper;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;
import hk.edu.garderio.aic.basic_dhs.SupportClass.MyRunnable;
import hk.edu.garderio.aic.basic_dhs.SupportClass.PerformCheckAppDatabase;
import hk.edu.garderio.aic.basic_dhs.SupportClass.PerformUploadUserLog;
import hk.edu.garderio.aic.basic_dhs.SupportClass.TLSSocketFactory;

import java.io.DataOutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class SettingActivity extends BaseActivity {
	/**
	 * Holds whichever dialog was shown last: the reset or logout confirmation, then the wait
	 * dialog from startUninstall. goToLogin and showError cancel it, so it must be set before
	 * either of them runs.
	 */
	private AlertDialog dialog;

	private void goToLogin(){
		dialog.cancel();

		Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	private static void dismissError(DialogInterface dialog, int which){
		//nothing
	}

	/**
	 * Runs on the UI thread through runOnUiThread. It first closes the wait dialog, then shows the
	 * error with an OK button that only dismisses it.
	 */
	private void showError(String message){
		dialog.cancel();

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setTitle(getString(R.string.text_error));
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.text_ok), (dialog, which) -> dismissError(dialog, which));
		AlertDialog alert = builder.create();

		alert.show();

		return;
	}

	private static void dismissLogout(DialogInterface dialog, int which){
		//nothing
	}

	private void onLogoutConfirmed(DialogInterface dialog, int which) {
		startUninstall();
	}

	private static void dismissReset(DialogInterface dialog, int which){
		//nothing
	}

	/**
	 * Called on the uninstall worker thread after the server accepts the request. Pending logs are
	 * read and handed to their own upload thread before the databases are wiped.
	 */
	private void finishUninstall(){

		UserLogDAO userLogDAO = new UserLogDAO(this);
		List<UserLog> logList = userLogDAO.getNotYetUploadList();
		if(logList.size()>0){
			Thread uploadThread = new Thread(new PerformUploadUserLog(logList, userLogDAO));
			uploadThread.start();
		}

		// A fresh UserData replaces the stored one, so only the app and content languages survive
		// logout; username and sn are dropped.
		UserData userData = new UserData();


		//save language info
		userData.setAppLang(AppConfig.getLangIndex());
		userData.setContentLang(AppConfig.languageId);
		UserData.setUserData(userData);

		UserData.saveUserData(this);

		//delete record
		resetDatabases();

		// Navigation must happen on the UI thread. goToLogin clears the task, so Back cannot
		// return to the screens used while logged in.
		runOnUiThread(this::goToLogin);
	}

	private class UninstallTask extends MyRunnable {
		private String username, sn;

		/**
		 * The credentials are captured when the task is built on the UI thread, before the worker
		 * starts.
		 */
		UninstallTask(){
			UserData userData = UserData.getUserData();
			username = userData.getUsername();
			sn = userData.getSn();
		}

		private void showConnectFailure() {
			showError(getString(R.string.message_connect_server_fail));
			return;
		}

		private void showTimeoutError(){
			showError(getString(R.string.message_connection_timeout));
			return;
		}

		private void showResponseFailure(){
			showError(getString(R.string.message_connect_server_fail));
			return;
		}

		@Override
		public void run() {

			try {
				// Both values are URL-encoded into a form body; for example, the username "a b" is
				// sent as uname=a+b. The log line masks the password.
				String urlParameters = String.format("uname=%s&passwd=%s",
						URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(sn, "UTF-8"));
				System.out.println("para: " + String.format("uname=%s&passwd=%s", username, "****"));
				byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
				// Content-Length is the byte count of the UTF-8 body, not the character count, so
				// non-ASCII names still match the header.
				int postDataLength = postData.length;

				String request = "https://server.example/lr/uninstall_dhs.php";
				URL myUrl = new URL(request);

				HttpsURLConnection conn = (HttpsURLConnection) myUrl.openConnection();
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("charset", "UTF-8");
				conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

				conn.setConnectTimeout(15000);
				conn.setReadTimeout(20000);

				if(Build.VERSION.SDK_INT <= 20){
					conn.setSSLSocketFactory(new TLSSocketFactory());
				}

				conn.setDoOutput(true);

				// The stream is closed before getResponseCode, which completes the request and
				// reads the status.
				try(DataOutputStream wr = new DataOutputStream(conn.getOutputStream())){
					wr.write(postData);
					wr.flush();
				}

				// When handleResponseCode accepts the status, the cleanup runs on this worker
				// thread; otherwise the error is shown on the UI thread.
				if(handleResponseCode(conn.getResponseCode())){
					finishUninstall();
				}else{
					runOnUiThread(this::showResponseFailure);
				}

			}catch (SocketTimeoutException e){
				// A connect or read timeout, after 15 s or 20 s, gets its own message; this catch
				// must come before the general Exception one.
				runOnUiThread(this::showTimeoutError);
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(this::showConnectFailure);
			}
		}
	}

	/**
	 * Runs on the UI thread when reset is confirmed. Each language database has its records
	 * cleared, then the stored files are deleted and the database info is re-initialised before
	 * PerformCheckAppDatabase runs on a new thread.
	 */
	private void onResetConfirmed(DialogInterface dialog, int which){
		//clear databases
		for (int l : AppConfig.languageIds) {
			DatabaseHelper helper = new DatabaseHelper(this, AppUtils.languageCode(l));
			helper.deleteRecordResetCurrentDatabaseInfo();
		}

		AppUtils.deleteRecursive(AppConfig.getStorageRoot());
		DatabaseInfo.initDatabaseInfo(this);

		//trigger downloading
		Thread appDatabaseThread = new Thread(new PerformCheckAppDatabase(null,this));
		appDatabaseThread.start();
	}

	/**
	 * Replaces the confirmation dialog with a non-cancellable wait dialog, which the result path
	 * cancels later, then moves the network work off the UI thread.
	 */
	private void startUninstall(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.text_please_wait);
		builder.setMessage("");
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.show();

		new Thread(new UninstallTask()).start();
	}

	void showResetDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.text_reset_content));
		builder.setMessage(getString(R.string.text_reset_content2));
		builder.setPositiveButton(getString(R.string.text_yes), (dialog, which) -> onResetConfirmed(dialog, which));
		builder.setNegativeButton(getString(R.string.text_no), (dialog, which) -> dismissReset(dialog, which));

		dialog = builder.create();
		dialog.show();
	}

	void showLogoutDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.text_logout));
		builder.setMessage(getString(R.string.text_logout2));
		builder.setPositiveButton(getString(R.string.text_yes), (dialog, which) -> onLogoutConfirmed(dialog, which));
		builder.setNegativeButton(getString(R.string.text_no), (dialog, which) -> dismissLogout(dialog, which));

		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Unlike onResetConfirmed, this drops and recreates each language database instead of only
	 * clearing records; initDatabaseInfo is called once per language.
	 */
	void resetDatabases() {
		AppUtils.deleteRecursive(AppConfig.getStorageRoot());

		for (int lang : AppConfig.languageIds) {
			DatabaseHelper databaseHelper = new DatabaseHelper(SettingActivity.this, AppUtils.languageCode(lang));
			databaseHelper.deleteWholeDatabaseAndRecreate();
			DatabaseInfo.initDatabaseInfo(this);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		System.out.println("onCreate");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The fragment is added only on first creation. After a recreate, such as an app language
		// change, the fragment manager restores it, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			SettingPreferenceFragment fragment = new SettingPreferenceFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.frameLayout, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

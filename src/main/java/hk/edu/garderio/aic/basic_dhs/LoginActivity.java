/*
 * Shows the login form and sends the typed username and password as a URL-encoded HTTPS POST on a
 * background thread. The reply text picks the next step: on Yes the credentials and current
 * language settings are saved and a PerformCheckAppDatabase task starts, whose message to
 * messageHandler either opens an update dialog (code 101) or goes to the main screen. Other
 * replies, a rejected response code, a timeout or an exception restore the form with an error
 * message. UI changes from the request thread are posted through runOnUiThread.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.SupportClass.MyRunnable;
import hk.edu.garderio.aic.basic_dhs.SupportClass.PerformCheckAppDatabase;
import hk.edu.garderio.aic.basic_dhs.SupportClass.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

public class LoginActivity extends BaseActivity {

	EditText usernameField, passwordField;
	Button loginButton;
	TextView errorMessage;
	ProgressBar progressBar;

	/**
	 * Bound to the main looper, so messages sent from the database-check thread are handled on the
	 * UI thread; any code other than 101 goes straight to the main screen.
	 */
	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Message", "Receive: " + msg.what);
			switch (msg.what) {
				case 101:
					showUpdateDialog();
					break;
				default:
					openMainActivity();
			}
		}
	};

	private void onLaterClicked(DialogInterface dialog, int which) {
		openMainActivity();
	}

	/**
	 * Returning true consumes the Enter key so the field gets no newline; performClick triggers
	 * whatever click handling the button has.
	 */
	private boolean onEnterKeyPressed(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			loginButton.performClick();
			return true;
		}
		return false;
	}

	/**
	 * Treats the soft keyboard's Done action the same way as Enter.
	 */
	private boolean onEditorActionDone(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			loginButton.performClick();
			return true;
		}
		return false;
	}

	/**
	 * OK does the same as Later: both only open the main screen.
	 */
	private void onUpdateConfirmed(DialogInterface dialog, int which) {
		openMainActivity();
	}

	private void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null && view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	public void LoginClick(View view) {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		// When either field is empty only a log line is written and the form stays as it is.
		if (!username.isEmpty() && !password.isEmpty()) {
			hideKeyboard();
			showLoadingState();

			// The request runs on a new thread because network calls are not allowed on the UI
			// thread; it holds its own copies of the values, so clearing the field below does not
			// affect it.
			new Thread(new LoginRequest(username, password)).start();

			// clear password
			passwordField.setText("");
		} else Log.i("Missing Field", "Please fill in username and password");
	}

	void showError(String message){
		errorMessage.setText(message);
		errorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the error text as well, so a message from an earlier attempt disappears while a new
	 * request runs.
	 */
	void showLoadingState(){
		// show progress
		usernameField.setVisibility(View.INVISIBLE);
		passwordField.setVisibility(View.INVISIBLE);
		loginButton.setVisibility(View.INVISIBLE);
		errorMessage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves the error text alone; each failure path calls showError right after to show the new
	 * message.
	 */
	void showFormState(){
		usernameField.setVisibility(View.VISIBLE);
		passwordField.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	void showUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle(getString(R.string.text_app_update_available));
		builder.setMessage(getString(R.string.text_app_update_available2));
		builder.setPositiveButton("OK", this::onUpdateConfirmed);
		builder.setNegativeButton("Later", this::onLaterClicked);
		builder.create().show();
	}

	/**
	 * Passes status 2, unlike the splash screen's 1, and sets no custom transition.
	 */
	void openMainActivity(){
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("status", 2);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		usernameField = this.findViewById(R.id.etUsername);
		passwordField = this.findViewById(R.id.etPassword);
		loginButton = this.findViewById(R.id.btnLogin);
		errorMessage = this.findViewById(R.id.tvErrorMessage);
		progressBar = this.findViewById(R.id.progressBar);

		// Register the onEditorAction listener to handle the soft keyboard's submit button
		passwordField.setOnEditorActionListener(this::onEditorActionDone);
		passwordField.setOnKeyListener(this::onEnterKeyPressed);
	}


	/**
	 * Runs the login request off the UI thread; every UI update it makes goes through
	 * runOnUiThread.
	 */
	private class LoginRequest extends MyRunnable {
		private String username, password;

		LoginRequest(String username, String password) {
			this.username = username;
			this.password = password;
		}

		private void showLoginFailure(){
			showFormState();
			showError(getString(R.string.message_wrong_username_password));
		}

		/**
		 * Called on the request thread with the response lines joined without separators; matching
		 * ignores case, so YES and Yes both succeed. Any reply outside the four known words is
		 * logged and shown with the wrong-credentials message.
		 */
		private void handleServerResponse(String response){
			System.out.println("responseData: " + response);
			Runnable nextAction = null;
			if (response.equalsIgnoreCase("Yes")){
				UserData userData = UserData.getUserData();
				userData.setUsername(username);
				userData.setSn(password);

				// Languages are taken from AppConfig, which the splash screen set before routing
				// here.
				userData.setAppLang(AppConfig.getLangIndex());
				userData.setContentLang(AppConfig.languageId);

				UserData.saveUserData(getApplicationContext());

				nextAction = this::checkAppDatabase;
			}
			// Wrong credentials
			else if (response.equalsIgnoreCase("no")) nextAction = this::showWrongCredentialsError;

			// Inactive account
			else if (response.equalsIgnoreCase("inactive")) nextAction = this::showInactiveAccountError;

			// Used
			else if(response.equalsIgnoreCase("used")) nextAction = this::showActivationLimitError;

			else {
				Log.i("Error", response);
				nextAction = this::showLoginFailure;
			}

			runOnUiThread(nextAction);
		}

		private void showActivationLimitError() {
			showFormState();
			showError(getString(R.string.message_exceed_activation_limit));
		}

		private void showInactiveAccountError() {
			showFormState();
			showError(getString(R.string.message_account_not_active));
		}

		private void showWrongCredentialsError() {
			showFormState();
			showError(getString(R.string.message_wrong_username_password));
		}

		/**
		 * Posted to the UI thread by handleServerResponse, it starts yet another thread for the
		 * check, which reports back through messageHandler.
		 */
		private void checkAppDatabase() {
			new Thread(new PerformCheckAppDatabase(messageHandler, getApplicationContext())).start();
		}

		private void showConnectError() {
			showFormState();
			showError(getString(R.string.message_connect_server_fail));
		}

		private void showTimeoutError() {
			showFormState();
			showError(getString(R.string.message_connection_timeout));
		}

		private void showBadResponseError(){
			showFormState();
			showError(getString(R.string.message_connect_server_fail));
		}

		@Override
		public void run() {
			try {
				// Both values are URL-encoded, e.g. a password a&b=c becomes a%26b%3Dc, so they
				// cannot break the form fields.
				String urlParameters = String.format("uname=%s&passwd=%s",
						URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
				byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
				int postDataLength = postData.length;

				URL url = new URL("https://server.example/lr/install_dhs.php");
				HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("charset", "UTF-8");
				// The encoded parameters are plain ASCII, so the UTF-8 byte count equals the
				// characters writeBytes sends and the declared length matches the body.
				connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));

				// Connecting may take up to 20 s and each read up to 30 s; exceeding either throws
				// SocketTimeoutException, caught below.
				connection.setConnectTimeout(20 * 1000);
				connection.setReadTimeout(30 * 1000);

				// use a custom TLS socket factory on API 20 and below
				if(Build.VERSION.SDK_INT <= 20) connection.setSSLSocketFactory(new TLSSocketFactory());

				connection.setDoOutput(true);
				try (DataOutputStream writer = new DataOutputStream(connection.getOutputStream())) {
					writer.writeBytes(urlParameters);
					writer.flush();
				}

				StringBuilder responseBuilder = new StringBuilder();

				final int responseCode = connection.getResponseCode();
				// The body is read only when handleResponseCode accepts the code; otherwise the
				// generic server failure message is shown.
				if (handleResponseCode(responseCode)) {
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
						String line;
						while ((line = reader.readLine()) != null) {
							Log.i("Data Read", line);
							responseBuilder.append(line);
						}
					}

					String response = responseBuilder.toString();

					handleServerResponse(response);
				} else {
					Log.e("ResponseCode", "GG");
					runOnUiThread(this::showBadResponseError);
				}

			} catch (SocketTimeoutException e) {
				// Caught before the general Exception handler so timeouts get their own message.
				runOnUiThread(this::showTimeoutError);
			} catch (Exception e) {
				e.printStackTrace();
				// Any other failure, including encoding or URL setup above, restores the form with
				// the connection failure message.
				runOnUiThread(this::showConnectError);
			}
		}
	}
}

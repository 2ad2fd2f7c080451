/*
 * Entry screen that routes the user by PIN-lock state and otherwise collects a security question
 * and answer. onCreate checks the pinLockKey flag and the stored passwordpin. With both present it
 * goes to MainActivity, and with the flag but no PIN it opens PinLockActivity to set one; either
 * route needs camera and storage permission and asks for it otherwise. The spinner writes the
 * chosen question to preferences as soon as it changes. submitAnswer reads that question back,
 * saves the answer, turns on pinLockKey and opens PinLockActivity to create the PIN.
 */
package com.example.securityquestion;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.MainActivity;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.utils.AppConfig;
import com.example.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

public class SecurityQuestion extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	ImageView backButton;
	Button submitButton;
	EditText answerField;
	TextView titleText;
	Spinner questionSpinner;
	/**
	 * Text of the spinner item picked most recently.
	 */
	String selectedQuestion;




	private void setupSubmitListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAnswer();
			}
		});
	}

	private void setupViews() {

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");

		backButton = (ImageView) this.findViewById(R.id.id_back);

		ProgressDialog progressDialog = new ProgressDialog(this);

		questionSpinner = (Spinner) this.findViewById(R.id.spinner1);
		questionSpinner.setOnItemSelectedListener(this);

		titleText = (TextView) findViewById(R.id.txt_security_title);

		answerField = (EditText) findViewById(R.id.edt_answer);
		answerField.setTypeface(tf);


		answerField.setHint("Enter Your Answer");

		submitButton = (Button) findViewById(R.id.btn_submit);


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}



	@TargetApi(Build.VERSION_CODES.M)
	public boolean collectPermission(List<String> permissions, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_question);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}


		// Flag set with a PIN stored goes straight to MainActivity. Flag set without a PIN resumes
		// at PIN creation. With the flag unset, this screen stays up so a question can be chosen.
		boolean securitySet = PreferenceUtils.getBoolean(getApplicationContext(),AppConfig.pinLockKey);
		String savedPin = PreferenceUtils.getString(getApplicationContext(),"passwordpin");
		if (securitySet && savedPin != null) {
			if (hasCameraPermission() && hasStoragePermission()) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}  else {
				requestMissingPermissions();
			}

		} else if (securitySet && savedPin == null){
			if (hasCameraPermission() && hasStoragePermission()) {
				Intent intent = new Intent(getApplicationContext(), PinLockActivity.class);
				intent.putExtra("type", "newpassword");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				finish();
			}  else {
				requestMissingPermissions();
			}

		}

		setupViews();
		setupSpinner();
		setupSubmitListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Items come from a String array adapter, so the cast holds. Choosing the entry equal to
		// spinner_hint stores null, which submitAnswer treats as no question chosen.
		selectedQuestion = (String) parent.getItemAtPosition(position);
		if(! selectedQuestion.equalsIgnoreCase(getResources().getString(R.string.spinner_hint)) ){
			PreferenceUtils.putString(getApplicationContext(), "securityquestion", selectedQuestion);
		} else {
			PreferenceUtils.putString(getApplicationContext(), "securityquestion", null);
		}


	}



	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int id = menuItem.getItemId();

		if (id == android.R.id.home) {
			this.finish();
		}

		// Always reports the item as handled, whether or not it was the home button.
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void requestMissingPermissions() {

		List<String> missingPermissionStr = new ArrayList<String>();
		List<String> missingPermissions = new ArrayList<String>();
		if (!collectPermission(missingPermissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			missingPermissionStr.add("Storage");
		}
		if (!collectPermission(missingPermissions, Manifest.permission.CAMERA)) {
			missingPermissionStr.add("Camera");
		}

		if( missingPermissions.size() <= 0 ) return;

		if( missingPermissionStr.size() > 0 ) {
			for (int i = 0; i < 1; i++) {
				this.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 777);
			}
		} else {
			this.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 777);
		}

	}

	public boolean hasCameraPermission() {
		// Below Android 6.0 permissions are granted at install, so this returns true without
		// checking.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean hasStoragePermission() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public void setupSpinner() {

		// Questions come from the array_question resource, with separate layouts for the closed
		// spinner and its drop-down rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_textview,getResources().getStringArray(
						R.array.array_question));
		adapter.setDropDownViewResource(R.layout.spinner_dropdowntextview);
		questionSpinner.setAdapter(adapter);
	}

	public void submitAnswer() {
		// Any exception thrown here is caught and discarded, so a failure leaves the form as it
		// was with no message.
		try {

			System.out.println("----Select---->"+PreferenceUtils.getString(getApplicationContext(),"securityquestion"));

			// Checks run in order: a question must be chosen, then a non-empty answer typed, then
			// camera and storage granted. Only then is the answer stored.
			if( PreferenceUtils.getString(getApplicationContext(),"securityquestion") == null ) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.select_question_msg),
						Toast.LENGTH_LONG).show();
			}else if( answerField.getText().length() > 0 ) {
				if (hasCameraPermission() && hasStoragePermission()) {
				// Stored exactly as typed; ForgotPassword compares against it ignoring case.
				PreferenceUtils.putString(getApplicationContext(), "securityanswer", answerField.getText().toString());

				Toast.makeText(
						getApplicationContext(),
						"Successfully set Security Question",
						Toast.LENGTH_LONG).show();

				// Once this flag is on, the next launch of this screen skips the form and goes to
				// PIN creation until a PIN is saved.
				PreferenceUtils.putBoolean(getApplicationContext(),AppConfig.pinLockKey, true);

				Intent intent = new Intent(getApplicationContext(), PinLockActivity.class);
				intent.putExtra("type", "newpassword");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				finish();
				}  else {
					requestMissingPermissions();
				}
			} else {
				Toast.makeText(getApplicationContext(),getString(R.string.enter_answer_msg),Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
		}
	}





}

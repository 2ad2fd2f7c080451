/*
 * Screen for recovering the PIN by answering the stored security question. onCreate inflates the
 * layout, keeps the activity as context and calls initViews, which fills the question field from
 * preferences and wires the submit button through bindSubmitListener. A correct answer opens
 * PinLockActivity in the forgotpassword flow, where a new PIN is chosen, and closes this screen. A
 * wrong answer vibrates and shows a toast, leaving the user here to try again.
 */
package com.example.securityquestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.utils.CustomButton;
import com.example.utils.PreferenceUtils;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

public class ForgotPassword extends AppCompatActivity {

    protected EditText questionField;
    protected EditText answerField;
    protected CustomButton submitButton;
    private Context context;

    private void bindSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed answer is compared with the stored securityanswer ignoring case, so
                // "Paris" matches "paris". If the lookup returns null, equalsIgnoreCase returns
                // false and every attempt is rejected.
                if (answerField.getText().toString().equalsIgnoreCase(PreferenceUtils.getString(context, "securityanswer"))) {
                    Intent intent = new Intent(getApplicationContext(), PinLockActivity.class);
                    intent.putExtra("type", "forgotpassword");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                    Toast.makeText(getApplicationContext(), "Enter correct answer", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initViews() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
        questionField = (EditText) this.findViewById(R.id.edt_question);
        questionField.setTypeface(tf);
        questionField.setText(PreferenceUtils.getString(getApplicationContext(), "securityquestion"));
        answerField = (EditText) this.findViewById(R.id.edt_answer);
        answerField.setTypeface(tf);
        submitButton = (CustomButton) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindSubmitListener();
            }
        });
        // A view holds one click listener, so this call installs the answer check that the button
        // keeps, replacing the listener set just above.
        bindSubmitListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_forgot_password);
        context = this;
        initViews();
    }
}

/*
 * Numeric keypad screen that sets or changes a four-digit PIN stored under the passwordpin
 * preference. onCreate reads the intent's type extra to choose the starting mode. setupViews then
 * wires the ten digit buttons, the back key and four indicator dots, all of which report to
 * onClick. Digits collect in enteredPin, and each fourth digit is handled by onDigitEntered
 * according to mode, which advances from checking the old PIN (0) to choosing a new one (1) to
 * confirming it (2 and up). updateTitle, resetPin and updateDots keep the title text and dots in
 * step with mode and enteredPin.
 */
package com.example.securityquestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.utils.CustomButtonView;
import com.example.utils.CustomTypefaceSpan;
import com.example.utils.PreferenceUtils;

import java.util.ArrayList;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

public class PinLockActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Draws one indicator dot as an oval with a 1-pixel border in borderColor. It is filled with
     * backgroundColor only when fill is true, so an unfilled dot shows just its outline. Callers
     * pass inactiveColor as the fill and activeColor as the border.
     */
    public static void setDotStyle(View dot, int backgroundColor, int borderColor, boolean fill) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);

        shape.setCornerRadii(new float[]{4, 4, 4, 4, 0, 0, 0, 0});
        if (fill) {
            shape.setColor(backgroundColor);
        }
        shape.setStroke(1, borderColor);

        dot.setBackgroundDrawable(shape);
    }

    /**
     * Read from the black colour resource in onCreate before setupViews; used for keypad text, the
     * forgot-password link and every dot border.
     */
    int activeColor;
    /**
     * Fill colour of the dots that stand for digits already entered.
     */
    int inactiveColor;
    TextView forgotPasswordText;
    View includeView;
    protected View dotOne;
    protected View dotTwo;
    protected View dotThree;
    protected View dotFour;
    /**
     * Digits typed so far, holding 0 to 4 items. resetPin replaces it with a new empty list rather
     * than clearing it.
     */
    ArrayList<Integer> enteredPin;
    /**
     * In mode 1 this becomes the new PIN the user chose, and the confirmation step compares
     * against it. In mode 0 it briefly holds the typed old PIN.
     */
    public String savedPin = null;
    public int mode = 1;
    //0 -> verify the old pin
    //1 -> enter a new pin
    //2 and above -> confirm the new pin
    private TextView titleText;


    protected CustomButtonView button1;
    protected CustomButtonView button2;
    protected CustomButtonView button3;
    protected CustomButtonView button4;
    protected CustomButtonView button5;
    protected CustomButtonView button6;
    protected CustomButtonView button7;
    protected CustomButtonView button8;
    protected CustomButtonView button9;
    protected CustomButtonView button0;
    protected ImageView backButton;
    private Context context;


    /**
     * Runs after onCreate has inflated the layout and installed the toolbar as the support action
     * bar, both of which this method relies on.
     */
    private void setupViews() {
        includeView = findViewById(R.id.include_pinlock);

        // Created before the updateDots call below, which reads its size.
        enteredPin = new ArrayList<Integer>();

        titleText = (TextView) findViewById(R.id.txt_title);

        forgotPasswordText = (TextView) findViewById(R.id.txt_forgotpassword);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the security question screen. A correct answer there starts this activity
                // again in the forgotpassword flow, which begins at mode 1.
                startActivity(new Intent(PinLockActivity.this,ForgotPassword.class));
            }
        });
        forgotPasswordText.setTextColor(activeColor);

        button1 = (CustomButtonView) includeView.findViewById(R.id.btn_1);
        button1.setOnClickListener(this);
        button1.setTextColor(activeColor);

        button2 = (CustomButtonView) includeView.findViewById(R.id.btn_2);
        button2.setOnClickListener(this);
        button2.setTextColor(activeColor);

        button3 = (CustomButtonView) includeView.findViewById(R.id.btn_3);
        button3.setOnClickListener(this);
        button3.setTextColor(activeColor);

        button4 = (CustomButtonView) includeView.findViewById(R.id.btn_4);
        button4.setOnClickListener(this);
        button4.setTextColor(activeColor);

        button1.setTextColor(activeColor);

        button5 = (CustomButtonView) includeView.findViewById(R.id.btn_5);
        button5.setOnClickListener(this);
        button5.setTextColor(activeColor);

        button6 = (CustomButtonView) includeView.findViewById(R.id.btn_6);
        button6.setOnClickListener(this);
        button6.setTextColor(activeColor);

        button7 = (CustomButtonView) includeView.findViewById(R.id.btn_7);
        button7.setOnClickListener(this);
        button7.setTextColor(activeColor);

        button8 = (CustomButtonView) includeView.findViewById(R.id.btn_8);
        button8.setOnClickListener(this);
        button8.setTextColor(activeColor);

        button9 = (CustomButtonView) includeView.findViewById(R.id.btn_9);
        button9.setOnClickListener(this);
        button9.setTextColor(activeColor);

        button0 = (CustomButtonView) includeView.findViewById(R.id.btn_0);
        button0.setOnClickListener(this);
        button0.setTextColor(activeColor);


        backButton = (ImageView) includeView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        dotOne = includeView.findViewById(R.id.dot_one);
        dotTwo = includeView.findViewById(R.id.dot_two);
        dotThree = includeView.findViewById(R.id.dot_three);
        dotFour = includeView.findViewById(R.id.dot_four);

        // With the list still empty, this draws all four dots as outlines.
        updateDots(enteredPin,activeColor,inactiveColor);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");

        // The action bar title is wrapped in a CustomTypefaceSpan built from the loaded Montserrat
        // Light typeface and covering the whole string.
        SpannableString s = new SpannableString("Change Password");
        s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(s);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    /**
     * Joins the digits in order into one string: [1, 2, 3, 4] gives "1234", and an empty list
     * gives an empty string. This is the form that is stored in and compared with preferences.
     */
    public String pinToString(ArrayList<Integer> pin) {
        String output = "";

        for (Integer p : pin ) {
            output += ""+p;
        }

        return output;

    }

    /**
     * Fills the first n dots for n digits entered and outlines the rest. Sizes above 4 match no
     * branch and leave the dots unchanged; onDigitEntered resets or finishes at four digits, so
     * the size never gets there.
     */
    public void updateDots(ArrayList<Integer> enteredPin, int activeColor, int inactiveColor) {

        if (enteredPin.size() <= 0) {
            setDotStyle(dotOne,inactiveColor,activeColor,false);
            setDotStyle(dotTwo,inactiveColor,activeColor,false);
            setDotStyle(dotThree,inactiveColor,activeColor,false);
            setDotStyle(dotFour,inactiveColor,activeColor,false);
        } else if (enteredPin.size() == 1) {
            setDotStyle(dotOne,inactiveColor,activeColor,true);
            setDotStyle(dotTwo,inactiveColor,activeColor,false);
            setDotStyle(dotThree,inactiveColor,activeColor,false);
            setDotStyle(dotFour,inactiveColor,activeColor,false);
        } else if (enteredPin.size() == 2) {
            setDotStyle(dotOne,inactiveColor,activeColor,true);
            setDotStyle(dotTwo,inactiveColor,activeColor,true);
            setDotStyle(dotThree,inactiveColor,activeColor,false);
            setDotStyle(dotFour,inactiveColor,activeColor,false);
        } else if (enteredPin.size() == 3) {
            setDotStyle(dotOne,inactiveColor,activeColor,true);
            setDotStyle(dotTwo,inactiveColor,activeColor,true);
            setDotStyle(dotThree,inactiveColor,activeColor,true);
            setDotStyle(dotFour,inactiveColor,activeColor,false);
        } else if (enteredPin.size() == 4) {
            setDotStyle(dotOne,inactiveColor,activeColor,true);
            setDotStyle(dotTwo,inactiveColor,activeColor,true);
            setDotStyle(dotThree,inactiveColor,activeColor,true);
            setDotStyle(dotFour,inactiveColor,activeColor,true);
        }

    }

    /**
     * The first digit only starts the list. From the second on, the digit is added and, once four
     * are held, handled according to mode.
     */
    public void onDigitEntered(int digit) {
        if (enteredPin.size() > 0) {

            enteredPin.add(digit);
            updateDots(enteredPin,activeColor,inactiveColor);

            if (enteredPin.size() > 3) {

                // Confirmation step: the four digits must equal savedPin. On a match the PIN is
                // saved and the screen closes. On a mismatch the device vibrates, a toast shows,
                // and the entry clears after 200 ms while savedPin is kept, so savedPin "1234"
                // with entry 1,2,4,3 fails and waits for four more digits.
                if (mode >= 2) {
                    if (savedPin.equalsIgnoreCase(pinToString(enteredPin))) {
                        PreferenceUtils.putString(context,"passwordpin",savedPin);
                        Toast.makeText(getApplicationContext(),"Password set successfully",Toast.LENGTH_LONG).show();
                        this.finish();
                    } else{
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(200);
                        Toast.makeText(context,"Enter correct password",Toast.LENGTH_LONG).show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetPin();
                            }
                        }, 200);
                        Toast.makeText(getApplicationContext(),"Enter correct password",Toast.LENGTH_LONG).show();
                    }

                    // Runs on both outcomes. mode stays at 2 or above, so a retry is still a
                    // confirmation, and updateTitle's reset clears the dots at once.
                    mode += 1;

                    updateTitle();
                } else {
                    if (mode == 1) {
                        // For example, digits 5,8,0,2 store "5802" as savedPin, move to mode 2 and
                        // clear the entry through updateTitle.
                        savedPin = pinToString(enteredPin);
                        mode += 1;
                        updateTitle();
                    } else if (mode == 0) {

                        // Old-PIN check against passwordpin. A match moves to mode 1, so the next
                        // four digits choose the new PIN; a mismatch vibrates, shows a toast and
                        // stays in mode 0.
                        String storedPin = PreferenceUtils.getString(context,"passwordpin");

                        savedPin = pinToString(enteredPin);

                        if (savedPin.equalsIgnoreCase(storedPin)) {
                            mode += 1;
                            updateTitle();
                        } else {
                            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(200);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetPin();
                                }
                            }, 200);
                            Toast.makeText(context,"Please Enter Corrent Password",Toast.LENGTH_SHORT).show();
                        }
                        // Clears the entry in both outcomes, since updateTitle only resets it for
                        // modes 2 and above.
                        resetPin();
                    }
                }

            }

        } else {
            enteredPin.add(digit);
            updateDots(enteredPin,activeColor,inactiveColor);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_1 || v.getId() == R.id.btn_2
                || v.getId() == R.id.btn_3 || v.getId() == R.id.btn_4
                || v.getId() == R.id.btn_5 || v.getId() == R.id.btn_6
                || v.getId() == R.id.btn_7 || v.getId() == R.id.btn_8
                || v.getId() == R.id.btn_9 || v.getId() == R.id.btn_0) {
            // Each digit button's tag must hold its digit as a String, which is parsed here; a tag
            // of "7" enters 7.
            onDigitEntered(Integer.parseInt((String)v.getTag()));
        } else if (v.getId() == R.id.btn_back) {
            onDeletePressed();
        }
    }

    Toolbar toolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_lock);

        // Colours are read before setupViews, which applies them to the keypad text and dots.
        activeColor = getResources().getColor(R.color.black);
        inactiveColor = getResources().getColor(R.color.paswword_fillup);
        context = this;


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        // The type extra picks the start mode: changepassword begins by checking the old PIN,
        // while forgotpassword and newpassword start at mode 1. A switch on a null String throws
        // NullPointerException, so callers must supply the extra.
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("type");

            switch (type) {
                case "changepassword":
                    mode = 0;
                    break;
                case "forgotpassword":
                    mode = 1;
                    break;
                case "newpassword":
                    break;
                default:
                    break;

            }

        }

        setupViews();
        updateTitle();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the title from mode. For 2 and above it also clears the entry, which onDigitEntered
     * relies on after a new PIN is chosen or a confirmation fails.
     */
    public void updateTitle() {

        String storedPin = PreferenceUtils.getString(context,"passwordpin");

        if (mode == 0) {
            titleText.setText("Enter your old password");
        } else if (mode == 1) {
            titleText.setText("Set a new password");
        } else {
            titleText.setText("Confirm new password");
            resetPin();
        }


    }


    /**
     * Removes the last digit. With one digit or none it clears everything through resetPin,
     * returning all dots to outlines.
     */
    public void onDeletePressed() {
        if (enteredPin.size() > 1) {
            enteredPin.remove(enteredPin.size() - 1);
            updateDots(enteredPin,activeColor,inactiveColor);
        } else {
            resetPin();
        }
    }

    /**
     * Starts a new empty list and outlines all four dots. This is also what the 200 ms delayed
     * callbacks run after a wrong PIN.
     */
    public void resetPin() {
        enteredPin = new ArrayList<Integer>();
        setDotStyle(dotOne,inactiveColor,activeColor,false);
        setDotStyle(dotTwo,inactiveColor,activeColor,false);
        setDotStyle(dotThree,inactiveColor,activeColor,false);
        setDotStyle(dotFour,inactiveColor,activeColor,false);
    }
}

/*
 * Runs a four-digit PIN pad. Digit clicks go through onClick to addDigit, which appends to
 * enteredDigits and redraws the four dots with updateDots. Once four digits are in, it compares
 * them as a string with the stored "passwordpin" preference. A match calls the
 * FragmentChangeListener with "HideList", so setChangeListener must be called before the user can
 * finish a PIN; a mismatch vibrates, shows a toast and clears the entry 200 ms later. The back
 * button removes the last digit, and the forgot-password text opens ForgotPassword.
 */
package app.hide;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.securityquestion.ForgotPassword;
import com.example.utils.CustomButtonView;
import com.example.utils.FragmentChangeListener;
import com.example.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

public class PinLockFragment extends Fragment implements View.OnClickListener {
    protected ImageView backButton;
    protected CustomButtonView digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6, digitButton7, digitButton8, digitButton9, digitButton0;
    /**
     * Digits typed so far, oldest first; its size decides which dots are filled. clearPin replaces
     * it with a new list rather than emptying it.
     */
    ArrayList<Integer> enteredDigits;
    /**
     * textColor serves both as the digit text color and as the dot outline, and fillColor fills
     * the entered dots. Both are read from resources in onCreateView before initViews uses them.
     */
    int fillColor, textColor;
    View pinPadView;
    protected View dotFour, dotOne, dotThree, dotTwo;
    TextView forgotPasswordText;
    FragmentChangeListener changeListener;
    /**
     * Saved in onCreateView for the preference read, the vibrator and the toast in addDigit.
     */
    private Context context;

    /**
     * Builds a fresh oval drawable on each call: a 1-pixel outline in strokeColor, filled with
     * fillColor only when isFilled and otherwise left without fill, so only the ring shows.
     */
    public static void styleDot(View dotView, int fillColor, int strokeColor, boolean isFilled) {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.OVAL);
        border.setCornerRadii(new float[]{4.0f, 4.0f, 4.0f, 4.0f, 0.0f, 0.0f, 0.0f, 0.0f});
        if (isFilled) {
            border.setColor(fillColor);
        }
        border.setStroke(1, strokeColor);
        dotView.setBackgroundDrawable(border);
    }

    private void initViews(View view) {
        pinPadView = view.findViewById(R.id.include_pinlock);
        enteredDigits = new ArrayList<>();

        forgotPasswordText = (TextView) view.findViewById(R.id.txt_forgotpassword);
        forgotPasswordText.setOnClickListener(this);
        forgotPasswordText.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
        forgotPasswordText.setVisibility(View.VISIBLE);

        digitButton1 = (CustomButtonView) pinPadView.findViewById(R.id.btn_1);
        digitButton1.setOnClickListener(this);
        digitButton1.setTextColor(textColor);

        digitButton2 = (CustomButtonView) pinPadView.findViewById(R.id.btn_2);
        digitButton2.setOnClickListener(this);
        digitButton2.setTextColor(textColor);

        digitButton3 = (CustomButtonView) pinPadView.findViewById(R.id.btn_3);
        digitButton3.setOnClickListener(this);
        digitButton3.setTextColor(textColor);

        digitButton4 = (CustomButtonView) pinPadView.findViewById(R.id.btn_4);
        digitButton4.setOnClickListener(this);
        digitButton4.setTextColor(textColor);
        digitButton1.setTextColor(textColor);

        digitButton5 = (CustomButtonView) pinPadView.findViewById(R.id.btn_5);
        digitButton5.setOnClickListener(this);
        digitButton5.setTextColor(textColor);

        digitButton6 = (CustomButtonView) pinPadView.findViewById(R.id.btn_6);
        digitButton6.setOnClickListener(this);
        digitButton6.setTextColor(textColor);

        digitButton7 = (CustomButtonView) pinPadView.findViewById(R.id.btn_7);
        digitButton7.setOnClickListener(this);
        digitButton7.setTextColor(textColor);

        digitButton8 = (CustomButtonView) pinPadView.findViewById(R.id.btn_8);
        digitButton8.setOnClickListener(this);
        digitButton8.setTextColor(textColor);

        digitButton9 = (CustomButtonView) pinPadView.findViewById(R.id.btn_9);
        digitButton9.setOnClickListener(this);
        digitButton9.setTextColor(textColor);

        digitButton0 = (CustomButtonView) pinPadView.findViewById(R.id.btn_0);
        digitButton0.setOnClickListener(this);
        digitButton0.setTextColor(textColor);

        backButton = (ImageView) pinPadView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        dotOne = pinPadView.findViewById(R.id.dot_one);
        dotTwo = pinPadView.findViewById(R.id.dot_two);
        dotThree = pinPadView.findViewById(R.id.dot_three);
        dotFour = pinPadView.findViewById(R.id.dot_four);

        // Draws all four dots empty at start, since the list is new.
        updateDots(enteredDigits, textColor, fillColor);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_pin_lock, viewGroup, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must come before initViews, which applies textColor to the buttons and the dots.
        textColor = getResources().getColor(R.color.black);
        fillColor = getResources().getColor(R.color.paswword_fillup);
        context = getActivity();
        initViews(view);
        return view;
    }


    /**
     * Concatenates each digit's decimal form in order, so [1, 2, 0, 4] gives "1204".
     */
    public String toPinString(ArrayList<Integer> digits) {
        String pin = "";
        Iterator it = digits.iterator();
        while (it.hasNext()) {
            pin = pin + ((Integer) it.next()).intValue();
        }
        return pin;
    }

    public void setChangeListener(FragmentChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Fills the first N dots for N entered digits. For sizes 0 to 3, the matching branch sets dots
     * one to three and control falls through to the final call that empties dot four. Size 4 fills
     * all four and returns early. For example, two digits fill dots one and two and leave dots
     * three and four hollow.
     */
    public void updateDots(ArrayList<Integer> digits, int strokeColor, int fColor) {
        if (digits.size() <= 0) {
            styleDot(dotOne, fColor, strokeColor, false);
            styleDot(dotTwo, fColor, strokeColor, false);
            styleDot(dotThree, fColor, strokeColor, false);
        } else if (digits.size() == 1) {
            styleDot(dotOne, fColor, strokeColor, true);
            styleDot(dotTwo, fColor, strokeColor, false);
            styleDot(dotThree, fColor, strokeColor, false);
        } else if (digits.size() == 2) {
            styleDot(dotOne, fColor, strokeColor, true);
            styleDot(dotTwo, fColor, strokeColor, true);
            styleDot(dotThree, fColor, strokeColor, false);
        } else if (digits.size() == 3) {
            styleDot(dotOne, fColor, strokeColor, true);
            styleDot(dotTwo, fColor, strokeColor, true);
            styleDot(dotThree, fColor, strokeColor, true);
        } else if (digits.size() == 4) {
            styleDot(dotOne, fColor, strokeColor, true);
            styleDot(dotTwo, fColor, strokeColor, true);
            styleDot(dotThree, fColor, strokeColor, true);
            styleDot(dotFour, fColor, strokeColor, true);
            return;
        } else {
            // more than four digits: the dots are left as they are
            return;
        }
        styleDot(dotFour, fColor, strokeColor, false);
    }

    public void addDigit(int digit) {
        enteredDigits.add(Integer.valueOf(digit));

        updateDots(enteredDigits, textColor, fillColor);

        // Checked after every digit from the fourth on. The stored value is compared
        // case-insensitively, which makes no difference for digits.
        if (enteredDigits.size() > 3) {

            String storedPin = PreferenceUtils.getString(context, "passwordpin");

            if (storedPin.equalsIgnoreCase(toPinString(enteredDigits))) {

                // Hands control to the container, which swaps in the hidden-photos list.
                changeListener.onFragmentChange("HideList");

            } else {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);

                Toast.makeText(context, "Enter correct password", Toast.LENGTH_LONG).show();
                // The clear is delayed by 200 ms, the same length as the vibration. Until it runs,
                // any further digits are appended to the same list.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        clearPin();
                    }
                }, 200);
            }
        }
    }

    /**
     * With two or more digits, drops the last one and redraws, so three digits become two with
     * dots one and two filled. With one or zero digits, it clears everything instead.
     */
    public void deleteDigit() {
        if (enteredDigits.size() > 1) {
            enteredDigits.remove(enteredDigits.size() - 1);
            updateDots(enteredDigits, textColor, fillColor);
            return;
        }
        clearPin();
    }

    /**
     * Resets the state and unfills all four dots directly, without going through updateDots.
     */
    public void clearPin() {
        enteredDigits = new ArrayList<>();
        styleDot(dotOne, fillColor, textColor, false);
        styleDot(dotTwo, fillColor, textColor, false);
        styleDot(dotThree, fillColor, textColor, false);
        styleDot(dotFour, fillColor, textColor, false);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_1) {
                // Each digit button's tag is expected to be a String holding its digit. A missing
                // or non-numeric tag throws, and the catch below only prints the trace, so that
                // click is ignored.
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_2) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_3) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_4) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_5) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_6) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_7) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_8) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_9) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_0) {
                addDigit(Integer.parseInt((String) view.getTag()));
            } else if (view.getId() == R.id.btn_back) {
                deleteDigit();
            } else if (view.getId() == R.id.txt_forgotpassword) {
                // Uses the context saved in onCreateView and starts the activity in a new task.
                Intent intent = new Intent(context, ForgotPassword.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

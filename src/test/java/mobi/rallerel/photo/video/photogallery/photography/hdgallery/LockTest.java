/*
 * Drives the PIN lock flows through real screens under Robolectric: choosing a security question
 * and setting a PIN, unlocking the PRIVATE tab of the home screen, recovering through forgot
 * password, and changing the PIN from the drawer, then checks that wrong entries are refused. The
 * screens share state only through the PreferenceUtils keys securityquestion, securityanswer and
 * passwordpin plus AppConfig.pinLockKey, which setLock writes directly so later tests begin
 * already locked. Each next screen is built from the Intent the previous one recorded, through
 * start, which first asserts the target class. The type helpers tap the pad's tagged buttons and
 * then idle the main looper, so titles, toasts and preferences are read only after the screen has
 * reacted.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.securityquestion.ForgotPassword;
import com.example.securityquestion.PinLockActivity;
import com.example.securityquestion.SecurityQuestion;
import com.example.utils.AppConfig;
import com.example.utils.PreferenceUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.time.Duration;

import app.hide.HiddenPhotosFragment;
import app.hide.PinInstructionFragment;
import app.hide.PinLockFragment;
import app.hide.PrivateContainerFragment;

/**
 * Jobs 12-15: setting the lock, the private tab, forgot password, change password; then the
 * wrong entries they must refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Text of the spinner entry at position 2, which the first test selects; setLock stores the
     * same text so the forgot screen can show it back.
     */
    private static final String QUESTION = "In which city were you born?";
    private Application app;

    @Before
    public void setUp() {
        // The AppConfig flags are static, so they are reset here and cannot carry a value over
        // from an earlier test.
        app = Device.prepare();
        AppConfig.isRefreshPrivate = false;
        AppConfig.showHiddenPhotos = false;
    }

    @Test
    public void setLockAsksQuestionThenPinTwice() {
        // Built with no lock stored, so the question screen stays open instead of forwarding to
        // MainActivity as it does at the end of this test.
        SecurityQuestion question = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
        Device.idle();
        View submit = question.findViewById(R.id.btn_submit);
        // Submitting before any choice only raises the select_question_msg toast.
        submit.performClick();
        assertEquals(question.getString(R.string.select_question_msg), ShadowToast.getTextOfLatestToast());

        Spinner spinner = question.findViewById(R.id.spinner1);
        // Idling after each selection lets the spinner's listener run; the stored question must be
        // the later choice, position 2.
        spinner.setSelection(1);
        Device.idle();
        spinner.setSelection(2); // a changed choice replaces the stored question
        Device.idle();
        submit.performClick();
        assertEquals(question.getString(R.string.enter_answer_msg), ShadowToast.getTextOfLatestToast());
        // A chosen question without an answer does not yet turn the lock on.
        assertFalse(PreferenceUtils.getBoolean(app, AppConfig.pinLockKey));

        ((EditText) question.findViewById(R.id.edt_answer)).setText("Lyon");
        submit.performClick();
        assertEquals(QUESTION, PreferenceUtils.getString(app, "securityquestion"));
        assertEquals("Lyon", PreferenceUtils.getString(app, "securityanswer"));
        assertTrue(PreferenceUtils.getBoolean(app, AppConfig.pinLockKey));
        assertTrue(question.isFinishing());
        Intent next = shadowOf(question).getNextStartedActivity();
        assertEquals("newpassword", next.getStringExtra("type"));

        PinLockActivity pin = start(next, PinLockActivity.class);
        assertEquals("Set a new password", title(pin));
        // The first four digits only move the title to the confirm step; passwordpin stays unset
        // until the same four digits are typed again.
        type(pin, "1234");
        assertEquals("Confirm new password", title(pin));
        assertNull(PreferenceUtils.getString(app, "passwordpin"));
        type(pin, "1234");
        assertEquals("1234", PreferenceUtils.getString(app, "passwordpin"));
        assertEquals("Password set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());

        // with the lock set, the question screen hands on to the home screen
        question = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(question).getNextStartedActivity().getComponent().getClassName());
        assertTrue(question.isFinishing());
    }

    @Test
    public void privateTabLeadsToLockThenPinShowsHiddenItems() throws Exception {
        // With no lock stored, the PRIVATE tab shows the instruction page, and its button leads to
        // the question screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        Fragment page = privatePage(main);
        assertTrue(page instanceof PinInstructionFragment);
        page.getView().findViewById(R.id.btn_submit).performClick();
        assertEquals(SecurityQuestion.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        setLock("1234");
        // The hidden folder is emptied first so the grid count is exactly the two files made here,
        // one image and one video.
        File hidden = new File(AppConfig.hiddenPath);
        hidden.mkdirs();
        for (File old : hidden.listFiles())
            old.delete();
        new File(hidden, "a.jpg").createNewFile();
        new File(hidden, "b.mp4").createNewFile();
        // The controller is kept so the lifecycle can be driven later in this test.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        Device.idle();
        page = privatePage(main);
        assertTrue(page instanceof PinLockFragment);
        // The right PIN replaces the pad with the hidden grid inside the same container, and the
        // empty message is hidden because two items exist.
        type(page.getView(), "1234");
        Device.idle();
        page = privatePage(main);
        assertTrue(page instanceof HiddenPhotosFragment);
        RecyclerView grid = page.getView().findViewById(R.id.recyclerView_displayhidephotos);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, page.getView().findViewById(R.id.txt_msg).getVisibility());

        // leaving the home screen and coming back locks the private tab again
        main.tabsFragment.tabLayout.getTabAt(0).select();
        // Tab 0 is selected before the stop and restart, so the later privatePage call makes a
        // real tab change back to PRIVATE.
        home.pause().stop().restart().start().resume();
        Device.idle();
        assertTrue(privatePage(main) instanceof PinLockFragment);
    }

    @Test
    public void forgotPasswordSetsNewPinAfterRightAnswer() {
        setLock("1234");
        // A change-password PIN screen is used only for its forgot link; start checks that the
        // recorded Intent targets ForgotPassword.
        PinLockActivity change = start(changeIntent(), PinLockActivity.class);
        change.findViewById(R.id.txt_forgotpassword).performClick();
        ForgotPassword forgot = start(shadowOf(change).getNextStartedActivity(), ForgotPassword.class);
        // The question field is filled from the stored securityquestion.
        assertEquals(QUESTION, ((EditText) forgot.findViewById(R.id.edt_question)).getText().toString());
        ((EditText) forgot.findViewById(R.id.edt_answer)).setText("Lyon");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertTrue(forgot.isFinishing());
        Intent next = shadowOf(forgot).getNextStartedActivity();
        assertEquals("forgotpassword", next.getStringExtra("type"));

        // In forgotpassword mode the old PIN is not asked: the first title is already "Set a new
        // password".
        PinLockActivity pin = start(next, PinLockActivity.class);
        assertEquals("Set a new password", title(pin));
        type(pin, "5678");
        type(pin, "5678");
        assertEquals("5678", PreferenceUtils.getString(app, "passwordpin"));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void changePasswordFromDrawerAsksOldThenNewPin() {
        setLock("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        ListView drawer = main.findViewById(R.id.list_navigation);
        // Row 2 of the drawer is change password; its row view is rendered so performItemClick
        // gets a real child, with position and id both 2.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("changepassword", next.getStringExtra("type"));

        PinLockActivity pin = start(next, PinLockActivity.class);
        // Trace: the old PIN 1234 matches passwordpin, then 5678 is set and confirmed; only after
        // the confirm is passwordpin replaced.
        assertEquals("Enter your old password", title(pin));
        type(pin, "1234");
        assertEquals("Set a new password", title(pin));
        type(pin, "5678");
        assertEquals("Confirm new password", title(pin));
        type(pin, "5678");
        assertEquals("5678", PreferenceUtils.getString(app, "passwordpin"));
        assertTrue(pin.isFinishing());
    }

    /** PIN screen: a confirm that differs and a wrong old PIN vibrate, toast, reset and store nothing. */
    @Test
    public void pinScreenRefusesMismatchAndWrongOldPin() {
        // newpassword mode needs no lock stored, so this test starts with passwordpin unset.
        Intent intent = new Intent(app, PinLockActivity.class).putExtra("type", "newpassword");
        PinLockActivity pin = start(intent, PinLockActivity.class);
        type(pin, "1234");
        type(pin, "4321");
        // 4321 differs from the first entry 1234, so the screen vibrates for 200 ms, toasts, stays
        // on the confirm step and stores nothing.
        assertVibratedWith("Enter correct password");
        assertNull(PreferenceUtils.getString(app, "passwordpin"));
        assertFalse(pin.isFinishing());
        assertEquals("Confirm new password", title(pin));
        // The clock is advanced 300 ms so the pad's delayed clearing has run before the digits are
        // typed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        type(pin, "1234"); // the wrong digits were cleared: four right ones confirm
        assertEquals("1234", PreferenceUtils.getString(app, "passwordpin"));

        // Clearing the vibrator record makes the next check see only a vibration from the screen
        // built below.
        ShadowVibrator.reset();
        // passwordpin is now 1234 from the first half, so 9999 is a wrong old PIN.
        pin = start(changeIntent(), PinLockActivity.class);
        type(pin, "9999");
        assertVibratedWith("Please Enter Corrent Password");
        assertEquals("Enter your old password", title(pin));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 5678 is also not the old PIN, so both tries are refused and the screen never leaves the
        // old-password step.
        type(pin, "5678");
        type(pin, "5678");
        assertEquals("Enter your old password", title(pin));
        assertEquals("1234", PreferenceUtils.getString(app, "passwordpin"));
        assertFalse(pin.isFinishing());
    }

    /** Locked private tab: a wrong PIN keeps the pad; its forgot link refuses a wrong answer. */
    @Test
    public void privateTabRefusesWrongPinAndWrongAnswer() {
        setLock("1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        Fragment page = privatePage(main);
        // On the locked tab a wrong PIN vibrates and toasts, and the container keeps
        // PinLockFragment.
        type(page.getView(), "4321");
        Device.idle();
        assertVibratedWith("Enter correct password");
        assertTrue(privatePage(main) instanceof PinLockFragment);

        ShadowVibrator.reset();
        page.getView().findViewById(R.id.txt_forgotpassword).performClick();
        // The forgot link in the fragment starts ForgotPassword from MainActivity, so the Intent
        // is read from main.
        ForgotPassword forgot = start(shadowOf(main).getNextStartedActivity(), ForgotPassword.class);
        ((EditText) forgot.findViewById(R.id.edt_answer)).setText("Paris");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertVibratedWith("Enter correct answer");
        // A wrong answer starts no screen, keeps the form open and leaves the PIN unchanged.
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertFalse(forgot.isFinishing());
        assertEquals("1234", PreferenceUtils.getString(app, "passwordpin"));
    }

    /**
     * Writes the same four preferences a completed setup stores, with "Lyon" as the answer the
     * forgot tests type.
     */
    private void setLock(String pin) {
        PreferenceUtils.putString(app, "securityquestion", QUESTION);
        PreferenceUtils.putString(app, "securityanswer", "Lyon");
        PreferenceUtils.putBoolean(app, AppConfig.pinLockKey, true);
        PreferenceUtils.putString(app, "passwordpin", pin);
    }

    private Intent changeIntent() {
        return new Intent(app, PinLockActivity.class).putExtra("type", "changepassword");
    }

    /**
     * Fails early if the Intent targets another class, then builds the screen with that Intent so
     * its extras, such as type, reach it.
     */
    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Device.idle();
        return activity;
    }

    /** Selects the PRIVATE tab (page 2) and returns the fragment it shows. */
    private static Fragment privatePage(MainActivity main) {
        // Index 2 is checked by label so a change in tab order fails here rather than later.
        TabLayout.Tab tab = main.tabsFragment.tabLayout.getTabAt(2);
        assertEquals("PRIVATE", tab.getText().toString());
        tab.select();
        Device.idle();
        assertEquals(2, main.tabsFragment.viewPager.getCurrentItem());
        // The tab hosts PrivateContainerFragment; the page that matters is its child in
        // R.id.container, which swaps between instruction, pad and hidden grid.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof PrivateContainerFragment)
                return fragment.getChildFragmentManager().findFragmentById(R.id.container);
        throw new AssertionError("no private tab");
    }

    private static void type(Activity activity, String digits) {
        // Activity screens reach the pad through the window's decor view.
        type(activity.getWindow().getDecorView(), digits);
    }

    /** Taps the PIN pad's buttons, found by their tags inside the pad include. */
    private static void type(View root, String digits) {
        // Each character must match a button tag inside the pad include; any other character finds
        // no view and the click throws.
        View pad = root.findViewById(R.id.include_pinlock);
        for (char digit : digits.toCharArray())
            pad.findViewWithTag(String.valueOf(digit)).performClick();
        // One idle after all taps runs whatever the last tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(PinLockActivity pin) {
        return ((TextView) pin.findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * Checks the latest vibration lasted 200 ms and the latest toast matches; both hold whatever
     * came last, so callers reset the vibrator between checks.
     */
    private void assertVibratedWith(String toast) {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the settings screen, which offers three operation toggles, three range toggles, a
 * vibration toggle and a Start button. Each toggle writes a boolean under its key in the default
 * SharedPreferences and colours its button with the on or off colour. Start appears only when an
 * operation and a range are both on. Tapping Start shows an overlay and opens the question screen.
 * Every interaction is followed by idle so that animations and delayed steps have finished before
 * the assertions run.
 */
package com.gardetec.solidlsnake.arithmetic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.gardetec.solidlsnake.arithmetic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the screen writes are read back here to check each toggle.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The colour of a switched-on toggle; off below is the colour of a switched-off one.
     */
    private final int on = app.getResources().getColor(R.color.first_main);
    private final int off = app.getResources().getColor(R.color.start_false_button);
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    /** Starts the app as the launcher does and lets its animations end. */
    private void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, so its views are laid out and
        // showing.
        controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        // Advances the looper clock two seconds, long enough here for the screen's animations and
        // posted steps to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private View tap(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
        return view;
    }

    /**
     * Toggles draw their state as the colour of their round background.
     */
    private static int circleColor(View button) {
        return ((ShapeDrawable) button.getBackground()).getPaint().getColor();
    }

    private boolean startShown() {
        return activity.findViewById(R.id.start_button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launcherShowsSixOffTogglesAndNoStart() {
        launch();
        int[] ids = { R.id.sum_button, R.id.diff_button, R.id.multi_button,
                R.id.ones_button, R.id.tens_button, R.id.hundreds_button };
        for (int id : ids) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(off, circleColor(button));
        }
        assertFalse(startShown());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.change_activity_view).getVisibility());
    }

    @Test
    public void togglesFlipStoredChoiceAndColourAndSurviveRelaunch() {
        launch();
        View sum = tap(R.id.sum_button);
        assertTrue(prefs.getBoolean("SUM_KEY", false));
        assertEquals(on, circleColor(sum));
        tap(R.id.sum_button);
        assertFalse(prefs.getBoolean("SUM_KEY", true));
        assertEquals(off, circleColor(sum));

        tap(R.id.hundreds_button);
        // Relaunching reads the stored choices back: hundreds is still on and sum, switched off
        // earlier, is still off.
        launch();
        assertTrue(prefs.getBoolean("HUNDREDS_KEY", false));
        assertEquals(on, circleColor(activity.findViewById(R.id.hundreds_button)));
        assertEquals(off, circleColor(activity.findViewById(R.id.sum_button)));
    }

    @Test
    public void startNeedsAnOperationAndARange() {
        launch();
        // An operation alone, or a range alone after the operation is switched back off, must not
        // show Start.
        tap(R.id.diff_button);
        assertFalse(startShown());
        tap(R.id.diff_button);
        tap(R.id.ones_button);
        assertFalse(startShown());
        tap(R.id.multi_button);
        assertTrue(startShown());
    }

    @Test
    public void vibrationToggleVibratesToastsAndColours() {
        launch();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        FloatingActionButton button = (FloatingActionButton) tap(R.id.vibrate_button);
        assertTrue(prefs.getBoolean("VIBRATE_KEY", false));
        // Switching vibration on gives a 100 ms buzz as feedback and a toast.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertEquals("Vibration on", ShadowToast.getTextOfLatestToast());
        assertEquals(on, button.getBackgroundTintList().getDefaultColor());

        tap(R.id.vibrate_button);
        assertFalse(prefs.getBoolean("VIBRATE_KEY", true));
        assertEquals("Vibration off", ShadowToast.getTextOfLatestToast());
        assertEquals(off, button.getBackgroundTintList().getDefaultColor());

        // Without a vibrator the vibration toggle is hidden entirely.
        shadowOf(vibrator).setHasVibrator(false);
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.vibrate_button).getVisibility());
    }

    private void startQuestions() {
        // The choices are stored before launch so that Start is shown as soon as the screen opens.
        prefs.edit().putBoolean("SUM_KEY", true).putBoolean("ONES_KEY", true).apply();
        launch();
        tap(R.id.start_button);
    }

    @Test
    public void startRevealsOverlayAndOpensQuestionScreen() {
        startQuestions();
        assertFalse(startShown());
        assertEquals(View.GONE, activity.findViewById(R.id.vibrate_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.change_activity_view).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The question screen opens with exactly one flag, so its own transition shows instead of
        // the default animation.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, next.getFlags());
    }

    @Test
    public void comingBackHidesOverlayAndShowsButtonsAgain() {
        startQuestions();
        // Going to the question screen and back runs the activity through stop and restart, after
        // which the overlay must clear and the buttons return.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.change_activity_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vibrate_button).getVisibility());
        assertTrue(startShown());
    }
}

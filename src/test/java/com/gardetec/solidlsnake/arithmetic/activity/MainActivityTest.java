/*
 * Drives the question screen through the real settings screen. open taps toggles and Start on a
 * StartActivity, then builds MainActivity from the intent that Start fired, so both screens share
 * the same stored choices. Keypad buttons are found by their label. Each test then checks the
 * question text, the answer display, the sign marker, the coloured response panel and vibration.
 * The right answer comes from GeneratorTest.answerOf. StartActivityTest.idle advances the main
 * looper so that delayed steps run.
 */
package com.gardetec.solidlsnake.arithmetic.activity;

import static com.gardetec.solidlsnake.arithmetic.GeneratorTest.answerOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.gardetec.solidlsnake.arithmetic.activity.StartActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gardetec.solidlsnake.arithmetic.R;
import com.gardetec.solidlsnake.arithmetic.fragment.MainActivityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** Taps the given toggles on the settings screen, then Start, and opens the screen it asks for. */
    private void open(int... toggles) {
        // The launcher intent is used so that StartActivity starts as it would from the home
        // screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        for (int id : toggles) {
            // Each toggle flips a stored choice; in a fresh test every choice starts off, so one
            // tap turns it on.
            start.findViewById(id).performClick();
        }
        // Idling lets the toggle animations end before Start is tapped.
        idle();
        start.findViewById(R.id.start_button).performClick();
        idle();
        // The intent that Start fired is reused so that MainActivity receives whatever extras or
        // flags StartActivity put on it.
        Intent next = shadowOf(start).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Button key(String label) {
        // Every child of main_table is taken to be a row whose children are all Buttons; any other
        // view there breaks these casts.
        ViewGroup table = (ViewGroup) view(R.id.main_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                Button button = (Button) row.getChildAt(j);
                if (button.getText().toString().equals(label)) return button;
            }
        }
        // Fails the test when no key has the label, which lets a bare key("-") act as an
        // assertion.
        throw new AssertionError("no key " + label);
    }

    private void press(String labels) {
        for (char label : labels.toCharArray()) {
            key(String.valueOf(label)).performClick();
        }
    }

    private int responseColour() {
        return ((ColorDrawable) view(R.id.answer_response).getBackground()).getColor();
    }

    @Test
    public void questionUsesChosenOperationAndRange() {
        open(R.id.multi_button, R.id.hundreds_button);
        assertEquals(View.GONE, view(R.id.change_activity_view).getVisibility());
        // Multiplication with hundreds must give two three-digit operands with no leading zero,
        // and the answer must start at "0".
        assertTrue(text(R.id.question), text(R.id.question).matches("[1-9]\\d\\d \u00D7 [1-9]\\d\\d"));
        assertEquals("0", text(R.id.answer));
    }

    @Test
    public void fragmentAddedToAContainerGetsItsOwnLayout() {
        open(R.id.sum_button, R.id.ones_button);
        MainActivityFragment fragment = new MainActivityFragment();
        ((MainActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commit();
        ((MainActivity) activity).getSupportFragmentManager().executePendingTransactions();
        // The fragment must attach its own view to the container it is added to, and that view
        // must carry its own keypad.
        assertEquals(view(android.R.id.content), fragment.getView().getParent());
        assertNotNull(fragment.getView().findViewById(R.id.main_table));
    }

    @Test
    public void keypadEditsTheAnswer() {
        open(R.id.sum_button, R.id.ones_button);
        String[] rows = { "789", "456", "123", "-0=" };
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) view(R.id.main_table)).getChildAt(i);
            for (int j = 0; j < 3; j++) {
                assertEquals(rows[i].substring(j, j + 1), ((Button) row.getChildAt(j)).getText());
            }
        }
        // A zero on an empty answer leaves it at "0" and adds no leading zero.
        press("0");
        assertEquals("0", text(R.id.answer));
        press("5012345");
        // The seventh digit is dropped, so at most six digits are kept: 5012345 shows 501234.
        assertEquals("501234", text(R.id.answer));
        view(R.id.delete_button).performClick();
        assertEquals("50123", text(R.id.answer));
        // Five deletes take "50123" to empty, and an empty answer shows as "0".
        for (int i = 0; i < 5; i++) {
            view(R.id.delete_button).performClick();
        }
        assertEquals("0", text(R.id.answer));

        // The sign key toggles: "-" shows the marker and relabels the key "+", and pressing "+"
        // hides the marker again.
        press("-");
        assertEquals(View.VISIBLE, view(R.id.negative_sign).getVisibility());
        press("+");
        assertEquals(View.INVISIBLE, view(R.id.negative_sign).getVisibility());
        press("-7");
        // A long press clears both the digits and the sign.
        view(R.id.delete_button).performLongClick();
        assertEquals("0", text(R.id.answer));
        assertEquals(View.INVISIBLE, view(R.id.negative_sign).getVisibility());
        key("-"); // the sign key reads "-" again
    }

    @Test
    public void rightAnswersShowGreenThenANewQuestion() {
        open(R.id.diff_button, R.id.hundreds_button);
        int green = app.getResources().getColor(R.color.main_correct_background);
        boolean negative = false;
        // Subtraction questions are answered until one with a negative result has been seen,
        // giving up after 100.
        for (int i = 0; i < 100 && !negative; i++) {
            String question = text(R.id.question);
            int answer = answerOf(question);
            negative = answer < 0;
            // A negative answer is typed as the sign key followed by its digits, e.g. -123 becomes
            // "-", "1", "2", "3".
            press((negative ? "-" : "") + Math.abs(answer) + "=");
            assertEquals(View.VISIBLE, view(R.id.answer_response).getVisibility());
            assertEquals(green, responseColour());
            assertEquals(View.GONE, view(R.id.question_wrong).getVisibility());
            // The green panel stays up until the looper is advanced; then the next question
            // replaces it.
            idle();
            assertEquals(View.INVISIBLE, view(R.id.answer_response).getVisibility());
            // The new question must differ from the old one, and the answer and sign are reset.
            assertNotEquals(question, text(R.id.question));
            assertEquals("0", text(R.id.answer));
            assertEquals(View.INVISIBLE, view(R.id.negative_sign).getVisibility());
            key("-");
        }
        // At least one of up to 100 three-digit differences must be negative for this to pass.
        assertTrue(negative);
    }

    @Test
    public void wrongAnswerShowsRightOneInRedAndVibrates() {
        open(R.id.sum_button, R.id.hundreds_button, R.id.vibrate_button);
        String question = text(R.id.question);
        int answer = answerOf(question);
        // A sum of two three-digit numbers is positive, so answer + 1 needs no sign key and fits
        // in six digits.
        press(String.valueOf(answer + 1));
        Button equals = key("=");
        equals.performClick();
        // "=" stays disabled while the wrong-answer panel is showing.
        assertFalse(equals.isEnabled());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration on, a wrong answer plays two 200 ms pulses separated by a 100 ms pause.
        assertArrayEquals(new long[] { 0, 200, 100, 200 }, shadowOf(vibrator).getPattern());
        assertEquals(View.VISIBLE, view(R.id.answer_response).getVisibility());
        assertEquals(app.getResources().getColor(R.color.main_wrong_background), responseColour());
        assertEquals(question, text(R.id.question_wrong));
        assertEquals(String.valueOf(answer), text(R.id.correct_answer));

        // After the delay "=" works again and a fresh question replaces the wrong one.
        idle();
        assertTrue(equals.isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.answer_response).getVisibility());
        assertNotEquals(question, text(R.id.question));
        assertEquals("0", text(R.id.answer));
    }
}

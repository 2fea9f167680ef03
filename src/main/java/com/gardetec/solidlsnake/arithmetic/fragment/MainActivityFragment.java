/*
 * Runs a mental-arithmetic drill screen: it reads the chosen operations and digit counts from
 * default shared preferences, hands them to the shared Generator and shows its question. The user
 * builds an answer on a keypad: digit buttons append, the delete button trims or clears, and the
 * sign button flips a negative flag. Pressing equals compares the signed answer with the
 * Generator. An animated overlay then reveals right or wrong, and the next question is generated
 * while the overlay covers the screen. clearNumber is the one place that resets the typed answer
 * and the sign together.
 */
package com.gardetec.solidlsnake.arithmetic.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gardetec.solidlsnake.arithmetic.Generator;
import com.gardetec.solidlsnake.arithmetic.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivityFragment extends Fragment {
    /**
     * Caps the typed answer at six characters, so the digit string always fits an int when parsed
     * on equals.
     */
    private static final int NUMBER_MAX_LENGTH = 6;

    private TextView mQuestionView;
    private TextView mAnswerView;
    private TextView mNegativeSign;
    private Button mNegativeButton;
    private TextView mCorrectAnswer;
    private TextView mQuestionWrongView;
    private View mResponseView;
    private View mChangeActivityView;

    /**
     * Sign of the typed answer, kept apart from the digit text; it is applied only when equals is
     * pressed.
     */
    private boolean mNegative = false;

    private Generator mGenerator = null;
    /**
     * Built once in onCreateView and replayed by every wrong answer, between the overlay's reveal
     * and hide.
     */
    private AnimatorSet mCorrectAnswerScale = new AnimatorSet();

    private Vibrator mVibrator = null;
    /**
     * Read once in onCreate, so a changed preference takes effect only when the fragment is
     * created again.
     */
    private boolean isVibrate;

    public MainActivityFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInstance returns the single shared Generator and replaces its action and category
        // sets each time. If no operation or no category is selected, the arrays are empty and
        // generateNext fails in Random.nextInt(0).
        mGenerator = Generator.getInstance(getActions(), getCategories());
        mGenerator.generateNext();

        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isVibrate = prefs.getBoolean(StartActivityFragment.VIBRATE_KEY, false);
    }

    // determines the set operations chosen from user
    private int[] getActions() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        List<Integer> actionList = new ArrayList<>();
        // Codes are added in the fixed order sum, difference, multiplication, so selecting only
        // difference and multiplication yields {1, 2}.
        if (prefs.getBoolean(StartActivityFragment.SUM_KEY, false)) {
            actionList.add(Generator.ACTION_SUM);
        }
        if (prefs.getBoolean(StartActivityFragment.DIFF_KEY, false)) {
            actionList.add(Generator.ACTION_DIFFERENCE);
        }
        if (prefs.getBoolean(StartActivityFragment.MULTI_KEY, false)) {
            actionList.add(Generator.ACTION_MULTIPLICATION);
        }

        int[] actions = new int[actionList.size()];
        for (int i = 0; i < actionList.size(); i++) {
            actions[i] = actionList.get(i);
        }
        return actions;
    }

    // determines the set categories of problem depending on the number of digits
    private int[] getCategories() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        List<Integer> categoryList = new ArrayList<>();
        // Each category is a digit count: ticking ones and hundreds gives {1, 3}, so operands are
        // 1..9 or 100..999.
        if (prefs.getBoolean(StartActivityFragment.ONES_KEY, false)) {
            categoryList.add(1);
        }
        if (prefs.getBoolean(StartActivityFragment.TENS_KEY, false)) {
            categoryList.add(2);
        }
        if (prefs.getBoolean(StartActivityFragment.HUNDREDS_KEY, false)) {
            categoryList.add(3);
        }
        int[] categories = new int[categoryList.size()];
        for (int i = 0; i < categoryList.size(); i++) {
            categories[i] = categoryList.get(i);
        }
        return categories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mQuestionView = (TextView) rootView.findViewById(R.id.question);
        mAnswerView = (TextView) rootView.findViewById(R.id.answer);
        mNegativeSign = (TextView) rootView.findViewById(R.id.negative_sign);

        mCorrectAnswer = (TextView) rootView.findViewById(R.id.correct_answer);

        mQuestionWrongView = (TextView) rootView.findViewById(R.id.question_wrong);

        mResponseView = rootView.findViewById(R.id.answer_response);

        mChangeActivityView = rootView.findViewById(R.id.change_activity_view);

        // Generator.toString formats the current question, for example "12 + 7".
        mQuestionView.setText(mGenerator.toString());
        mAnswerView.setText("0");

        final ImageButton deleteButton = (ImageButton) rootView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String number = (String) mAnswerView.getText();
                // Removes the last character; a single remaining digit becomes "0" rather than an
                // empty field, and "0" is left unchanged.
                if (!number.equals("0")) {
                    if (number.length() == 1) {
                        mAnswerView.setText("0");
                    } else {
                        mAnswerView.setText(number.substring(0, number.length() - 1));
                    }
                }
            }
        });

        final Animator rotateDeleteBtn = ObjectAnimator.ofFloat(deleteButton, View.ROTATION, 0, 360);
        rotateDeleteBtn.setInterpolator(new BounceInterpolator());
        rotateDeleteBtn.setDuration(400);
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rotateDeleteBtn.start();
                clearNumber();
                // Returning true marks the long press as handled, which makes the view give its
                // haptic feedback, so the vibration preference doubles as that switch.
                return isVibrate;
            }
        });

        TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.main_table);
        View.OnClickListener numberButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentNumber = (String) mAnswerView.getText();
                if (currentNumber.length() < NUMBER_MAX_LENGTH) {
                    String appendNumber = ((Button) v).getText().toString();
                    // A leading "0" is replaced by the first digit, and pressing 0 on "0" does
                    // nothing, so the answer never starts with a zero.
                    if (currentNumber.equals("0")) {
                        if (!appendNumber.equals("0")) {
                            mAnswerView.setText(appendNumber);
                        }
                    } else {
                        currentNumber = currentNumber + appendNumber;
                        mAnswerView.setText(currentNumber);
                    }
                }
            }
        };
        // Labels digits from the second-to-last row upward. With three rows of three buttons, that
        // row gets 1 2 3, the one above 4 5 6 and the top row 7 8 9, as on a calculator keypad;
        // the last row is set up separately below.
        int number = 1;
        for (int i = tableLayout.getChildCount() - 2; i >= 0; i--) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                Button button = (Button) tableRow.getChildAt(j);
                button.setText(String.valueOf(number));
                button.setOnClickListener(numberButtonListener);
                number++;
            }
        }

        // The last row holds the sign toggle, zero and equals at child positions 0, 1 and 2.
        TableRow tableRow = (TableRow) tableLayout.getChildAt(tableLayout.getChildCount() - 1);
        mNegativeButton = (Button) tableRow.getChildAt(0);
        mNegativeButton.setText("-");
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button shows the sign a press would switch to: "+" while the answer is
                // negative, "-" otherwise.
                if (mNegative) {
                    mNegativeSign.setVisibility(View.INVISIBLE);
                    mNegativeButton.setText("-");
                } else {
                    mNegativeSign.setVisibility(View.VISIBLE);
                    mNegativeButton.setText("+");
                }
                mNegative = !mNegative;
            }
        });
        Button button = (Button) tableRow.getChildAt(1);
        button.setText("0");
        button.setOnClickListener(numberButtonListener);

        button = (Button) tableRow.getChildAt(2);
        button.setText("=");
        button.setOnClickListener(new onEqualButtonClick());

        // Grows the revealed correct answer to 1.3 times its size over one second; animatorOut
        // resets the scale afterwards so the next wrong answer starts at 1.
        final Animator scaleX = ObjectAnimator.ofFloat(mCorrectAnswer, View.SCALE_X, 1, 1.3f);
        final Animator scaleY = ObjectAnimator.ofFloat(mCorrectAnswer, View.SCALE_Y, 1, 1.3f);
        scaleX.setDuration(1000);
        scaleY.setDuration(1000);
        scaleX.setInterpolator(new LinearInterpolator());
        scaleY.setInterpolator(new LinearInterpolator());
        mCorrectAnswerScale.playTogether(scaleX, scaleY);

        return rootView;
    }

    /**
     * Starts from 0, so it returns 0 for no arguments or only negative values; the radii passed in
     * are never negative.
     */
    private int max(int ... numbers) {
        int m = 0;
        for (int n : numbers) {
            if (n > m) m = n;
        }
        return m;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fades the transition cover from opaque to invisible over 300 ms, then removes it from
        // layout with GONE.
        Animator fadeOut = ObjectAnimator.ofFloat(mChangeActivityView, View.ALPHA, 1, 0);
        fadeOut.setDuration(300);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mChangeActivityView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                mChangeActivityView.setVisibility(View.GONE);
            }
        });
        fadeOut.start();
    }

    private class onEqualButtonClick implements View.OnClickListener {
        public void onClick(View v) {

            // Stays disabled until the hide animation ends, so a second press cannot start an
            // overlapping check.
            v.setEnabled(false);

            final AnimatorSet set = new AnimatorSet();
            Animator animatorIn;
            Animator animatorOut;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Picks a random reveal centre inside the response view's left..right and
                // top..bottom bounds.
                int x = (int) (Math.random() * (mResponseView.getRight() - mResponseView.getLeft() + 1) + mResponseView.getLeft());
                int y = (int) (Math.random() * (mResponseView.getBottom() - mResponseView.getTop() + 1) + mResponseView.getTop());
                int startRadius = 0;
                // The largest distance from the centre to the four corners lets the circle cover
                // the whole view. With bounds 0..100 by 0..50 and centre (20, 10), the distances
                // are 22, 44, 80 and 89, so the radius is 89.
                int endRadius = max(
                        (int) Math.sqrt((x - mResponseView.getLeft()) * (x - mResponseView.getLeft()) + (y - mResponseView.getTop()) * (y - mResponseView.getTop())),
                        (int) Math.sqrt((x - mResponseView.getLeft()) * (x - mResponseView.getLeft()) + (y - mResponseView.getBottom()) * (y - mResponseView.getBottom())),
                        (int) Math.sqrt((x - mResponseView.getRight()) * (x - mResponseView.getRight()) + (y - mResponseView.getTop()) * (y - mResponseView.getTop())),
                        (int) Math.sqrt((x - mResponseView.getRight()) * (x - mResponseView.getRight()) + (y - mResponseView.getBottom()) * (y - mResponseView.getBottom()))
                );
                animatorIn = ViewAnimationUtils.createCircularReveal(mResponseView, x, y, startRadius, endRadius);
                animatorOut = ViewAnimationUtils.createCircularReveal(mResponseView, x, y, endRadius, startRadius);
                animatorIn.setInterpolator(new AccelerateInterpolator());
                animatorOut.setInterpolator(new AccelerateInterpolator());
            } else {
                // Before Lollipop, circular reveal is unavailable, so a plain alpha fade stands in
                // for it.
                animatorIn = ObjectAnimator.ofFloat(mResponseView, View.ALPHA, 0, 1);
                animatorOut = ObjectAnimator.ofFloat(mResponseView, View.ALPHA, 1, 0);
            }

            animatorIn.setDuration(300);
            animatorOut.setDuration(300);

            animatorIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mResponseView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs once the overlay fully covers the screen, so the question changes while
                    // it is hidden. The wrong-answer text was filled in before this point and
                    // keeps the old question.
                    clearNumber();
                    mGenerator.generateNext();
                    mQuestionView.setText(mGenerator.toString());
                }
            });

            animatorOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mResponseView.setVisibility(View.INVISIBLE);
                    v.setEnabled(true);

                    mCorrectAnswer.setScaleX(1);
                    mCorrectAnswer.setScaleY(1);
                }
            });

            // The text holds only digits, at most six of them, so parseInt succeeds; the sign flag
            // is then applied.
            int answer = Integer.parseInt((String) mAnswerView.getText());
            if (mNegative) {
                answer *= -1;
            }

            boolean correct = mGenerator.isCorrect(answer);

            if (correct) {
                mResponseView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_correct_background));

                mQuestionWrongView.setVisibility(View.GONE);

                mCorrectAnswer.setVisibility(View.GONE);

                // A correct answer only reveals and hides the overlay, with its wrong-answer views
                // hidden.
                set.playSequentially(animatorIn, animatorOut);
            } else {
                mResponseView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_wrong_background));

                if (isVibrate) {
                    // Pattern: no delay, buzz 200 ms, pause 100 ms, buzz 200 ms; -1 plays it once
                    // without repeating.
                    mVibrator.vibrate(new long[] {0, 200, 100, 200}, -1);
                }

                // Filled from the Generator before animatorIn's end calls generateNext, so the
                // overlay shows the question just answered and its answer.
                mCorrectAnswer.setText(mGenerator.getAnswerAsString());
                mCorrectAnswer.setVisibility(View.VISIBLE);
                mQuestionWrongView.setText(mGenerator.toString());
                mQuestionWrongView.setVisibility(View.VISIBLE);

                // Inserts the scale-up between reveal and hide, so the correct answer is held on
                // screen for a further second.
                set.playSequentially(animatorIn, mCorrectAnswerScale, animatorOut);
            }

            set.start();
        }
    }

    /**
     * Shared by the long-press delete and the end of the reveal animation, so the next question
     * always starts from "0" with a positive sign.
     */
    private void clearNumber() {
        mAnswerView.setText("0");
        mNegative = false;
        mNegativeButton.setText("-");
        mNegativeSign.setVisibility(View.INVISIBLE);
    }
}

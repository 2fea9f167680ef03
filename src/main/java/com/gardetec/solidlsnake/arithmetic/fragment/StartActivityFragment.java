/*
 * Lets the user pick arithmetic operations (sum, difference, multiplication) and number sizes
 * (ones, tens, hundreds) with toggle buttons, turn vibration on or off, and then open
 * MainActivity. Each toggle is stored at once as a boolean in the default SharedPreferences under
 * one of the public keys, and the same write recolours the button. startButtonChange reads those
 * keys back and shows the start button only when at least one operation and one number size are
 * on. Tapping start hides the floating buttons, animates an overlay view into sight, and launches
 * MainActivity when that animation ends.
 */
package com.gardetec.solidlsnake.arithmetic.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.amulyakhare.textdrawable.TextDrawable;
import com.gardetec.solidlsnake.arithmetic.R;
import com.gardetec.solidlsnake.arithmetic.activity.MainActivity;

public class StartActivityFragment extends Fragment {

    /**
     * Preference keys under which each toggle's on/off state is saved; a key that was never
     * written reads as false.
     */
    public static final String SUM_KEY = "SUM_KEY";
    public static final String DIFF_KEY = "DIFF_KEY";
    public static final String MULTI_KEY = "MULTI_KEY";
    public static final String ONES_KEY = "ONES_KEY";
    public static final String TENS_KEY = "TENS_KEY";
    public static final String HUNDREDS_KEY = "HUNDREDS_KEY";
    public static final String VIBRATE_KEY = "VIBRATE_KEY";

    private FloatingActionButton mStartButton;
    private FloatingActionButton mVibrationButton;
    private View mChangeActivityView;
    private SharedPreferences mPreferences;
    private Vibrator mVibrator;

    public StartActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set here before onCreateView runs, because the button setup there reads
        // preferences and asks the vibrator whether hardware exists.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);

        mChangeActivityView = view.findViewById(R.id.change_activity_view);

        mVibrationButton = (FloatingActionButton) view.findViewById(R.id.vibrate_button);
        mStartButton = (FloatingActionButton) view.findViewById(R.id.start_button);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both floating buttons are hidden so they do not show on top of the overlay while
                // it expands.
                mVibrationButton.hide();
                mStartButton.hide();

                Animator circularReveal;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // The centre is the start button's midpoint in its parent's coordinates;
                    // endRadius is that point's distance from the origin, e.g. a centre of (300,
                    // 400) gives a radius of 500.
                    int centerX = (mStartButton.getLeft() + mStartButton.getRight()) / 2;
                    int centerY = (mStartButton.getTop() + mStartButton.getBottom()) / 2;
                    int endRadius = (int) Math.hypot(centerX, centerY);
                    float startRadius = 0;

                    circularReveal = ViewAnimationUtils.createCircularReveal(mChangeActivityView,
                            centerX, centerY, startRadius, endRadius);
                } else {
                    // Before Lollipop there is no circular reveal, so the overlay fades in from
                    // transparent to opaque instead.
                    circularReveal = ObjectAnimator.ofFloat(mChangeActivityView, View.ALPHA, 0, 1);
                }

                circularReveal.setDuration(250);
                circularReveal.setInterpolator(new AccelerateInterpolator());
                circularReveal.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The overlay is made visible only when the animation begins, so it stays
                        // hidden until the reveal or fade draws it.
                        mChangeActivityView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // MainActivity is opened only once the animation has finished, so the
                        // overlay covers the screen at the moment of the switch.
                        start();
                    }
                });
                circularReveal.start();
            }
        });

        // The last argument is the label size in dp; each call also restores that button's saved
        // state and colour.
        initCircleButton(view, "+", R.id.sum_button, SUM_KEY, 40);
        initCircleButton(view, "-", R.id.diff_button, DIFF_KEY, 45);
        initCircleButton(view, "×", R.id.multi_button, MULTI_KEY, 45);
        initCircleButton(view, "1", R.id.ones_button, ONES_KEY, 30);
        initCircleButton(view, "10", R.id.tens_button, TENS_KEY, 30);
        initCircleButton(view, "100", R.id.hundreds_button, HUNDREDS_KEY, 30);
        initVibrateButton();
        startButtonChange();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the user comes back from MainActivity the overlay is hidden again, and the vibrate
        // and start buttons are re-checked against the saved preferences.
        mChangeActivityView.setVisibility(View.INVISIBLE);

        initVibrateButton();
        startButtonChange();
    }

    private void start() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void initCircleButton(View rootView, String text, int resourceId, final String key, int size) {

        // Converts the dp size to pixels for the current screen; for example, 30 dp at a density
        // of 2.0 gives 60 px.
        int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());

        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.DKGRAY)
                .fontSize(fontSize)
                .endConfig()
                .buildRect(text, Color.TRANSPARENT);

        CircleButton btn = (CircleButton) rootView.findViewById(resourceId);
        btn.setImageDrawable(drawable);

        btn.setOnClickListener(new clickOptionButton(key));

        // The stored value is written straight back through changeButtonState, so the colour
        // matches the saved state and an unset key is stored as false.
        boolean initState = mPreferences.getBoolean(key, false);
        changeButtonState(btn, key, initState);
    }

    private void initButton(FloatingActionButton btn, String key, View.OnClickListener listener) {

        btn.setOnClickListener(listener);

        boolean initState = mPreferences.getBoolean(key, false);
        changeButtonState(btn, key, initState);
    }

    /**
     * Toggles the preference for one key by flipping its stored value rather than reading the
     * button's look, then rechecks whether start may be shown.
     */
    private class clickOptionButton implements View.OnClickListener {

        final String key;

        clickOptionButton(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            // A key that has never been set reads as false, so the first tap turns the option on.
            boolean state = !mPreferences.getBoolean(key, false);
            changeButtonState((CircleButton) v, key, state);
            startButtonChange();
        }
    }

    private class clickVibrateButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            boolean state = !mPreferences.getBoolean(VIBRATE_KEY, false);
            changeButtonState((FloatingActionButton) v, VIBRATE_KEY, state);

            String text;

            // A short 100 ms vibration on switching on lets the user feel that it works; switching
            // off only shows the toast.
            if (state) {
                text = getActivity().getResources().getString(R.string.vibration_on);
                mVibrator.vibrate(100);
            } else
                text = getActivity().getResources().getString(R.string.vibration_off);

            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the state first and then picks the colour, so the preference and the button always
     * agree; apply() writes in the background without blocking the UI thread.
     */
    private void changeButtonState(CircleButton btn, String key, boolean state) {

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, state);
        editor.apply();

        if (state)
            btn.setColor(ContextCompat.getColor(getActivity(), R.color.first_main));
        else
            btn.setColor(ContextCompat.getColor(getActivity(), R.color.start_false_button));
    }

    /**
     * Same as the CircleButton version, but a floating action button takes its colour as a
     * background tint list.
     */
    private void changeButtonState(FloatingActionButton btn, String key, boolean state) {

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, state);
        editor.apply();

        if (state)
            btn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.first_main)));
        else
            btn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.start_false_button)));
    }

    /**
     * Both groups must have at least one option on; for example, with only "+" and "10" on,
     * actions and numbers are both true and start is shown.
     */
    private void startButtonChange() {

        boolean actions = mPreferences.getBoolean(StartActivityFragment.SUM_KEY, false) ||
                mPreferences.getBoolean(StartActivityFragment.DIFF_KEY, false) ||
                mPreferences.getBoolean(StartActivityFragment.MULTI_KEY, false);

        boolean numbers = mPreferences.getBoolean(StartActivityFragment.ONES_KEY, false) ||
                mPreferences.getBoolean(StartActivityFragment.TENS_KEY, false) ||
                mPreferences.getBoolean(StartActivityFragment.HUNDREDS_KEY, false);

        if (numbers && actions)
            mStartButton.show();
        else
            mStartButton.hide();
    }

    private void initVibrateButton() {

        // On devices without vibration hardware the toggle is hidden and gets no listener, so its
        // preference is neither read nor changed here.
        if (mVibrator.hasVibrator()) {
            initButton(mVibrationButton, VIBRATE_KEY, new clickVibrateButton());
            mVibrationButton.show();
        } else {
            mVibrationButton.hide();
        }
    }
}

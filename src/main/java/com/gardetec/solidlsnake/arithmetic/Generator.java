package com.gardetec.solidlsnake.arithmetic;

import java.util.Locale;
import java.util.Random;

public class Generator {
    public static final int ACTION_SUM = 0;
    public static final int ACTION_DIFFERENCE = 1;
    public static final int ACTION_MULTIPLICATION = 2;
    private static final String[] ACTION_SYMBOLS = { "+", "-", "\u00D7" };

    private static Generator instance = null;
    private static Random mRandom = null;

    // set of available actions
    private int[] mActions = null;
    // set of available categories (number of digits)
    private int[] mCategories = null;
    private int mAction;
    private int mFirst;
    private int mSecond;

    private int mAnswer;

    private Generator() {
    }

    /**
     * The first call fixes the Random seed; every call replaces the action and category arrays, so
     * the latest settings win for the shared instance.
     */
    public static Generator getInstance(int actions[], int[] categories) {
        if (instance == null) {
            instance = new Generator();
            mRandom = new Random(System.currentTimeMillis());
        }
        instance.mActions = actions;
        instance.mCategories = categories;
        return instance;
    }

    private int getNumber() {
        // random number with as many digits as a randomly chosen category
        int order = mCategories[mRandom.nextInt(mCategories.length)];
        int max = (int)Math.pow(10, order);
        int min = (int)Math.pow(10, order - 1);
        // Yields a value in [min, max), so exactly `order` digits. For order 2: min 10, max 100,
        // nextInt(90) + 10 gives 10..99. An empty mCategories makes nextInt(0) throw.
        return (mRandom.nextInt(max - min) + min);
    }

    public void generateNext() {
        // Action codes must be 0..2, matching ACTION_SYMBOLS and the switch cases. An empty
        // mActions makes nextInt(0) throw.
        mAction = mActions[mRandom.nextInt(mActions.length)];
        mFirst = getNumber();
        mSecond = getNumber();
        switch (mAction) {
            case ACTION_SUM:
                mAnswer = mFirst + mSecond;
                break;
            case ACTION_DIFFERENCE:
                // The difference can be negative, which is why the answer pad has a sign toggle.
                mAnswer = mFirst - mSecond;
                break;
            case ACTION_MULTIPLICATION:
                mAnswer = mFirst * mSecond;
                break;
        }
    }

    /**
     * Exact integer match against the answer stored by the last generateNext.
     */
    public boolean isCorrect(int proposedAnswer) {
        return mAnswer == proposedAnswer;
    }

    @Override
    public final String toString() {
        return String.format(Locale.ROOT, "%d %s %d", mFirst, ACTION_SYMBOLS[mAction], mSecond);
    }

    public String getAnswerAsString() {
        return String.valueOf(mAnswer);
    }
}

/*
 * Shows a dialog that asks a random sum with three answer buttons before a parental-lock step. It
 * runs in one of two modes. In toggle mode, a right answer flips the "PARENTAL_LOCK" preference,
 * shows the result and closes itself after 1.5 s. In gate mode, it closes at once and lets the
 * caller go on. onCreate builds the whole view tree in code and then calls askNewSum. askNewSum
 * fills the buttons created just before it. onAnswer checks a button's text against the stored
 * sum.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.assets_handling.StringAssetsUtils;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Asks a small sum before a grown-up action. Toggle mode flips the parental lock; gate mode (an
 * item clicked while the lock is on) lets the item's action run.
 */
public class ParentalLockDialog extends BaseDialog {

    public interface IOnParentalLockListener {
        /**
         * Toggle mode: the lock was flipped. Gate mode: the item's action may run.
         */
        void onRightAnswer();
    }

    /**
     * The preference holds the text "true" or "false", written with String.valueOf in onAnswer.
     */
    private static final String PARENTAL_LOCK_KEY = "PARENTAL_LOCK";
    /**
     * Must match the number of buttons onCreate adds, since askNewSum writes one answer into each
     * child by index.
     */
    private static final int ANSWERS_COUNT = 3;
    private static final int RESULT_SHOW_TIME_MS = 1500;

    private final boolean mIsGate;
    private final IOnParentalLockListener mListener;
    private final Random mRandom = new Random();
    private final Utils.StaticHandler mHandler = new Utils.StaticHandler(Looper.getMainLooper());

    private TextView mTitleView, mMessageView, mQuestionView;
    private LinearLayout mAnswersLayout;
    private Button mTryAgainButton;
    /**
     * The correct sum of the question on screen, replaced by every askNewSum call.
     */
    private int mAnswer;

    /**
     * Only the exact text "true" counts as active; a missing or any other value reads as off.
     */
    public static boolean isLockActive(Context context) {
        return "true".equals(SharedPreferencesUtils.loadSharedPreferencesData(context, PARENTAL_LOCK_KEY));
    }

    public ParentalLockDialog(Context context, boolean isGate, IOnParentalLockListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mIsGate = isGate;
        mListener = listener;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The window may be null, so dimming is applied only when there is one; the dialog then
        // shows the screen behind at 70% dim.
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setDimAmount(0.7f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = Utils.dpTOpx(context, 12);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        // Created in this order, the views stack vertically as title, message and question, with
        // the buttons and try-again below.
        mTitleView = addText(content, 20, true);
        mMessageView = addText(content, 15, false);
        mQuestionView = addText(content, 24, true);

        mAnswersLayout = new LinearLayout(context);
        mAnswersLayout.setGravity(Gravity.CENTER);
        for (int i = 0; i < ANSWERS_COUNT; i++) {
            Button answerButton = new Button(context);
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer is read back from the button's own label, so the number askNewSum
                    // printed is exactly the one compared.
                    onAnswer(Integer.parseInt(((Button) v).getText().toString()));
                }
            });
            mAnswersLayout.addView(answerButton);
        }
        content.addView(mAnswersLayout);

        mTryAgainButton = new Button(context);
        mTryAgainButton.setText(getString(StringAssetsUtils.PLD_TITLE_WRONG_SELECTION_TRY_AGAIN));
        mTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askNewSum();
            }
        });
        content.addView(mTryAgainButton);

        // In toggle mode the title reflects the state before the flip, for example "activate"
        // while the lock is off.
        if (mIsGate) {
            mTitleView.setText(getString(StringAssetsUtils.PLD_TITLE_FOR_GOOGLE_PLAY));
        } else {
            mTitleView.setText(getString(isLockActive(context)
                    ? StringAssetsUtils.PLD_TITLE_DEACTIVATE : StringAssetsUtils.PLD_TITLE_ACTIVATE));
        }
        // Runs after the buttons exist, because it sets their labels and hides the try-again
        // button.
        askNewSum();

        DorlebexCardView cardView = new DorlebexCardView(context);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setRadius(Utils.dpTOpx(context, 4));
        cardView.addView(content);

        RelativeLayout rootView = new RelativeLayout(context);
        // The card is 80% of the shorter screen side, for example 864 px on a 1080x1920 screen.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
                (int) (Math.min(Utils.getScreenSize(context).x, Utils.getScreenSize(context).y) * 0.8f),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(cardView, cardParams);
        setContentView(rootView);
    }

    private TextView addText(LinearLayout parent, int sizeSp, boolean isBold) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(sizeSp);
        if (isBold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        parent.addView(textView);
        return textView;
    }

    private String getString(String key) {
        return StringAssetsUtils.getLangString(getContext(), key);
    }

    /**
     * Shows the mode's message with a new sum and its answer buttons in random order.
     */
    private void askNewSum() {
        // Each addend is 1 to 9, so sums range from 2 to 18 and the loop below always finds
        // distinct wrong values.
        int first = 1 + mRandom.nextInt(9);
        int second = 1 + mRandom.nextInt(9);
        mAnswer = first + second;

        ArrayList<Integer> answers = new ArrayList<>();
        answers.add(mAnswer);
        while (answers.size() < ANSWERS_COUNT) {
            // Wrong answers stay within the range of possible sums so they look as likely.
            int wrong = 2 + mRandom.nextInt(17);
            // The contains check keeps the three labels distinct and keeps a wrong value from
            // matching the right answer.
            if (!answers.contains(wrong)) {
                answers.add(wrong);
            }
        }
        // Shuffling keeps the right answer from always sitting on the first button.
        Collections.shuffle(answers, mRandom);
        for (int i = 0; i < ANSWERS_COUNT; i++) {
            ((Button) mAnswersLayout.getChildAt(i)).setText(String.valueOf(answers.get(i)));
        }

        String message;
        if (mIsGate) {
            message = StringAssetsUtils.PLD_TITLE_GOOGLE_PLAY_GATE_NEW;
        } else {
            // The message is chosen from the current stored state, so a retry after a wrong answer
            // still describes the right action.
            message = isLockActive(getContext())
                    ? StringAssetsUtils.PLD_TITLE_LOCK_DEACTIVATION_NEW : StringAssetsUtils.PLD_TITLE_LOCK_ACTIVATION_NEW;
        }
        mMessageView.setText(getString(message));
        mQuestionView.setText(first + " + " + second + " = ?");
        showQuestion(true);
        mTryAgainButton.setVisibility(View.GONE);
    }

    private void showQuestion(boolean isShown) {
        mQuestionView.setVisibility(isShown ? View.VISIBLE : View.GONE);
        mAnswersLayout.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    private void onAnswer(int answer) {
        // A wrong answer hides the question and buttons. The try-again button then calls askNewSum
        // for a fresh sum, not the same one.
        if (answer != mAnswer) {
            mMessageView.setText(getString(StringAssetsUtils.PLD_TITLE_WRONG_SELECTION));
            showQuestion(false);
            mTryAgainButton.setVisibility(View.VISIBLE);
            return;
        }

        // Gate mode closes before calling the listener, so the item's action runs with the dialog
        // already gone.
        if (mIsGate) {
            dismiss();
            mListener.onRightAnswer();
            return;
        }

        // This local holds the new state after the flip: a stored "true" becomes false, is saved
        // as "false", and the title says deactivated.
        boolean isLockActive = !isLockActive(getContext());
        SharedPreferencesUtils.saveSharedPreferencesData(getContext(), PARENTAL_LOCK_KEY, String.valueOf(isLockActive));
        mTitleView.setText(getString(isLockActive
                ? StringAssetsUtils.PLD_TITLE_LOCK_ACTIVATED : StringAssetsUtils.PLD_TITLE_LOCK_DEACTIVATED));
        mMessageView.setVisibility(View.GONE);
        showQuestion(false);
        // The listener hears of the flip at once, while the result stays on screen.
        mListener.onRightAnswer();

        // The result stays readable for a moment before the dialog closes by itself.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may already have closed the dialog by back or an outside touch during
                // the delay, so it is dismissed only if still showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, RESULT_SHOW_TIME_MS);
    }

    @Override
    public void show() {
        // Showing goes through BaseDialog's openDialog instead of Dialog's own show.
        openDialog();
    }
}

/*
 * A text view that cycles through a list of texts, showing each one for duration milliseconds. The
 * duration defaults to 5000 or comes from the duration attribute. Rotation runs only while the
 * view is attached: attaching starts it and detaching disposes it. setTexts with strings replaces
 * the list and restarts at once. setTexts with an array resource only replaces the list, and it
 * takes effect at the next start. start shows the current text and schedules a repeating interval
 * that advances the index on the main thread.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RotationTextView extends AppCompatTextView {

    private Disposable disposable;
    /**
     * 5000 ms.
     */
    private final int DEFAULT_DURATION = 5 * 1000;
    /**
     * Ten null entries, so start() does nothing until texts are supplied.
     */
    private CharSequence[] textContents = new String[10];
    private int textPosition = 0;
    private int duration;

    public RotationTextView(Context context) {
        this(context, null);
    }

    public RotationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotationTextView);
        // The attribute value is read as milliseconds.
        duration = a.getInteger(R.styleable.RotationTextView_duration, DEFAULT_DURATION);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotation stopped on detach resumes when the view is attached again.
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public void setTexts(String... textContents) {
        if (textContents.length < 1)
            throw new IllegalArgumentException("This TextView's contents' length must more than 1");
        for (int i = 0; i < this.textContents.length; i++) {
            this.textContents[i] = null;
        }
        // A copy is kept, so the loop above never clears an array the caller passed before.
        this.textContents = textContents.clone();
        // A new list starts from its first text, so a shorter list can't be indexed past its end.
        textPosition = 0;
        start();
    }

    /**
     * Does not start rotation itself; the new list is shown the next time the view is attached.
     */
    public void setTexts(@ArrayRes int arrayId) {
        String[] textContents = getContext().getResources().getStringArray(arrayId);
        if (textContents != null) {
            if (textContents.length < 1)
                throw new IllegalArgumentException("This TextView's contents' length must more than 1");
            this.textContents = textContents;
            // As above, so start() on the next attach can't index a shorter list past its end.
            textPosition = 0;
        }
    }

    /**
     * A running interval keeps its old period; the new value applies from the next start().
     */
    public void setDuration(int duration) {
        if (duration < 1) {
            throw new IllegalArgumentException("duration must more than 1");
        }
        this.duration = duration;
    }

    /**
     * Returns the internal array itself.
     */
    public CharSequence[] getTextContents() {
        return textContents;
    }

    private void start() {

        // A null entry at the current index, as in the initial array, keeps rotation off.
        if (textContents == null || textContents.length <= 0 || textContents[textPosition] == null)
            return;
        setText(textContents[textPosition]);
        // Disposing first ensures a single interval drives the text.
        if (disposable != null) {
            disposable.dispose();
        }
        // The first tick comes after one period, then one every period. Example: 3 texts and 5000
        // ms show indexes 0, 1, 2, 0 at 0 s, 5 s, 10 s and 15 s.
        disposable = Observable.interval(duration, duration, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The modulo wraps from the last text back to the first.
                        textPosition = (textPosition + 1) % textContents.length;
                        setText(textContents[textPosition]);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                    }
                });
    }

    /**
     * The index is kept, so a later start() resumes at the text last shown.
     */
    private void stop() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}

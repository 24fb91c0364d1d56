/*
 * A dropdown built on a check box: checking it opens a PopupWindow holding a RecyclerView list
 * below it, and unchecking or a dismissal closes it, with dismissal unchecking the box. init fills
 * the adapter, sets the text, and places an item drawable in the compound-drawable slot chosen by
 * the orientation attribute. It also installs a click handler that updates the text, drawable and
 * selection through OnSpinnerItemListener. The list, adapter and popup are created on the first
 * init and reused afterward; later calls only refill the items. Until init has run, show only
 * posts a wait toast.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.widget.ripple.RippleCheckBox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Spinner extends RippleCheckBox {

    /**
     * The values 1 to 4 match the integers read from the orientation attribute.
     */
    private int orientation = LEFT;
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 3;
    private static final int BOTTOM = 4;
    /**
     * Stays 0 when the one-argument constructor is used, because obtainAttrs is not called there.
     */
    private int drawableSize;

    @IntDef({LEFT, TOP, RIGHT, BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ORIENTATION {

    }

    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private SpinnerDialogListAdapter spinnerDialogListAdapter;

    public Spinner(Context context) {
        super(context);
        setButtonDrawable(null);
        setChecked(false);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setChecked(false);
        obtainAttrs(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setButtonDrawable(null);
        setChecked(false);
        obtainAttrs(context, attrs);
    }

    public void obtainAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Spinner);
            orientation = ta.getInt(R.styleable.Spinner_orientation, LEFT);
            // The default is the spinner_default_drawable_size dimension converted to pixels.
            drawableSize = ta.getLayoutDimension(R.styleable.Spinner_drawableSize, (int) DimensUtil.getDimenDp2Pixel(R.dimen.spinner_default_drawable_size));
            ta.recycle();
        }
    }

    public void init(final String text, final List dataList, final OnSpinnerItemListener spinnerItemListener) {
        init(text, dataList, spinnerItemListener, false);
    }

    public void init(final String text, final List dataList, final OnSpinnerItemListener spinnerItemListener, boolean matchParentWidth) {
        init(text, dataList, spinnerItemListener, matchParentWidth, null);
    }


    public void init(final String text, final List dataList, final OnSpinnerItemListener spinnerItemListener, boolean matchParentWidth, final Drawable rightDrawable) {
        View rv = LayoutInflater.from(getContext()).inflate(R.layout.widget_spinner_dialog, null);
        // Only the first call builds the list. matchParentWidth and spinnerItemListener given to
        // the adapter take effect on that call alone.
        if (recyclerView == null) {
            recyclerView = rv.findViewById(android.R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setFocusable(true);
            ViewGroup.LayoutParams param = recyclerView.getLayoutParams();
            param.width = matchParentWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(param);
            spinnerDialogListAdapter = new SpinnerDialogListAdapter(getContext(), spinnerItemListener, matchParentWidth);
            recyclerView.setAdapter(spinnerDialogListAdapter);
        }
        // The items are replaced wholesale on every call.
        spinnerDialogListAdapter.clear();
        for (Object item : dataList) {
            spinnerDialogListAdapter.addItem(item);
        }
        spinnerDialogListAdapter.notifyDataSetChanged();
        // An empty text selects the first row. Otherwise the adapter picks the row matching the
        // text.
        if (TextUtil.isEmpty(text)) {
            spinnerDialogListAdapter.setSelectedPosition(0);
        } else {
            spinnerDialogListAdapter.setSelectedPosition(text);
        }
        setText(text);
        // The drawable is resized to a square of drawableSize. It must be non-null, since
        // setBounds is called on it.
        final Drawable drawable = VideoUtil.getOriginDrawable(text);
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A given rightDrawable takes the intrinsic size of the current right drawable when one
        // exists.
        if (getCompoundDrawables()[2] != null && rightDrawable != null) {
            rightDrawable.setBounds(0, 0, getCompoundDrawables()[2].getIntrinsicWidth(), getCompoundDrawables()[2].getIntrinsicHeight());
        }

        // The item drawable goes in the orientation's slot, and a given rightDrawable always takes
        // the right slot. Example: TOP with a rightDrawable puts the item on top and rightDrawable
        // on the right.
        switch (orientation) {
            case LEFT: {
                setCompoundDrawables(drawable, getCompoundDrawables()[1], rightDrawable == null ? getCompoundDrawables()[2] : rightDrawable, getCompoundDrawables()[3]);
                break;
            }
            case TOP: {
                setCompoundDrawables(getCompoundDrawables()[0], drawable, rightDrawable == null ? getCompoundDrawables()[2] : rightDrawable, getCompoundDrawables()[3]);
                break;
            }
            case RIGHT: {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable != null ? rightDrawable : drawable, getCompoundDrawables()[3]);
                break;
            }
            case BOTTOM: {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable == null ? getCompoundDrawables()[2] : rightDrawable, drawable);
                break;
            }
            // Any other orientation value is treated like LEFT.
            default: {
                setCompoundDrawables(drawable, getCompoundDrawables()[1], rightDrawable == null ? getCompoundDrawables()[2] : rightDrawable, getCompoundDrawables()[3]);
                break;
            }
        }

        // Redraws the selected row so its highlight shows.
        spinnerDialogListAdapter.notifyItemChanged(spinnerDialogListAdapter.getSelectedPosition());
        // Each init replaces this handler. The caller's onChecked runs before the spinner updates
        // itself.
        spinnerDialogListAdapter.setOnItemClickListener(new SpinnerDialogListAdapter.OnItemClickListener() {
            @Override
            public void onChecked(View sender, int position) {
                spinnerItemListener.onChecked(sender, position);
                String text = spinnerItemListener.getItemText(spinnerDialogListAdapter.getItem(position));
                Spinner.this.setText(text);
                Drawable oldRightDrawable = getCompoundDrawables()[2];
                if (oldRightDrawable != null) {
                    oldRightDrawable.setBounds(0, 0, oldRightDrawable.getIntrinsicWidth(), oldRightDrawable.getIntrinsicHeight());
                }
                // The drawable is always requested with Location.LEFT, whatever slot it ends up
                // in.
                Drawable leftDrawable = spinnerItemListener.getDrawable(Location.LEFT, text, position);
                leftDrawable.setBounds(0, 0, drawableSize, drawableSize);
                // After a click the item drawable goes to the orientation's slot: right (where a
                // given rightDrawable wins, as in init), bottom, else left if a drawable is already
                // there, otherwise top. The right slot keeps any other drawable at intrinsic size.
                if (orientation == RIGHT) {
                    setCompoundDrawables(null, null, rightDrawable != null ? oldRightDrawable : leftDrawable, null);
                } else if (orientation == BOTTOM) {
                    setCompoundDrawables(null, null, oldRightDrawable, leftDrawable);
                } else if (getCompoundDrawables()[0] == null) {
                    setCompoundDrawables(null, leftDrawable, oldRightDrawable, null);
                } else {
                    setCompoundDrawables(leftDrawable, null, oldRightDrawable, null);
                }
                spinnerDialogListAdapter.setSelectedPosition(text);
                spinnerDialogListAdapter.notifyItemChanged(position);
            }
        });
        // Created once. Its dismiss listener unchecks the spinner so the checked state matches the
        // popup.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(rv, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shap_spinner_background));
            popupWindow.setTouchable(true);
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // With a background set and outside touches on, a tap outside dismisses the popup and
            // so unchecks the spinner.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Spinner.this.setChecked(false);
                }
            });
        }
        // The checked state drives the popup. Unchecking from onDismiss calls show(false) on a
        // window that is already closed.
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Spinner.this.show(isChecked);
            }
        });
    }

    /**
     * Requires init to have run. Returns null for positions at or beyond the item count.
     */
    public Object getItem(int position) {
        if (spinnerDialogListAdapter.getItemCount() > position) {
            return spinnerDialogListAdapter.getItem(position);
        }
        return null;
    }

    public void clear() {
        if (spinnerDialogListAdapter != null) {
            spinnerDialogListAdapter.clear();
        }
    }

    /**
     * true shows the popup below this view, and false closes it.
     */
    public void show(boolean isChecked) {
        if (popupWindow != null) {
            if (isChecked) {
                popupWindow.showAsDropDown(this);
            } else {
                popupWindow.dismiss();
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.wait_for_initialized), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires init to have run, since the adapter is created there.
     */
    public void notifyDataSetChanged() {
        spinnerDialogListAdapter.notifyDataSetChanged();
    }

    public enum Location {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * One object both receives item clicks and supplies each item's text and drawable.
     */
    public interface OnSpinnerItemListener extends SpinnerDialogListAdapter.OnItemClickListener {
        String getItemText(Object sender);

        Drawable getDrawable(Location location, String text, int postion);
    }


}

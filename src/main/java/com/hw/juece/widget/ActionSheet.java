/*
 * Shows a bottom sheet of buttons built entirely in code. Builder collects the items and options,
 * and show() attaches itself to a new fragment committed with a back-stack entry under a per-sheet
 * tag. onCreateView builds the dim background and the button panel, attaches them straight to the
 * content view and returns no fragment view. Each close path goes through dismiss(), which pops
 * that entry. onDestroyView then detaches the views and reports to the listener, with mIsCancel
 * telling a tapped other item apart from the other ways of closing.
 */
package com.hw.juece.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons rising from the bottom of the activity's content over a dim background. It
 * lives as a native Fragment on the back stack, so the back key closes it too; its views are added
 * to android.R.id.content and removed again when the fragment goes away.
 */
public class ActionSheet extends Fragment {

    public interface ActionSheetListener {
        /**
         * @param isCancel false only when the sheet closes because an other item was tapped
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /**
         * @param index 0-based position in the items given to setmOtherItems
         */
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * One button. Colours are R.color ids and icons R.drawable ids (0 for no icon); the pressed
     * values are shown while the button is held.
     */
    public static class Item {
        /**
         * Stored as resource ids and resolved through getColor and getDrawable only when the sheet
         * builds its buttons.
         */
        final int bgColor, bgPressedColor, icon, iconPressed, textColor, textPressedColor;
        final String text;

        public Item(int bgColor, int bgPressedColor, int icon, int iconPressed, int textColor, int textPressedColor, String text) {
            this.bgColor = bgColor;
            this.bgPressedColor = bgPressedColor;
            this.icon = icon;
            this.iconPressed = iconPressed;
            this.textColor = textColor;
            this.textPressedColor = textPressedColor;
            this.text = text;
        }
    }

    public static class Builder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private Item mCancelItem;
        /**
         * Starts empty, so a sheet with only a cancel item, or with no items at all, builds
         * without null checks.
         */
        private Item[] mOtherItems = new Item[0];
        /**
         * Passed to TextView.setTextSize(float), which treats it as scaled pixels.
         */
        private int mTextSize = 16; //sp
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        /**
         * Package-private; outside code gets a Builder through createBuilder.
         */
        Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelItem(Item cancelItem) {
            mCancelItem = cancelItem;
            return this;
        }

        public Builder setmOtherItems(Item... otherItems) {
            mOtherItems = otherItems;
            return this;
        }

        public Builder setmTextSize(int textSize) {
            mTextSize = textSize;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Adds the sheet to the fragment manager; it appears once the transaction runs.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.mBuilder = this;
            // identityHashCode makes the tag distinct for each sheet, so dismiss can pop exactly
            // this sheet's back-stack entry by name.
            String tag = "ActionSheet@" + System.identityHashCode(sheet);
            // commit() is asynchronous; onCreateView runs later on the main thread, so the
            // returned sheet has no views yet.
            mFragmentManager.beginTransaction().add(sheet, tag).addToBackStack(tag).commit();
            return sheet;
        }
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    private Builder mBuilder;
    private View mView;
    private boolean mDismissed;
    /**
     * Stays true for the back key, an outside tap and the cancel item; only a click on an other
     * item clears it.
     */
    private boolean mIsCancel = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mBuilder == null) {
            // Recreated by the system without its items; there is nothing to show.
            dismiss();
            return null;
        }
        Context context = getActivity();
        // Density is rounded to a whole multiplier: 1.5 gives 2 and 2.75 gives 3, so 10 * dp is 20
        // or 30 pixels.
        int dp = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        FrameLayout root = new FrameLayout(context);
        View bg = new View(context);
        bg.setBackgroundColor(0x88000000);
        // Always clickable, so touches never reach the screen underneath.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.mCancelableOnTouchOutside) {
                    dismiss();
                }
            }
        });
        root.addView(bg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(10 * dp, 10 * dp, 10 * dp, 10 * dp);
        // Clickable, so taps on the panel's padding or gaps are consumed there instead of reaching
        // the background and closing the sheet.
        panel.setClickable(true);
        for (int i = 0; i < mBuilder.mOtherItems.length; i++) {
            final int index = i;
            // The first item sits flush with the top of the panel; each later one sits dp below
            // the one before it.
            addButton(panel, mBuilder.mOtherItems[i], i == 0 ? 0 : dp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before dismiss, so the later onDismiss reports false; the click
                    // callback runs first, while the sheet is still added.
                    mIsCancel = false;
                    if (mBuilder.mListener != null) {
                        mBuilder.mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    dismiss();
                }
            });
        }
        if (mBuilder.mCancelItem != null) {
            // The cancel item sits 8 * dp below the others and only dismisses, so mIsCancel stays
            // true.
            addButton(panel, mBuilder.mCancelItem, 8 * dp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        Animation fade = new AlphaAnimation(0, 1);
        fade.setDuration(200);
        bg.startAnimation(fade);
        // Slides the panel up from one panel height below its place while the background fades in,
        // both over 200 ms.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(200);
        panel.startAnimation(slide);
        // Kept so onDestroyView can remove the tree from the content view; returning null leaves
        // the fragment without a view of its own.
        mView = root;
        ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(root);
        return null;
    }

    /**
     * A full-width button with the item's pressed/normal background and text colour, and its icon
     * just left of the centred text.
     */
    private void addButton(LinearLayout panel, Item item, int topMargin, View.OnClickListener listener) {
        Context context = panel.getContext();
        Resources res = context.getResources();
        LinearLayout button = new LinearLayout(context);
        button.setGravity(Gravity.CENTER);
        // Rounded exactly here, unlike dp in onCreateView: density 1.5 gives 12 * 1.5 + 0.5 =
        // 18.5, so 18 pixels.
        int pad = (int) (12 * res.getDisplayMetrics().density + 0.5f);
        button.setPadding(pad, pad, pad, pad);
        button.setBackgroundDrawable(states(new ColorDrawable(res.getColor(item.bgPressedColor)), new ColorDrawable(res.getColor(item.bgColor))));
        button.setOnClickListener(listener);
        TextView text = new TextView(context);
        // The text takes on the button's pressed state, so its colour and icon change whenever the
        // button is held.
        text.setDuplicateParentStateEnabled(true);
        text.setText(item.text);
        text.setTextSize(mBuilder.mTextSize);
        // A state list uses its first matching entry, so the pressed entry must come before the
        // empty catch-all.
        text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{res.getColor(item.textPressedColor), res.getColor(item.textColor)}));
        if (item.icon != 0) {
            // With iconPressed 0, the normal icon is used for both states.
            Drawable icon = states(res.getDrawable(item.iconPressed != 0 ? item.iconPressed : item.icon), res.getDrawable(item.icon));
            text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            text.setCompoundDrawablePadding(pad / 2);
        }
        button.addView(text);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        panel.addView(button, lp);
    }

    private static StateListDrawable states(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // An empty state set matches any state, so it must be added after the pressed entry.
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * Closes the sheet; the listener's onDismiss follows once the fragment is removed.
     */
    public void dismiss() {
        // mDismissed stops a second pop when several close paths fire, and isAdded skips a sheet
        // that is not attached yet or no longer attached.
        if (mDismissed || !isAdded()) {
            return;
        }
        mDismissed = true;
        // An inclusive pop by tag removes this sheet's entry and any entries added above it; the
        // pop runs asynchronously.
        getFragmentManager().popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onDestroyView() {
        // Only a sheet whose views were attached reports onDismiss, and clearing mView makes that
        // report happen at most once. A sheet recreated without a builder never sets mView, so
        // mBuilder is not touched.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            mView = null;
            if (mBuilder.mListener != null) {
                mBuilder.mListener.onDismiss(this, mIsCancel);
            }
        }
        super.onDestroyView();
    }
}

/*
 * Stand-in for SystemUI's QSDetailItems, the list in a tile's detail panel (SystemUI is not
 * served): one row per item, each calling back on a click, or the empty state when there are none.
 */
package com.android.systemui.qs;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QSDetailItems extends FrameLayout {

    private final LinearLayout mItemList;
    private final TextView mEmpty;
    private String mTag = "QSDetailItems";
    private Callback mCallback;

    public QSDetailItems(Context context) {
        super(context);
        mItemList = new LinearLayout(context);
        mItemList.setOrientation(LinearLayout.VERTICAL);
        mEmpty = new TextView(context);
        addView(mItemList);
        addView(mEmpty);
    }

    public static QSDetailItems convertOrInflate(Context context, View convert, ViewGroup parent) {
        if (convert instanceof QSDetailItems) {
            return (QSDetailItems) convert;
        }
        return new QSDetailItems(context);
    }

    public void setTagSuffix(String suffix) {
        mTag = "QSDetailItems." + suffix;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setItemsVisible(boolean visible) {
        mItemList.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setEmptyState(int icon, int text) {
        mEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
        mEmpty.setText(text);
    }

    /**
     * Rebuilds the rows at once, while SystemUI's posts the items to a handler and applies them
     * later; this stub also never calls onDetailItemDisconnect.
     */
    public void setItems(Item[] items) {
        final int count = items == null ? 0 : items.length;
        Log.d(mTag, "setItems " + count);
        mItemList.removeAllViews();
        mEmpty.setVisibility(count == 0 ? VISIBLE : GONE);
        for (int i = 0; i < count; i++) {
            final Item item = items[i];
            TextView row = new TextView(getContext());
            row.setText(item.line1);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0);
            row.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onDetailItemClick(item);
                }
            });
            mItemList.addView(row);
        }
    }

    public static class Item {
        public int icon;
        public CharSequence line1;
        public Object tag;
    }

    public interface Callback {
        void onDetailItemClick(Item item);
        void onDetailItemDisconnect(Item item);
    }
}

/*
 * Stand-in for SystemUI's QSTileImpl, the base of every quick-settings tile (SystemUI is not
 * served): clicks run the tile's handlers, refreshState updates its state in place, a long
 * press starts the tile's long-click intent through the ActivityStarter, and destroy runs the
 * tile's handleDestroy as SystemUI removes it.
 */
package com.android.systemui.qs.tileimpl;

import android.content.Context;
import android.content.Intent;

import com.android.systemui.Dependency;
import com.android.systemui.plugins.ActivityStarter;
import com.android.systemui.plugins.qs.DetailAdapter;
import com.android.systemui.plugins.qs.QSTile;
import com.android.systemui.qs.QSHost;

public abstract class QSTileImpl<TState extends QSTile.State> implements QSTile {

    protected final Context mContext;
    protected final TState mState;
    protected boolean mTileClick;
    private boolean mShowingDetail;

    protected QSTileImpl(QSHost host) {
        mContext = host.getContext();
        mState = newTileState();
    }

    public abstract TState newTileState();

    public abstract CharSequence getTileLabel();

    public abstract Intent getLongClickIntent();

    public abstract int getMetricsCategory();

    public abstract void setListening(boolean listening);

    protected abstract void handleClick();

    protected abstract void handleUpdateState(TState state, Object arg);

    protected void handleSecondaryClick() {
        handleClick();
    }

    protected DetailAdapter createDetailAdapter() {
        return null;
    }

    /**
     * Always null here, so createDetailAdapter is never used; SystemUI's returns the adapter that
     * createDetailAdapter builds.
     */
    public DetailAdapter getDetailAdapter() {
        return null;
    }

    protected void handleDestroy() {
    }

    public void destroy() {
        handleDestroy();
    }

    public void click() {
        handleClick();
    }

    public void secondaryClick() {
        handleSecondaryClick();
    }

    public void longClick() {
        Dependency.get(ActivityStarter.class).postStartActivityDismissingKeyguard(getLongClickIntent(), 0);
    }

    /**
     * Updates mState in place and at once, while SystemUI's posts the refresh to the tile's
     * handler.
     */
    public void refreshState() {
        handleUpdateState(mState, null);
    }

    public TState getState() {
        return mState;
    }

    public void showDetail(boolean show) {
        mShowingDetail = show;
    }

    public boolean isShowingDetail() {
        return mShowingDetail;
    }

    public static class ResourceIcon extends Icon {
        private final int mResId;

        private ResourceIcon(int resId) {
            mResId = resId;
        }

        public static Icon get(int resId) {
            return new ResourceIcon(resId);
        }
    }
}

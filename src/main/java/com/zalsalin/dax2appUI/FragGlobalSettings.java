/*
 * Fragment holding the volume leveller and bass enhancer switches plus a reset button for
 * universal settings. The host context must implement IDsFragObserver, which onAttach captures
 * before onCreateView uses it. Switch changes flow from onCheckedChanged into the effect, while
 * the host pulls effect state back by calling updateGlobalSettings, which also caches both states
 * so a recreated view starts from them.
 */
package com.zalsalin.dax2appUI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

public class FragGlobalSettings extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Both cached states start false and change only in updateGlobalSettings, so a view built
     * before the first update shows both switches off.
     */
    private boolean mvlState = false;        // Saved Volume Leveler state
    private boolean mbeState = false;        // Saved Bass Enhancer state

    private Switch mvlSwitch;
    private Switch mbeSwitch;
    private ImageView mResetButton;
    private IDsFragObserver mFObserver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A failed cast is rethrown with a message naming the context, since no other observer
            // is ever set.
            mFObserver = (IDsFragObserver) context;
        } catch (final ClassCastException e) {
            // The hosting context does not implement IDsFragObserver.
            throw new ClassCastException(context.toString() + " must implement IDsFragObserver");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragglobalsettings, container, false);

        // Obtain product version
        final String productVersion = DAXApplication.getInstance().getProductVersion();

        // Set reset button
        mResetButton = v.findViewById(R.id.globalSettingsResetButton);

        if (mResetButton != null) {
            // With no effect available this is false and the button is hidden; INVISIBLE, unlike
            // GONE, keeps its space in the layout.
            final boolean isUniversalSettingsModified = DsClientSettings.INSTANCE.isUniversalSettingsModified(mFObserver);

            if (isUniversalSettingsModified) {
                mResetButton.setVisibility(View.VISIBLE);
            } else {
                mResetButton.setVisibility(View.INVISIBLE);
            }

            mResetButton.setOnClickListener(this);
        }

        RelativeLayout beView = v.findViewById(R.id.beView);

        // On DS1 product versions, hide Bass Enhancer
        if (productVersion.substring(0, 3).equals("DS1")) {
            // The version string needs at least three characters or substring throws; hiding with
            // INVISIBLE keeps the space the row occupies.
            beView.setVisibility(View.INVISIBLE);
        } else {
            beView.setVisibility(View.VISIBLE);
        }


        // Limit Volume Leveler text view width to twice the width of an IEQ bar
        TextView textView = v.findViewById(R.id.vlText);
        // The width is cast to int before doubling, so a width of 80.7 gives a limit of 160
        // pixels.
        textView.setMaxWidth(2 * (int) DAXApplication.getInstance().getIeqViewWidth());

        // Set Volume Leveler switch state
        mvlSwitch = v.findViewById(R.id.vlButton);
        // The listener is attached before setChecked, so restoring a cached state that differs
        // from the switch's current one runs onCheckedChanged, which may write it to the effect.
        mvlSwitch.setOnCheckedChangeListener(this);
        mvlSwitch.setChecked(mvlState);

        // Set Bass Enhancer switch state
        mbeSwitch = v.findViewById(R.id.beButton);
        mbeSwitch.setOnCheckedChangeListener(this);
        mbeSwitch.setChecked(mbeState);

        // Position Bass Enhancer toggle for non-tablet layouts
        boolean tabletLayout = getResources().getBoolean(R.bool.tabletLayout);

        if (!tabletLayout) {
            final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            beView.measure(w, h);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) beView.getLayoutParams();
            // Start margin equals two IEQ bar widths plus two spacings, for example width 80 and
            // spacing 16 give 192 pixels.
            params.setMarginStart(2 * (int) DAXApplication.getInstance().getIeqViewWidth() +
                    2 * getResources().getDimensionPixelOffset(R.dimen.ieq_horizontal_spacing_normal));
            beView.setLayoutParams(params);
        }

        return v;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the effect is reset here; the switches and the button's visibility catch up when
        // updateGlobalSettings next runs.
        if (R.id.globalSettingsResetButton == id) {
            DsClientSettings.INSTANCE.resetUniversalSettings(mFObserver);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        final DsClientSettings clientSettings = DsClientSettings.INSTANCE;

        switch (id) {
            case R.id.vlButton:
                try {
                    // Writing only on a mismatch means a setChecked that already mirrors the
                    // effect causes no write back. Any exception is printed and swallowed, leaving
                    // the switch showing the user's choice.
                    if (isChecked != clientSettings.getVolumeLevellerOn(mFObserver)) {
                        clientSettings.setVolumeLevellerOn(mFObserver, isChecked);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.beButton:
                try {
                    if (isChecked !=
                            clientSettings.getBassEnhancerOn(mFObserver)) {
                        clientSettings.setBassEnhancerOn(mFObserver, isChecked);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void updateGlobalSettings() {
        // Before onAttach there is no observer, so the cached states and switches are left as they
        // are.
        if (mFObserver != null) {
            // Update VL state
            mvlState = DsClientSettings.INSTANCE.getVolumeLevellerOn(mFObserver);
            // setChecked is skipped when the switch already matches, and when it does run the
            // handler finds the effect equal and writes nothing.
            if (mvlSwitch != null && mvlSwitch.isChecked() != mvlState) {
                mvlSwitch.setChecked(mvlState);
                mvlSwitch.invalidate();
            }
            // Update BE state
            mbeState = DsClientSettings.INSTANCE.getBassEnhancerOn(mFObserver);
            if (mbeSwitch != null && mbeSwitch.isChecked() != mbeState) {
                mbeSwitch.setChecked(mbeState);
                mbeSwitch.invalidate();
            }
        }
        if (mResetButton != null) {
            final boolean isUniversalSettingsModified = DsClientSettings.INSTANCE.isUniversalSettingsModified(mFObserver);

            if (isUniversalSettingsModified) {
                mResetButton.setVisibility(View.VISIBLE);
            } else {
                mResetButton.setVisibility(View.INVISIBLE);
            }
        }
        // Refresh the GEQ view when no bar is selected
        if (getView() != null) {
            // getView is null before the view is created or after it is torn down, so the refresh
            // is skipped then.
            GeqView geqView = getView().findViewById(R.id.geqView);

            if ((geqView != null) && (geqView.mSelectedBar == -1)) {
                geqView.onUpdateGeqData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getView() != null) {
            ViewGroup parent = (ViewGroup) getView().getParent();
            if (parent != null) {
                parent.removeView(getView());
            }
        }
    }

}

/*
 * Lists the tuning devices reported for the headphone port and lets the user pick one.
 * onCreateView gets the audio effect, builds the adapter from the effect's device list, and wires
 * up clicks that store the chosen name back into the effect. The adapter puts the default name
 * first and reads the current selection into mSelectedPosition. It colors the selected row when
 * drawing, and each click updates the index and redraws the list.
 */
package com.zalsalin.dax2appUI.headphoneTuning;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax2appUI.IDsFragObserver;
import com.zalsalin.dax2appUI.R;

public class FragHeadPhoneTuning extends Fragment {

    private DolbyAudioEffect mDolbyAudio;
    private ListView mTuningsListView;
    private TuningListAdapter mTuningListAdapter;
    /**
     * Because this field is static, the index is shared by all instances of this fragment and is
     * kept when the fragment is recreated in the same process.
     */
    private static int mSelectedPosition;

    public FragHeadPhoneTuning(DolbyAudioEffect dolbyAudioEffect){
        mDolbyAudio = dolbyAudioEffect;
    }

    /**
     * Used when the framework recreates the page; the effect then comes from the host activity.
     */
    public FragHeadPhoneTuning(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.headphone_tuning, container, false);
        // This is null only when the no-argument constructor was used. The host activity must
        // implement IDsFragObserver, or the cast throws.
        if (mDolbyAudio == null)
            mDolbyAudio = ((IDsFragObserver) getActivity()).getDolbyAudioEffect();

        mTuningsListView = v.findViewById(R.id.tuningsListView);
        try {
            // If building the adapter throws, the list stays empty.
            mTuningListAdapter = new TuningListAdapter(mDolbyAudio.getTuningDevicesList(DaxTuningApiConstants.DEFAULT_HEADPHONE_PORT));
            mTuningsListView.setAdapter(mTuningListAdapter);
        }catch (Exception e){
            Log.e("FragHeadPhoneTuning","Invalid Tuning Device List!");
        }

        mTuningsListView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Set list values to show selected position
            mSelectedPosition = position;
            // Get selected tuning name
            String tuningName = (String)mTuningsListView.getItemAtPosition(position);
            mDolbyAudio.setSelectedTuningDevice(DaxTuningApiConstants.DEFAULT_HEADPHONE_PORT,tuningName);
            // Redraws the rows so that getView moves the highlight to the new index.
            mTuningListAdapter.notifyDataSetChanged();
        });

        return v;
    }

    private class TuningListAdapter extends ArrayAdapter<String> {
        TuningListAdapter(String[] list) {

            super(getActivity(), android.R.layout.simple_list_item_1);

            // For example, a device list {A, default, B} yields the rows [default, A, B], so the
            // default always sits at position 0.
            add(DaxTuningApiConstants.DEFAULT_NAME);
            for (String listItem : list) {
                // the default tuning was already added first
                if (!listItem.equals(DaxTuningApiConstants.DEFAULT_NAME)) {
                    add(listItem);
                }
            }

            try {
                String tuningName = mDolbyAudio.getSelectedTuningDevice(DaxTuningApiConstants.DEFAULT_HEADPHONE_PORT);
                // getPosition returns -1 for a name that is not in the list, and then no row is
                // highlighted.
                mSelectedPosition = getPosition(tuningName);

            } catch (Exception e) {
                Log.e("FragHeadPhoneTuning", "Uninitialized selected position!");
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView,
                            @NonNull ViewGroup parent) {
            TextView row = (TextView) super.getView(position, convertView, parent);
            if (position == 0) {
                // Shows a string resource in place of the raw default name, while the stored item
                // stays the same.
                row.setText(getString(R.string.default_headphone));
            }
            if (mSelectedPosition == position) {
                row.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorHpTuningSelectedText));
            } else {
                row.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorHpTuningText));
            }
            return row;
        }
    }
}

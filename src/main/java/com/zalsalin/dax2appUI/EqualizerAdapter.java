package com.zalsalin.dax2appUI;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The three IEQ presets (open, rich, focused) of a profile panel. Selection 3 is Off, none of the
 * three.
 */
class EqualizerAdapter extends BaseAdapter {

    interface IPresetListener {
        /**
         * updateClient is true for the user's own choice, which is stored, and false for a selection
         * set by the app, which only refreshes the UI.
         */
        void onPresetChanged(int IeqSelection, boolean updateClient);
    }

    /**
     * Both arrays are indexed by row position, and their length, 3, is the row count. Off,
     * selection 3, has no row and no icon.
     */
    private int[] imgIdForIeqOn = {R.drawable.ic_open_on_ieq, R.drawable.ic_rich_on_ieq, R.drawable.ic_focus_on_ieq};
    private int[] imgIdForIeqOff = {R.drawable.ic_open_off_ieq, R.drawable.ic_rich_off_ieq, R.drawable.ic_focus_off_ieq};
    private Context mContext;
    private IPresetListener mListener;
    /**
     * Starts at Off, so no row is highlighted until a selection is set.
     */
    private int mIeqSelection = 3;

    EqualizerAdapter(Context context, IPresetListener listener) {
        mContext = context;
        mListener = listener;
    }

    public int getCount() {
        return imgIdForIeqOn.length;
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The touch listener is attached once, when the row view is made. A reused view keeps it,
        // and only the tag below changes.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated without a parent, so the layout parameters of the item's root are not
            // applied.
            convertView = inflater.inflate(R.layout.equalizer_list_item, null);
            convertView.setOnTouchListener(new EqualizerAdapterTouchListener(this));
        }
        // The row's position, read back when it is touched.
        convertView.setTag(position);
        ImageView icon = convertView.findViewById(R.id.icon);
        LinearLayout layout = convertView.findViewById(R.id.equalizerListViewLayout);
        // Selection 3 matches no position, so all three rows show their off icon and plain
        // background.
        if (position == mIeqSelection) {
            layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_blue_shadow));
            icon.setImageResource(imgIdForIeqOn[position]);
        } else {
            layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_with_shadow));
            icon.setImageResource(imgIdForIeqOff[position]);
        }
        return convertView;
    }

    void setIeqSelection(int ieqSelection) {
        mIeqSelection = ieqSelection;
        notifyDataSetChanged();
        // The listener is told with updateClient false, so an app-set selection only refreshes the
        // UI.
        mListener.onPresetChanged(ieqSelection, false);
    }

    /**
     * A row is chosen when the touch on it is released.
     */
    boolean onRowTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The Integer tag set in getView; it is always in 0..2.
            mIeqSelection = (Integer) view.getTag();
            notifyDataSetChanged();
            mListener.onPresetChanged(mIeqSelection, true);
        }
        // Returning true for every action, including ACTION_DOWN, keeps the gesture coming to this
        // row until ACTION_UP.
        return true;
    }
}

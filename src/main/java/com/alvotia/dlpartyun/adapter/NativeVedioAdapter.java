/*
 * Shows offline videos as rows and keeps each checkbox state in isCheckMap, keyed by list
 * position. The constructor sets every position to false. The checkbox listener writes states
 * back, and a rebound row reads its state again, so selections survive view recycling. Callers
 * read the selections through getCheckMap and drop items with remove.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.Audio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Offline video rows (name, size, date) with a delete checkbox while Audio.isCanRemove().
 */
public class NativeVedioAdapter extends BaseAdapter {

    List<Audio> vedios;
    LayoutInflater mInflater;
    Context mContext;
    /**
     * Maps a row position to its checked state. It is shared by the listener, which writes, and by
     * getView, which reads when a row is rebound.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public NativeVedioAdapter(Context mContext, List<Audio> vedios) {
        this.mContext = mContext;
        this.vedios = vedios;
        this.mInflater = LayoutInflater.from(this.mContext);
        configCheckMap(false);
    }

    /**
     * Sets each position from 0 to size minus 1 to bool, for example true to select all. Rows show
     * the new state the next time they are bound.
     */
    public void configCheckMap(boolean bool) {
        for (int i = 0; i < vedios.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    @Override
    public int getCount() {
        return vedios.size();
    }

    @Override
    public Object getItem(int position) {
        return vedios.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHoldler holder;
        Audio vedio = vedios.get(position);
        if (convertView == null) {
            holder = new ViewHoldler();
            convertView = mInflater.inflate(R.layout.listview_item_native_vedio, null, false);
            holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.vedioName = (TextView) convertView.findViewById(R.id.native_vedio_name);
            holder.vedioSize = (TextView) convertView.findViewById(R.id.native_vedio_size);
            holder.vedioTime = (TextView) convertView.findViewById(R.id.native_vedio_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoldler) convertView.getTag();
        }

        if (vedio.isCanRemove()) {
            holder.check.setVisibility(View.VISIBLE);
            // The listener is replaced before setChecked. Any change event that setChecked fires
            // then writes to this row's position, not to the position the recycled view showed
            // before.
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isCheckMap.put(position, isChecked);
                }
            });
            // A position missing from the map, such as an item added after configCheckMap ran,
            // falls back to false. Unboxing a null in setChecked would throw.
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.check.setChecked(isCheckMap.get(position));
        } else {
            // A row that cannot be removed only hides its box; its entry in the map is left
            // unchanged.
            holder.check.setVisibility(View.GONE);
        }

        holder.vedioName.setText(vedio.getItemName());
        // The item size is a byte count held in a string. A value that is not a decimal long makes
        // parseLong throw NumberFormatException. formatFileSize turns the count into a short text
        // with a unit.
        holder.vedioSize.setText(Formatter.formatFileSize(mContext, Long.parseLong(vedio.getItemSize())));
        holder.vedioTime.setText(vedio.getItemTime());
        return convertView;
    }

    /**
     * Removes the item from the list only. The map keys stay as they were, and the redraw is left
     * to the caller.
     */
    public void remove(int position) {
        vedios.remove(position);
    }

    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    class ViewHoldler {
        CheckBox check;
        TextView vedioName;
        TextView vedioSize;
        TextView vedioTime;
    }
}

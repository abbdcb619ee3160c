/*
 * Lists a member's voice recordings, one row per clip, each labelled by its position. On every
 * bind the row gets a VoiceAsynPlayClickListener that holds the row's icon and progress bar, the
 * hosting Activity, the clip URL and this adapter. Playback and download are handled inside that
 * listener.
 */
package com.alvotia.dlpartyun.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.PersonInfoVoice;
import com.alvotia.dlpartyun.widget.voice.VoiceAsynPlayClickListener;

import java.util.List;

/**
 * Recordings a member uploaded for an activity. A tap downloads the clip (once) and plays it; a
 * tap while one plays stops it.
 */
public class PersonInfoVoiceAdapter extends BaseAdapter {

    List<PersonInfoVoice> list;
    Context mContext;
    LayoutInflater inflater;

    public PersonInfoVoiceAdapter(List<PersonInfoVoice> list, Context context) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so getView is never called on it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows have no holder. The icon, the progress bar and the label are looked up again on
            // each bind.
            convertView = inflater.inflate(R.layout.listview_item_person_info_voice, null);
        }
        ImageView voiceIcon = (ImageView) convertView.findViewById(R.id.person_info_voice_icon);
        // The progress bar is handed to the listener together with the icon, so that it can show
        // state on this row.
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.person_info_voice_progress);
        ((TextView) convertView.findViewById(R.id.person_info_voice_name)).setText("录音" + (position + 1));
        // The listener is replaced on every bind, so a recycled row plays the clip of its current
        // position. mContext must be an Activity, or the cast throws ClassCastException.
        convertView.setOnClickListener(new VoiceAsynPlayClickListener(voiceIcon, progressBar, (Activity) mContext,
                list.get(position).getVoiceUrl(), this));
        return convertView;
    }
}

/*
 * Shows a dialog listing the configured time zones, with a given zone as the starting selection,
 * and reports the picked zone through the callback before closing. newInstance builds it, calling
 * init and storing the starting zone. onCreateView then places the list inside the base dialog's
 * content area.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.CheckableListAdapter;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.TimeZone;
import com.draderio.dialog.SimpleDialogFragment;

public class SettingsTimeZoneFragment extends SimpleDialogFragment {
    public String TAG = SettingsTimeZoneFragment.class.getSimpleName();
    private TimeZone timeZone;

    /**
     * Passes the cancel, empty and time zone strings and the callback to init, then keeps the
     * starting zone for onCreateView.
     */
    public static SettingsTimeZoneFragment newInstance(TimeZone timeZone, OnCallBackImpl onCallBack) {
        SettingsTimeZoneFragment fragment = new SettingsTimeZoneFragment();
        fragment.init(R.string.cancel, R.string.empty, R.string.time_zone, onCallBack);
        fragment.timeZone = timeZone;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        View mRoot = inflater.inflate(R.layout.dlg_select_from_list_view2, container, false);
        ((TextView) mRoot.findViewById(R.id.spinner_text)).setText(R.string.time_zone_text);

        // Rows come from ConfigInfo's time zone list, each shown in side_name_textview.
        final CheckableListAdapter<TimeZone> adapter = new CheckableListAdapter<>(getActivity(), R.layout.side_list_item, R.id.side_name_textview, ConfigInfo.getTimeZones());

        ListView listView = (ListView) mRoot.findViewById(R.id.spinner_listview);
        listView.setAdapter(adapter);
        // The list's tag holds the current selection, starting as the zone given to newInstance.
        listView.setTag(timeZone);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((View) view.getParent()).setTag(adapter.getItem(i));
                adapter.notifyDataSetChanged();
                // Reports the chosen zone, then closes the dialog at once.
                onCallBack.onCallBack(adapter.getItem(i));
                dismiss();
            }
        });

        // The list goes into the base dialog's content area, and the base view is what gets
        // returned.
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }

}

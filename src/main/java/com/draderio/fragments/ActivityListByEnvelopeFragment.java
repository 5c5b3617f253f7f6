/*
 * Lists the activities an envelope entity already holds, with no network request, either as a
 * dialog or embedded. onCreate picks the style by device type. onCreateView shows the dialog
 * header only in dialog mode and the column header only for an embedded tablet view. It also
 * toggles an empty-state text when the envelope has no activities.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.EnvelopeActivityAdapter;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.ProfileEntity;

import java.util.ArrayList;

public class ActivityListByEnvelopeFragment extends DialogFragment {
    public static String TAG = ActivityListByEnvelopeFragment.class.getSimpleName();
    /**
     * An instance field, unlike the static adapter in the document variant; it is built only while
     * null, so a recreated view in the same instance reuses it.
     */
    public EnvelopeActivityAdapter envelopeActivityAdapter;
    private EnvelopeEntity envelopeEntity;

    public static ActivityListByEnvelopeFragment newInstance(EnvelopeEntity envelopeEntity) {
        ActivityListByEnvelopeFragment fragment = new ActivityListByEnvelopeFragment();
        // Held in a field rather than in arguments; onCreateView needs it non-null.
        fragment.envelopeEntity = envelopeEntity;
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ProfileEntity.isTablet) {
            setStyle(STYLE_NO_FRAME, R.style.DraderioTheme);
        } else {
            setStyle(STYLE_NO_FRAME, R.style.DraderioDialog);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.envelope_activity_fragment, container, false);
        if (getShowsDialog()) {
            mRoot.findViewById(R.id.dialog_header).setVisibility(View.VISIBLE);
            getDialog().getWindow().setGravity(49);
        }
        mRoot.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityListByEnvelopeFragment.this.getDialog().dismiss();
            }
        });
        ListView listView = (ListView) mRoot.findViewById(R.id.activity_listview);
        // The column header shows only on a tablet outside dialog mode. For example, a phone
        // embedded view hides it, a tablet dialog hides it, and a tablet embedded view colours it
        // and titles its two columns.
        if (!ProfileEntity.isTablet || getShowsDialog()) {
            mRoot.findViewById(R.id.header).setVisibility(View.GONE);
        } else {
            mRoot.findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.table_header_bg));
            ((TextView) mRoot.findViewById(R.id.left_text)).setText(R.string.user_activity);
            ((TextView) mRoot.findViewById(R.id.right_text)).setText(R.string.date_time);
        }
        // The data is loaded and notified before setAdapter, so the list sees it as soon as the
        // adapter is attached.
        if (envelopeActivityAdapter == null) {
            envelopeActivityAdapter = new EnvelopeActivityAdapter(getActivity(), new ArrayList<>());
            envelopeActivityAdapter.setActivityEntityList(envelopeEntity.getEnvelopeActivities());
            envelopeActivityAdapter.notifyDataSetChanged();
        }
        listView.setAdapter(envelopeActivityAdapter);
        // A null activity list and an empty one both count as empty, and either shows the
        // placeholder text.
        if (envelopeEntity.getEnvelopeActivities() == null || envelopeEntity.getEnvelopeActivities().size() == 0) {
            mRoot.findViewById(R.id.no_item_text).setVisibility(View.VISIBLE);
        } else {
            mRoot.findViewById(R.id.no_item_text).setVisibility(View.GONE);
        }
        return mRoot;
    }
}

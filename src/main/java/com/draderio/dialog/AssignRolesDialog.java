/*
 * A role list whose rows, when tapped, open a signer picker; each pick stores role to signer in
 * one map that the list adapter shares. Continue dismisses the dialog and hands that same map to
 * the callback. The map may be partial or empty.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.AssignRolesAdapter;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.fragments.OnCallBackImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Before an envelope with pre-tagged documents is sent, each template role of those documents is
 * given one of the envelope's signers. The callback gets the role name to signer map.
 */
public class AssignRolesDialog extends SimpleDialogFragment {
    /**
     * Tag used to identify this dialog.
     */
    public static String TAG = AssignRolesDialog.class.getSimpleName();

    /**
     * Adapter modes: VIEW shows the assignments read-only, EDIT lets them be changed.
     */
    public static int VIEW = 1;
    public static int EDIT = 2;

    private List<String> roles = new ArrayList<>();
    private ArrayListEntity<EnvelopeUserEntity> signers;
    /**
     * This same map instance is given to the adapter, so puts made here show after
     * notifyDataSetChanged.
     */
    private HashMap<String, EnvelopeUserEntity> assignedRoles = new HashMap<>();

    /**
     * roles is the comma-separated list of role names the server returns.
     */
    public static AssignRolesDialog newInstance(String roles, ArrayListEntity<EnvelopeUserEntity> signers,
                                                OnCallBackImpl<HashMap<String, EnvelopeUserEntity>> onCallBack) {
        AssignRolesDialog dialog = new AssignRolesDialog();
        // Passes the cancel and continue button texts, the title and the callback to the base
        // dialog.
        dialog.init(R.string.cancel, R.string.continue_text, R.string.assign_roles_title, onCallBack);
        // Blank or padded parts are skipped and trimmed. For example, "a, ,b," gives roles a and
        // b; an empty string gives none; duplicates are kept. A null roles throws
        // NullPointerException.
        for (String role : roles.split(",")) {
            if (role.trim().length() > 0) {
                dialog.roles.add(role.trim());
            }
        }
        // Stored by reference, not copied.
        dialog.signers = signers;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, and added to dialogContent once setup is done.
        View mRoot = inflater.inflate(R.layout.dlg_assign_roles, dialogContent, false);

        final AssignRolesAdapter assignRolesAdapter = new AssignRolesAdapter(getActivity(), EDIT, roles, assignedRoles);
        ListView rolesListView = (ListView) mRoot.findViewById(R.id.assign_roles_list);
        rolesListView.setAdapter(assignRolesAdapter);
        rolesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String role = assignRolesAdapter.getItem(position);
                // The signers are listed by name; the picked one takes the role.
                ArrayAdapter<EnvelopeUserEntity> signersAdapter = new ArrayAdapter<EnvelopeUserEntity>(getActivity(),
                        R.layout.simple_list_item, R.id.text_view, signers) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = super.getView(position, convertView, parent);
                        ((TextView) row.findViewById(R.id.text_view)).setText(getItem(position).getUserName());
                        return row;
                    }
                };
                SimpleListDialogFragment.newInstance(signersAdapter, R.string.select_signer, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        // A second pick for the same role replaces the first, and one signer may
                        // take several roles.
                        assignedRoles.put(role, (EnvelopeUserEntity) object);
                        assignRolesAdapter.notifyDataSetChanged();
                    }
                }).show(getFragmentManager(), null);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Roles never picked are absent from the map the callback gets.
                dismiss();
                onCallBack.onCallBack(assignedRoles);
            }
        });

        dialogContent.addView(mRoot);
        return parentView;
    }
}

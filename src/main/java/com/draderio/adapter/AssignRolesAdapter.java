/*
 * Lists role names and, next to each, the user assigned to it in a map keyed by role name,
 * rendering by mode. In VIEW mode an assigned user is green and an unassigned role shows the empty
 * placeholder string; in any other mode an assigned user is black and an unassigned role stays
 * blank. The role list and map are kept by reference from the constructor, so the caller updates
 * them and then refreshes the list.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.dialog.AssignRolesDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AssignRolesAdapter extends ArrayAdapter<String> {

    /**
     * Both initial collections are replaced by the constructor's arguments.
     */
    private List<String> rolesList = new ArrayList<>();
    private Context context;
    private HashMap<String, EnvelopeUserEntity> assignedRoles = new HashMap<String, EnvelopeUserEntity>();
    private int mode;

    public AssignRolesAdapter(Context context, int mode, List<String> rolesList, HashMap<String, EnvelopeUserEntity> assignedRoles) {
        super(context, R.layout.assign_role_item);
        this.context = context;
        this.rolesList = rolesList;
        this.assignedRoles = assignedRoles;
        this.mode = mode;
    }

    public List<String> getRolesList() {
        return rolesList;
    }

    @Override
    public int getCount() {
        return rolesList.size();
    }

    @Override
    public String getItem(int position) {
        return rolesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleCache roleCache;
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.assign_role_item, parent, false);
            roleCache = new RoleCache(convertView);
            convertView.setTag(roleCache);
        } else {
            roleCache = (RoleCache) convertView.getTag();
        }
        final String role = getItem(position);
        // capitalize only uppercases the first character, so "buyer" shows as "Buyer" and the rest
        // of the text is kept as it is.
        roleCache.roleTextView.setText(StringUtils.capitalize(role));
        // The lookup uses the raw role string, not the capitalized text, so map keys must match
        // the entries in rolesList exactly.
        if (assignedRoles.get(role) != null) {
            roleCache.userTextView.setText(assignedRoles.get(role).getUserName());
            roleCache.userTextView.setTextColor(mode==AssignRolesDialog.VIEW?context.getResources().getColor(R.color.green_zone):context.getResources().getColor(R.color.black));
        } else {
            roleCache.userTextView.setText(mode==AssignRolesDialog.VIEW?context.getResources().getString(R.string.text_empty):"");
            // Unassigned roles are gray in every mode.
            roleCache.userTextView.setTextColor(context.getResources().getColor(R.color.gray));
        }
        return convertView;
    }

    /**
     * Holds the two text views of a row, found once per inflated view.
     */
    private static final class RoleCache {

        private final TextView roleTextView;
        private final TextView userTextView;

        private RoleCache(View base) {
            this.roleTextView = (TextView) base.findViewById(R.id.role_textview);
            this.userTextView = (TextView) base.findViewById(R.id.user_textview);
        }

    }

}

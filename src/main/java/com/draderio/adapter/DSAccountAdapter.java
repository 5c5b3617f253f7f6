/*
 * Adapts a list of User objects to rows of R.layout.simple_list_item, where each row shows the
 * user's account name in R.id.text_view.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvoza.bizobj.User;
import com.draderio.R;

import java.util.List;

/**
 * Lists the e-signing accounts of one login by account name, for the account picker.
 */
public class DSAccountAdapter extends ArrayAdapter<User> {

    public DSAccountAdapter(Context context, List<User> users) {
        super(context, R.layout.simple_list_item, R.id.text_view, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills R.id.text_view with the item's
        // toString(); the next line overwrites that text, so the row shows getAccountName().
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.text_view)).setText(getItem(position).getAccountName());
        return view;
    }
}

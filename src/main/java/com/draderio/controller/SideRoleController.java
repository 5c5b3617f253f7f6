/*
 * Lets the user pick one side and one role inside a given layout, storing each choice as the tag
 * of its list view. getLayout must run first: it finds both lists, builds their adapters and
 * either binds them to ListViews on tablets or inflates each row by hand into LinearLayouts on
 * other devices. A side click goes through sideOnClickListener, which may ask for confirmation
 * first, while a role click sets its tag directly. getSideRole reads both tags back and shows a
 * validation dialog if either is missing.
 */
package com.draderio.controller;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.adapter.CheckableListAdapter;
import com.draderio.adapter.SideListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserType;
import com.draderio.dialog.SimpleDialog;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.DialogUtils;

import java.util.List;

public class SideRoleController {
    LinearLayout layout;
    UserEntity user;
    Context context;
    String countryId;
    /**
     * Pixel size of the control_padding dimension, applied to the rows built by hand on non-tablet
     * devices.
     */
    int padding;

    List<Side> sides;
    /**
     * Typed as View because it is a ListView on tablets and a LinearLayout otherwise; its tag
     * holds the selected Side.
     */
    View sideList;
    /**
     * Same dual type as sideList; its tag holds the selected Role.
     */
    View roleList;

    SideListAdapter sideAdapter;
    CheckableListAdapter roleAdapter;
    /**
     * When true, changing to a different side asks the user first, except for independent agents.
     */
    boolean needChangeSideConfirmation;
    OnCallBackImpl backCallBack;
    OnCallBackImpl saveCallBack;

    public SideRoleController(Context context, LinearLayout layout, UserEntity user, String countryId, List<Side> sides){
        this(context, layout, user, countryId, sides, false);
    }

    public SideRoleController(Context context, LinearLayout layout, UserEntity user, String countryId, List<Side> sides, boolean needChangeSideConfirmation){
        this.layout = layout;
        this.context = context;
        this.user = user;
        this.countryId = countryId;
        padding = context.getResources().getDimensionPixelSize(R.dimen.control_padding);
        this.sides = sides;
        this.needChangeSideConfirmation = needChangeSideConfirmation;
    }

    public LinearLayout getLayout() {
        // Must run before any other method, since it assigns sideList, roleList and both adapters
        // that the rest of the class uses.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sideList = layout.findViewById(R.id.side_list);
        roleList = layout.findViewById(R.id.role_list);

        // With no sides, the list and its select_side_list header are hidden, but the adapter is
        // still built on the empty list.
        if(sides.size() == 0){
            sideList.setVisibility(View.GONE);
            layout.findViewById(R.id.select_side_list).setVisibility(View.GONE);
        }
        sideAdapter = new SideListAdapter(context, sides, R.layout.side_list_item, ProfileEntity.isTablet);
        // The role choices come from ConfigInfo for the country given to the constructor.
        roleAdapter = new CheckableListAdapter<>(context, R.layout.side_list_item, R.id.side_name_textview, ConfigInfo.getRolesByCountry(countryId));

        if(ProfileEntity.isTablet)
        {
            updateUserInfo();

            ((ListView) sideList).setAdapter(sideAdapter);
            ((ListView) sideList).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Routed through sideOnClickListener so the confirmation rule applies on
                    // tablets too.
                    sideOnClickListener(sideAdapter.getItem(position));
                }
            });
            ((ListView) roleList).setAdapter(roleAdapter);
            ((ListView) roleList).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // A role change needs no confirmation: the tag is replaced and the list is
                    // told to redraw.
                    roleList.setTag(roleAdapter.getItem(position));
                    roleAdapter.notifyDataSetChanged();
                }
            });
        }
        else
        {
            updateUserInfo();
            sideListDraw();
            roleListDraw();
        }

        return layout;
    }

    /**
     * Rebuilds every role row from scratch; it is called again after each role click so all rows
     * are rebuilt.
     */
    private void roleListDraw(){
        ((LinearLayout)roleList).removeAllViews();
        for (int i=0; i<ConfigInfo.getRolesByCountry(countryId).size(); i++)
        {
            // Passing null as the convert view makes the adapter create a fresh row each time.
            View view = roleAdapter.getView(i, null, (LinearLayout)roleList);
            // Captured as final so each row's listener keeps its own role.
            final Role role = (Role)roleAdapter.getItem(i);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    roleList.setTag(role);
                    roleListDraw();
                }
            });
            // Rows added by hand get the selector background and padding here, since no ListView
            // supplies them.
            view.setBackgroundResource(R.drawable.control_light_selector);
            view.setPadding(padding,padding,padding,padding);
            ((LinearLayout)roleList).addView(view);
        }
    }

    /**
     * Rebuilds every side row from scratch, in the same way as roleListDraw.
     */
    private void sideListDraw(){
        ((LinearLayout)sideList).removeAllViews();
        for (int i=0; i<sideAdapter.getCount(); i++)
        {
            View view = sideAdapter.getView(i, null, (LinearLayout)sideList);
            final Side side = sideAdapter.getItem(i);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    sideOnClickListener(side);
                }
            });
            view.setBackgroundResource(R.drawable.control_light_selector);
            // Side rows get padding only on the left and top, unlike role rows, which are padded
            // on all sides.
            view.setPadding(padding,padding,0,0);
            ((LinearLayout)sideList).addView(view);
        }
    }

    public void sideOnClickListener(final Side side)
    {
        // ask for confirmation if the user is not an independent agent and the side changed
        if(needChangeSideConfirmation && UserData.getInstance().getUser().getUserType() != UserType.IndependentAgent && sideList.getTag() != side)
        {
            // The tag is compared by reference, so clicking the Side object already selected skips
            // this dialog and just redraws.
            final SimpleDialog simpleDialog = new SimpleDialog(context, context.getString(R.string.confirm_change_side_title)
                    , context.getString(R.string.confirm_change_side_text), true, true, null);
            simpleDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    simpleDialog.dismiss();
                    // set side
                    sideList.setTag(side);
                    // update UI
                    refreshSides();
                }
            });
            simpleDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    simpleDialog.dismiss();
                }
            });
            // Not cancelable, so only the confirm or cancel button closes it; cancel leaves the
            // old side in place.
            simpleDialog.setCancelable(false);
            simpleDialog.show();
        } else {
            // set side
            sideList.setTag(side);
            // update UI
            refreshSides();
        }
    }

    /**
     * On tablets the ListView redraws from its adapter; otherwise the rows are rebuilt by hand.
     */
    public void refreshSides()
    {
        if(ProfileEntity.isTablet)
            sideAdapter.notifyDataSetChanged();
        else
            sideListDraw();
    }

    /**
     * Sets both selections directly, without the confirmation step; passing null for either makes
     * getSideRole fail validation afterwards.
     */
    public void update(Object side, Object role, UserEntity userEntity)
    {
        user = userEntity;
        updateUserInfo();
        sideList.setTag(side);
        roleList.setTag(role);
        sideAdapter.notifyDataSetChanged();
        roleAdapter.notifyDataSetChanged();

        if(!ProfileEntity.isTablet)
        {
            sideListDraw();
            roleListDraw();
        }
    }

    /**
     * Hides the user_info block when there is no user; otherwise shows it and lets the user entity
     * fill the layout.
     */
    public void updateUserInfo(){
        if(user == null)
            layout.findViewById(R.id.user_info).setVisibility(View.GONE);
        else {
            layout.findViewById(R.id.user_info).setVisibility(View.VISIBLE);
            user.fillUserInfo(layout);
        }
    }

    /**
     * Returns {side, role} when both are chosen; otherwise shows a dialog and returns null, so
     * callers must check for null.
     */
    public Object[] getSideRole(){
        if(sideList.getTag() == null || roleList.getTag() == null){
            DialogUtils.create(context, R.string.validation_message, R.string.role_side_required).show();
            return null;
        } else {
            return new Object[]{sideList.getTag(), roleList.getTag()};
        }
    }

}

/*
 * Lets the user pick people who are not yet in a room, optionally set each one's side and role,
 * and invite them. The list is fetched through GetUsersNotInRoomCommand and cached in a static
 * SoftReference that newInstance clears, so each new dialog fetches afresh while a rebuilt view
 * can reuse a list not yet collected. A ViewSwitcher flips between the people list and a
 * SideRoleController page, and showNextView and showPreviousView rebind the title and both buttons
 * for each page. The Add button passes the whole userEntities list to InviteUsersToRoomTask and
 * dismisses.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.draderio.R;
import com.draderio.adapter.PeopleListAdapter;
import com.draderio.controller.SideRoleController;
import com.draderio.core.api.GetUsersNotInRoomCommand;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.core.task.InviteUsersToRoomTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.widget.Search;

import java.lang.ref.SoftReference;

public class PeopleAddDialog extends SimpleDialogFragment implements SwitcherDialog {

	public static String TAG = PeopleAddDialog.class.getSimpleName();

	/**
	 * Static cache shared by all instances. get() returns null after clear or garbage collection,
	 * which makes onCreateView fetch again.
	 */
	public static SoftReference<UserArrayList> listSoftReference = new SoftReference<UserArrayList>(null);

	/**
	 * Kept in fields so showPreviousView can reattach them after showNextView has replaced the
	 * button listeners.
	 */
	View.OnClickListener cancelButtonClickListener;
	View.OnClickListener okButtonClickListener;

	ViewSwitcher viewSwitcher;
	SideRoleController sideRoleController;

	/**
	 * Static, so the fetch callback updates whichever adapter was created last. It is cleared when
	 * that view is destroyed.
	 */
	public static PeopleListAdapter peopleListAdapter;
	private RoomEntity roomEntity;
	private String finder;
	private UserEntity selectedUser;
	private UserArrayList userEntities;
	private View mRoot;

	/**
	 * The cache is cleared here so the new dialog always fetches a current list in onCreateView.
	 */
	public static PeopleAddDialog newInstance(RoomEntity roomEntity, OnCallBackImpl onPeopleAdded) {
		PeopleAddDialog dialog = new PeopleAddDialog();
		dialog.init(R.string.cancel, R.string.add, R.string.people_add_network, onPeopleAdded);
		dialog.roomEntity = roomEntity;
		listSoftReference.clear();
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View parentView = super.onCreateView(inflater, container, savedInstanceState);

		mRoot = inflater.inflate(R.layout.dlg_add_people, container, false);

		cancelButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Helper.hideKeyboard(getActivity(), mRoot);
				getDialog().dismiss();
			}
		};

		cancelButton.setOnClickListener(cancelButtonClickListener);

		viewSwitcher = (ViewSwitcher) mRoot.findViewById(R.id.view_fipper);

		// selectedUser is still null here; the item click later passes the chosen user through
		// update.
		sideRoleController = new SideRoleController(getActivity(), (LinearLayout) inflater.inflate(
				R.layout.select_side_role, container, true), selectedUser, roomEntity.getCountryId(), Side.getSideList());

		viewSwitcher.addView(sideRoleController.getLayout());

		// The side and role lists stay hidden until showNextView makes them visible.
		viewSwitcher.findViewById(R.id.select_side_role_lists).setVisibility(View.GONE);

		ListView peopleListView = (ListView) mRoot.findViewById(R.id.people_listview);

		AdapterView.OnItemClickListener peopleAddClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				selectedUser = peopleListAdapter.getItem(i);
				sideRoleController.update(selectedUser.getSide(), selectedUser.getRole(), selectedUser);
				showNextView(R.string.people_add_select_side_role);
				Helper.hideKeyboard(getActivity(), mRoot);
			}
		};

		// On a cache hit no request is made. On a miss an empty list is bound first, and the
		// callback swaps in the fetched list.
		userEntities = listSoftReference.get();
		if (userEntities == null) {
			userEntities = new UserArrayList();
			// The callback reaches the adapter through the static field, so it updates whichever
			// adapter is current, re-applies the current search text, and does nothing if
			// onDestroyView has cleared it.
			new CommonCommandTask<>(new GetUsersNotInRoomCommand(roomEntity.getId()) ,true,  new OnCallBackImpl<UserArrayList>() {
				@Override
				public void onCallBack(UserArrayList userEntitiesT) {
					userEntities = userEntitiesT;
					listSoftReference = new SoftReference<UserArrayList>(userEntities);
					if (peopleListAdapter != null) {
						peopleListAdapter.setUserEntityList(userEntities, finder);
						peopleListAdapter.notifyDataSetChanged();
					}
				}
			}).execute();
		}

		peopleListAdapter = new PeopleListAdapter(getActivity(), userEntities, peopleAddClickListener);

		// A cached list is shown at once, without applying any search text.
		if (!userEntities.isEmpty()) {
			peopleListAdapter.setUserEntityList(userEntities);
			peopleListAdapter.notifyDataSetChanged();
		}

		peopleListView.setAdapter(peopleListAdapter);

		peopleListView.setOnItemClickListener(peopleAddClickListener);

		okButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every user in userEntities is sent, with whatever side and role was set on each.
				// The dialog is dismissed immediately, without waiting for the invite result, and
				// the callback runs only on success.
				new InviteUsersToRoomTask(roomEntity.getId(), userEntities, new OnCallBackImpl<RootEntity>() {
					@Override
					public void onCallBack(RootEntity successEntity) {
						PeopleAddDialog.this.onCallBack.onCallBack(null);
					}
				}).execute();
				Helper.hideKeyboard(getActivity(), mRoot);
				dismiss();
			}
		};

		okButton.setOnClickListener(okButtonClickListener);

		// Each change in the search box stores the text in finder and refilters the list with it.
		Search.noViewNewInstance(mRoot, finder, new OnCallBackImpl() {
			@Override
			public void onCallBack(Object object) {
				finder = (String) object;
				peopleListAdapter.setUserEntityList(userEntities, finder);
				peopleListAdapter.notifyDataSetChanged();
			}
		});

		// The inflated content goes inside the base dialog's container, and the base view is what
		// gets returned.
		LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
		dialogContent.addView(mRoot);

		return parentView;
	}

	@Override
	public void showPreviousView() {
		titleTextView.setText(R.string.people_add_network);

		okButton.setText(R.string.add);
		okButton.setOnClickListener(okButtonClickListener);

		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(cancelButtonClickListener);
		viewSwitcher.findViewById(R.id.select_side_role_lists).setVisibility(View.GONE);
		viewSwitcher.showPrevious();
	}

	@Override
	public void showNextView(int title) {
		titleTextView.setText(title);

		okButton.setText(R.string.save);
		cancelButton.setText(R.string.back);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreviousView();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object[] result = sideRoleController.getSideRole();
				if (result != null) {
					Side side = (Side) result[0];
					Role role = (Role) result[1];
					selectedUser.setRole(role);
					selectedUser.setSide(side);
					peopleListAdapter.notifyDataSetChanged();
					showPreviousView();
				}
			}
		});
		viewSwitcher.findViewById(R.id.select_side_role_lists).setVisibility(View.VISIBLE);
		viewSwitcher.showNext();
	}

	@Override
	public void onDestroyView() {
		// The static adapter is cleared only if this view's list still uses it, so a newer
		// dialog's adapter is left in place.
		if (mRoot != null && ((ListView) mRoot.findViewById(R.id.people_listview)).getAdapter() == peopleListAdapter) {
			peopleListAdapter = null;
		}
		super.onDestroyView();
	}

	@Override
	public void showNextView(String title) {
	}

	@Override
	public void setDisplayedChild(int child) {
	}
}

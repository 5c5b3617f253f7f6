/*
 * Shows the people of one room as a searchable, sortable list, with a button for adding people.
 * newInstance stores the room and the data storage, and onCreateView builds the adapter, the
 * shared refresh callback, the sort popup, the search box and the add-people popup. onResume then
 * asks the storage for the list. refreshUsersCallBack is the common path that swaps in a new list
 * and redraws the adapter. It is used after a fetch and after someone is added. The sort and
 * search handlers reuse the current userEntities and only hand it to the adapter again.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.draderio.EmptyAdapterObserver;
import com.draderio.R;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.adapter.UserAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.dialog.BaseDialogFragment;
import com.draderio.dialog.PeopleAddDialog;
import com.draderio.dialog.PeopleAddViaEmailDialog;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.Search;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

// tab users
public class TransactionPeopleFragment extends BaseFragment {

	/**
	 * Back-stack name used when this tab opens a person's detail fragment.
	 */
	public static String TAG = TransactionPeopleFragment.class.getSimpleName();
	/**
	 * Created in onCreateView only when null, so a recreated view reuses the same adapter
	 * instance.
	 */
	public UserAdapter userAdapter;
	/**
	 * Replaced by onResume and by refreshUsersCallBack; the sort and search handlers pass
	 * whichever list is current back to the adapter.
	 */
	private UserArrayList userEntities;
	private RoomEntity roomEntity;
	private EmptyAdapterObserver dataSetObserver;
	Search search;
	/**
	 * Assigned in onCreateView and handed to the storage in onResume and after a person is added.
	 */
	private OnCallBack refreshUsersCallBack;
	TransactionDataStorage transactionDataStorage;
	View addPeopleBtn;

	/**
	 * Fields are set directly on the instance, so onCreateView and onResume depend on this factory
	 * having been used with non-null arguments.
	 */
	public static TransactionPeopleFragment newInstance(
			RoomEntity  roomEntity,
			TransactionDataStorage transactionDataStorage) {
		TransactionPeopleFragment transactionUserFragment = new TransactionPeopleFragment();
		transactionUserFragment.roomEntity = roomEntity;
		transactionUserFragment.transactionDataStorage = transactionDataStorage;
		return transactionUserFragment;
	}

	public TransactionPeopleFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userEntities is still null here; the list is supplied later through setDataList in
		// onCreateView and in the refresh callback.
		dataSetObserver = new EmptyAdapterObserver(this, userEntities);
		addResumeOnBackStackChange(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the storage with false first. If that gives null, it asks again with true, and the
		// adapter is then updated only when refreshUsersCallBack fires. A non-null answer is shown
		// at once.
		userEntities = transactionDataStorage.getPeopleList(false, refreshUsersCallBack);
		if(userEntities == null) {
			userEntities = transactionDataStorage.getPeopleList(true, refreshUsersCallBack);
		} else {
			userAdapter.setUserEntityList(userEntities);
			userAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.transaction_people_main, container, false);
		addPeopleBtn = mRoot.findViewById(R.id.tr_add_people);
		// Each sort entry's key is a UserArrayList order constant. The header name
		// "TransactionPeopleSortBy" is the same key under which the chosen order is stored in
		// ProfileEntity below.
		final ArrayList<GroupedListItemEntity> peopleSortEntities =  new ArrayList<GroupedListItemEntity>();
		// Entity header
		GroupedListItemEntity.SimpleListItemHeader simpleListItemHeader =
				new GroupedListItemEntity.SimpleListItemHeader("TransactionPeopleSortBy", null, 0);
		//FIRST NAME
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_FIRST_NAME_ASC, getString(R.string.people_sort_fname_asc)));
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_FIRST_NAME_DESC, getString(R.string.people_sort_fname_desc)));

		//LAST NAME
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_LAST_NAME_ASC, getString(R.string.people_sort_lname_asc)));
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_LAST_NAME_DESC, getString(R.string.people_sort_lname_desc)));
		//COMPANY
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_COMPANY_ASC, getString(R.string.people_sort_company_asc)));
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_COMPANY_DESC, getString(R.string.people_sort_company_desc)));
		//ROLE
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_ROLE_ASC, getString(R.string.people_sort_role_asc)));
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_ROLE_DESC, getString(R.string.people_sort_role_desc)));
		//SIDE
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_SIDE_ASC, getString(R.string.people_sort_side_asc)));
		peopleSortEntities.add(new GroupedListItemEntity(simpleListItemHeader,
				UserArrayList.ORDER_BY_SIDE_DESC, getString(R.string.people_sort_side_desc)));
		// Built once per view and shared by every sort popup opened from the radio button.
		final GroupedListAdapter sortAdapter = new GroupedListAdapter(peopleSortEntities);
		RadioButton peopleSorter = (RadioButton) mRoot.findViewById(R.id.tr_people_sort_buttons);
		peopleSorter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh popup layout is inflated on each click, sized from the number of rows in
				// sortAdapter.
				View layout = inflater.inflate(R.layout.popup_layout, null, false);
				final SortFilterPopup popUp = new SortFilterPopup(layout, R.string.empty,
						null, null, Helper.getFiltersAdapterHeight(sortAdapter, 1));
				popUp.showAsDropDown(v);

				final StickyListHeadersListView stickyListHeadersListView = (StickyListHeadersListView) layout.findViewById(R.id.elements_list);
				stickyListHeadersListView.setAdapter(sortAdapter);
				stickyListHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GroupedListItemEntity groupedListItemEntity = sortAdapter.getItem(position);
						// Marks the chosen key as checked on the header shared by all sort
						// entries, so the popup shows the current choice next time.
						groupedListItemEntity.getSimpleListItemHeader().setChecked(groupedListItemEntity.getKey());
						ProfileEntity.setFilterValue("TransactionPeopleSortBy", groupedListItemEntity.getKey());
						// The list itself is not re-sorted here; it is handed back to the adapter
						// and redrawn after the new sort value is stored.
						userAdapter.setUserEntityList(userEntities);
						userAdapter.notifyDataSetChanged();
						popUp.dismiss();
					}
				});
			}
		});

		// On the first creation this is normally still null, because onResume has not yet fetched
		// the list.
		dataSetObserver.setDataList(userEntities);
		if(userAdapter == null) {
			userAdapter = new UserAdapter(getActivity(), roomEntity);
		}

		// Keeps the observer, the field and the adapter pointing at the same new list, then
		// redraws.
		refreshUsersCallBack = new OnCallBackImpl<UserArrayList>(){
			@Override
			public void onCallBack(UserArrayList entities) {
				userEntities = entities;
				dataSetObserver.setDataList(userEntities);
				userAdapter.setUserEntityList(userEntities);
				userAdapter.notifyDataSetChanged();
			}
		};

		// Paired with the unregister in onDestroyView, so each view lifetime registers the
		// observer once.
		userAdapter.registerDataSetObserver(dataSetObserver);
		OnListItemClick onListItemClick = new OnListItemClick() {
			@Override
			public void onClick(Object transactionUserEntity, Object showTab) {
				// Opens the detail in the tabs area. Any existing user detail is removed, and the
				// room fragment and this tab are hidden. The back stack entry lets Back undo all
				// of it.
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();

				transaction.addToBackStack(TAG);
				FragmentHelper.removeFragment(fragmentManager, transaction, TransactionUserFragment.TAG);
				FragmentHelper.hideFragment(fragmentManager, transaction, TransactionRoomFragment.TAG);
				Fragment newFragment = TransactionUserFragment.newInstance(transactionDataStorage, (UserEntity) transactionUserEntity, roomEntity, (Integer) showTab);
				transaction.add(R.id.tabs_content, newFragment, TransactionUserFragment.TAG);

				transaction.hide(TransactionPeopleFragment.this);

				transaction.commit();
			}

			@Override
			public void onClick(Object transactionUserEntity) {
				// The one-argument form opens the detail on the contact info tab.
				onClick(transactionUserEntity, R.id.contact_info);
			}
		};

		userAdapter.setShareTransactionClickListener(onListItemClick);

		View header = inflater.inflate(R.layout.transaction_people_header, container, false);

		showViewTypeChanger(getActivity(), mRoot, header, userAdapter, onListItemClick);

		// Search text becomes the adapter's finder, and the current list is handed back so the
		// adapter redraws with it.
		search = Search.newInstance(mRoot, userAdapter.getFinder(), new OnCallBackImpl() {
			@Override
			public void onCallBack(Object object) {
				userAdapter.setFinder((String) object);
				userAdapter.setUserEntityList(userEntities);
				userAdapter.notifyDataSetChanged();
			}
		});

		/**
		 * SETUP ADD PEOPLE BUTTONS
		 */
		final ArrayList<GroupedListItemEntity> peopleAddButtons =  new ArrayList<GroupedListItemEntity>();
		// Entity header
		GroupedListItemEntity.SimpleListItemHeader addPeopleSimpleHeader =
				new GroupedListItemEntity.SimpleListItemHeader(null, null, 0, null);
		// The branch below picks the dialog by row position: row 0 opens the network dialog, and
		// any other row opens the email invite.
		peopleAddButtons.add(new GroupedListItemEntity(addPeopleSimpleHeader, 0, getString(R.string.add_from_network)));
		peopleAddButtons.add(new GroupedListItemEntity(addPeopleSimpleHeader, 1, getString(R.string.invite_via_email)));
		final GroupedListAdapter addPeopleAdapter = new GroupedListAdapter(peopleAddButtons);
		addPeopleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				View layout = inflater.inflate(R.layout.popup_layout, null, false);
				final SortFilterPopup popUp = new SortFilterPopup(layout, R.string.empty,
						null, null, Helper.getFiltersAdapterHeight(addPeopleAdapter, 1));
				popUp.showAsDropDown(v);

				final StickyListHeadersListView stickyListHeadersListView = (StickyListHeadersListView) layout.findViewById(R.id.elements_list);
				stickyListHeadersListView.setAdapter(addPeopleAdapter);
				stickyListHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
						// After a successful add, the list is fetched again with true and the
						// room's user count is raised by one locally. For example, a count of 4
						// becomes 5.
						final OnCallBackImpl onCallBackImpl = new OnCallBackImpl(){
							@Override
							public void onCallBack(Object entity) {
								transactionDataStorage.getPeopleList(true, refreshUsersCallBack);
								roomEntity.setUserCount(roomEntity.getUserCount()+1);
							}
						};
						BaseDialogFragment baseDialogFragment;
						if(pos == 0) {
							// Wraps the shared callback in a UserEntity-typed one, which is what
							// this dialog takes.
							baseDialogFragment = PeopleAddDialog.newInstance(roomEntity, new OnCallBackImpl<UserEntity>(){
								@Override
								public void onCallBack(UserEntity entity) {
									onCallBackImpl.onCallBack(entity);
								}
							});
						} else {
							baseDialogFragment = PeopleAddViaEmailDialog.newInstance(roomEntity, onCallBackImpl);
						}
						// Not cancelable and without a title, so the dialog closes only through
						// its own controls.
						baseDialogFragment.setCancelable(false);
						baseDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
						baseDialogFragment.show(getFragmentManager(), "dialog");
						popUp.dismiss();
					}
				});
			}
		});

		refreshButtons();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		// Removes the observer before the view goes away, matching the registration made in
		// onCreateView.
		userAdapter.unregisterDataSetObserver(dataSetObserver);
		super.onDestroyView();
	}

	/**
	 * Shows the add button only when the room reports isCanManage. The null check lets this run
	 * before onCreateView has found the button.
	 */
	public void refreshButtons() {
		if(addPeopleBtn!=null) {
			addPeopleBtn.setVisibility(roomEntity.isCanManage() ? View.VISIBLE : View.GONE);
		}
	}
}

/*
 * Shows one transaction room: a header with the room's picture, status, name or address, date and
 * id, plus a tab selector that swaps one of six child fragments into document_people_frame.
 * newInstance builds every child fragment up front, and most of them share one
 * TransactionDataStorage. onCreateView wires the views, registers for TRANSACTION_CHANGED local
 * broadcasts, hides the tab controls and asks the storage for room details. Each broadcast runs
 * refreshTransactionRoomInfo, which fills the header, reveals the tab controls and checks the
 * button for `tab`. The radio group's listener then calls changeTab, the single path every tab
 * switch goes through on both tablets and phones.
 */
package com.draderio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.helper.BroadcastHelper;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.utils.PhoneUtils;
import com.draderio.widget.FButton;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TransactionRoomFragment extends BaseFragment
{

	/**
	 * Tab indices held in `tab`. getCheckedTabId and setGroupText map each one to its radio button
	 * id and label. The numeric order is not the order of rows in the phone popup.
	 */
	public static final int TAB_DETAILS = 0;
	public static final int TAB_DOC = 1;
	public static final int TAB_PEOPLE = 2;
	public static final int TAB_ENVELOPE = 3;
	public static final int TAB_TASKS = 4;
	public static final int TAB_ACTIVITY = 5;
	/**
	 * Current tab, possibly preset by newInstance. It is applied to the UI only when
	 * refreshTransactionRoomInfo checks its button, so a tab passed to newInstance takes effect
	 * once room details arrive.
	 */
	int tab = TAB_DETAILS;

	/**
	 * Created once in newInstance and reused on every tab switch. changeTab swaps them in and out
	 * of the same frame, and onBackPressed removes all six.
	 */
	public TransactionDetailsFragment transactionDetailsFragment;
	public TransactionDocumentsFragment transactionDocumentsFragment;
	public TransactionPeopleFragment transactionPeopleFragment;
	public TransactionEnvelopeGridFragment transactionEnvelopeFragment;
	public TransactionActivityFragment transactionActivityFragment;
	public TransactionTasksFragment transactionTasksFragment;
	public static String TAG = TransactionRoomFragment.class.getSimpleName();

	public RoomEntity roomEntity;

	private LinearLayout captionView;

	private View statusLayout;

	private ImageView statusIcon;

	private TextView statusText;

	private TextView statusOwner;

	private TextView nameTextView;

	private TextView addressTextView;

	private ImageView roomImg;

	private ImageView roomSideImage;

	private ProgressBar progressBar;

	private TextView trDate;
	private TextView trDateTitle;

	private TextView trId;

	private TextView userNameTextView;
	private ImageView userPicture;
	private RadioGroup rgTabButtons;
	/**
	 * The details, people, documents and tasks children receive this same instance. onCreateView
	 * starts loading through it.
	 */
	public TransactionDataStorage transactionDataStorage;

	public static TransactionRoomFragment newInstance(RoomEntity roomEntity)
	{
		return newInstance(roomEntity, TAB_DETAILS);
	}

	/**
	 * Builds the storage with this fragment as a collaborator, then each child. The activity and
	 * envelope children get this fragment itself rather than the storage.
	 */
	public static TransactionRoomFragment newInstance(RoomEntity roomEntity, int tab)
	{
		TransactionRoomFragment newInstance = new TransactionRoomFragment();
		newInstance.roomEntity = roomEntity;
		newInstance.tab = tab;
		newInstance.transactionDataStorage = new TransactionDataStorage(roomEntity, newInstance);
		newInstance.transactionDetailsFragment = TransactionDetailsFragment.newInstance(newInstance.transactionDataStorage);
		newInstance.transactionActivityFragment = TransactionActivityFragment.newInstance(roomEntity, newInstance);
		newInstance.transactionPeopleFragment = TransactionPeopleFragment.newInstance(roomEntity, newInstance.transactionDataStorage);
		newInstance.transactionDocumentsFragment = TransactionDocumentsFragment.newInstance(roomEntity, newInstance.transactionDataStorage);
		newInstance.transactionEnvelopeFragment = TransactionEnvelopeGridFragment.newInstance(roomEntity, newInstance);
		newInstance.transactionTasksFragment = TransactionTasksFragment.newInstance(newInstance.transactionDataStorage);

		// copy the room's side and role onto the current user
		UserEntity user = UserData.getInstance().getUser();
		// This changes the shared UserData user as a side effect of constructing the fragment,
		// before it is ever shown.
		user.setSide(roomEntity.getSide());
		user.setRole(roomEntity.getRole());
		return newInstance;
	}

	@Override
	public void onBackPressed()
	{
		// Removes every child explicitly before popping, so none stays attached to the manager.
		// Popping with a null name and INCLUSIVE clears the whole back stack.
		Helper.hideKeyboard(getActivity(), mRoot);
		FragmentManager fm = getFragmentManager();

		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.remove(transactionDetailsFragment).remove(transactionActivityFragment).remove(transactionPeopleFragment).remove(transactionDocumentsFragment)
				.remove(transactionEnvelopeFragment).remove(transactionTasksFragment).commit();
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Paired with the unregister call in onDestroyView, which gives one registration per view
		// lifetime.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(BroadcastHelper.TRANSACTION_CHANGED));
		TabsFragment.showMainBar(getActivity());
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.transaction_room_main, container, false);
		FragmentHelper.showMainBarBackButton();
		// Routes the main bar's back button to onBackPressed, so it tears down the same way the
		// system back does.
		TabsFragment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		getActivity().findViewById(R.id.title_text).setVisibility(View.GONE);

		// The caption view belongs to the activity layout, not mRoot. processOrientation inflates
		// the tab buttons into it if they are missing, and that must happen before rgTabButtons is
		// looked up below.
		captionView = (LinearLayout) getActivity().findViewById(R.id.caption_view);
		processOrientation(getResources().getConfiguration());

		roomSideImage = (ImageView) mRoot.findViewById(R.id.room_side_img);

		statusLayout = mRoot.findViewById(R.id.status_layout);
		statusIcon = (ImageView) mRoot.findViewById(R.id.status_icon);
		statusText = (TextView) mRoot.findViewById(R.id.status_text);
		statusOwner = (TextView) mRoot.findViewById(R.id.status_owner);
		nameTextView = (TextView) mRoot.findViewById(R.id.name_textview);
		addressTextView = (TextView) mRoot.findViewById(R.id.address_textview);
		roomImg = (ImageView) mRoot.findViewById(R.id.room_picture);
		progressBar = (ProgressBar) mRoot.findViewById(R.id.room_picture_loading);

		trDate = (TextView) mRoot.findViewById(R.id.room_date);
		trDateTitle = (TextView) mRoot.findViewById(R.id.room_date_title);
		trId = (TextView) mRoot.findViewById(R.id.room_id);

		View emailId = mRoot.findViewById(R.id.email_id);
		emailId.setVisibility(View.VISIBLE);

		userNameTextView = (TextView) mRoot.findViewById(R.id.user_name);
		userPicture = (ImageView) mRoot.findViewById(R.id.user_picture);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.big_text_size));


        rgTabButtons = (RadioGroup) captionView.findViewById(R.id.tr_tab_buttons);
        groupText = (FButton) captionView.findViewById(R.id.group_text);
        // On phones a dropdown button with a down arrow and 5dp padding stands in for the radio
        // group, which stays hidden.
        if (!ProfileEntity.isTablet)
        {
            final Drawable searchDrawable = getResources().getDrawable(R.drawable.ico_directional_down);

            groupText.setCompoundDrawablesWithIntrinsicBounds(null, null, searchDrawable, null);
            groupText.setCompoundDrawablePadding(Helper.convertDpToPixel(5f));
            groupText.setVisibility(View.VISIBLE);

            rgTabButtons.setVisibility(View.GONE);

            groupText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Rebuilt on each click. Rows are keyed by radio button id, and the tasks row
                    // appears only when the room allows task lists. All rows share one header that
                    // carries the current button id through setChecked.
                    final List<GroupedListItemEntity> filterEntities = new ArrayList<GroupedListItemEntity>();
                    final GroupedListItemEntity.SimpleListItemHeader simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader();

                    simpleListItemHeader.setChecked(getCheckedTabId());

                    filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, Integer.valueOf(R.id.tr_details_button), getString(R.string.tr_details)));
                    filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, Integer.valueOf(R.id.tr_activity_button), getString(R.string.tr_activity)));

                    if (roomEntity.isCanViewTaskLists()) {
                        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, Integer.valueOf(R.id.tr_tasks_button), getString(R.string.tr_tasks)));
                    }
                    filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, Integer.valueOf(R.id.tr_documents_button), getString(R.string.tr_doc)));
                    filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, Integer.valueOf(R.id.tr_people_button), getString(R.string.tr_people)));
                    filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, Integer.valueOf(R.id.tr_envelopes_button), getString(R.string.tr_envelope)));


                    final View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                    final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.empty);
                    popUp.showAsDropDown(v);

                    final StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);

                    final GroupedListAdapter filtersAdapter = new GroupedListAdapter(filterEntities);

                    listView.setAdapter(filtersAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                            // Checks the hidden radio button for the chosen row. The
                            // checked-change listener then runs changeTab, so phones switch tabs
                            // through the same path as tablets.
                            rgTabButtons.check((Integer) filtersAdapter.getItem(position).getKey());

                            popUp.dismiss();
                        }
                    });
                }
            });
        };


        // Every check call, including programmatic ones, lands here. RadioGroup fires nothing when
        // the id is already checked.
        rgTabButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				changeTab(id);
			}
		});
		// tab controls stay hidden until the room details are loaded
		rgTabButtons.setVisibility(View.GONE);
        Helper.setVisibility(groupText, View.GONE);
		// Only starts the load. The header and tab controls get filled later, in
		// refreshTransactionRoomInfo.
		transactionDataStorage.getRoomDetails();
		return mRoot;
	}

	/**
	 * Switches to the given tab by checking its tab button.
	 * 
	 * @param roomTab
	 */
	public void changeRoomTab(int roomTab)
	{
		// Example: changeRoomTab(TAB_PEOPLE) sets tab to 2, and getCheckedTabId returns
		// tr_people_button. The check fires changeTab, which swaps in the people fragment.
		tab = roomTab;
		rgTabButtons.check(getCheckedTabId());
	}


	/**
	 * Maps a button id to a tab index and its child fragment, and replaces the frame content under
	 * that child's tag. An unknown id leaves tab and frame unchanged but still refreshes the
	 * label.
	 */
	private void changeTab(int selectedTabButtonId)
	{
		Helper.hideKeyboard(getActivity(), mRoot);
		FragmentManager fm = getFragmentManager();

		switch (selectedTabButtonId)
		{
		case R.id.tr_details_button:
			tab = TAB_DETAILS;

			// Replace detaches whatever the frame held, so only one child is attached at a time.
			fm.beginTransaction().replace(R.id.document_people_frame, transactionDetailsFragment, TransactionDetailsFragment.TAG).commit();
			break;

		case R.id.tr_activity_button:
			tab = TAB_ACTIVITY;

			fm.beginTransaction().replace(R.id.document_people_frame, transactionActivityFragment, TransactionActivityFragment.TAG).commit();
			break;

		case R.id.tr_tasks_button:
			tab = TAB_TASKS;

			fm.beginTransaction().replace(R.id.document_people_frame, transactionTasksFragment, TransactionTasksFragment.TAG).commit();
			break;

		case R.id.tr_documents_button:
			tab = TAB_DOC;

			fm.beginTransaction().replace(R.id.document_people_frame, transactionDocumentsFragment, TransactionDocumentsFragment.TAG).commit();
			break;

		case R.id.tr_people_button:
			tab = TAB_PEOPLE;

			fm.beginTransaction().replace(R.id.document_people_frame, transactionPeopleFragment, TransactionPeopleFragment.TAG).commit();
			break;

		case R.id.tr_envelopes_button:
			tab = TAB_ENVELOPE;

			fm.beginTransaction().replace(R.id.document_people_frame, transactionEnvelopeFragment, TransactionEnvelopeGridFragment.TAG).commit();
			break;

		default:
			break;
		}

        // Keeps the phone dropdown label matching the tab just chosen.
        setGroupText();
	}

    /**
     * Inverse of changeTab's mapping. An out-of-range tab yields -1, and passing -1 to
     * RadioGroup.check clears the selection.
     */
    private int getCheckedTabId()
    {
        int checkedTabId;

        switch (tab)
        {
            case TAB_DETAILS:
                checkedTabId = R.id.tr_details_button;
            break;

            case TAB_DOC:
                checkedTabId = R.id.tr_documents_button;
            break;

            case TAB_PEOPLE:
                checkedTabId = R.id.tr_people_button;
            break;

            case TAB_ENVELOPE:
                checkedTabId = R.id.tr_envelopes_button;
            break;

            case TAB_TASKS:
                checkedTabId = R.id.tr_tasks_button;
            break;

            case TAB_ACTIVITY:
                checkedTabId = R.id.tr_activity_button;
            break;

            default:
                checkedTabId = -1;
            break;
        }

        return checkedTabId;
    }

    /**
     * Does nothing on tablets, where groupText is never shown. An out-of-range tab gets the
     * fallback label.
     */
    private void setGroupText()
    {
        if (!ProfileEntity.isTablet)
        {
            switch (tab)
            {
                case TAB_DETAILS:
                    groupText.setText(R.string.tr_details);
                break;

                case TAB_DOC:
                    groupText.setText(R.string.tr_doc);
                break;

                case TAB_PEOPLE:
                    groupText.setText(R.string.tr_people);
                break;

                case TAB_ENVELOPE:
                    groupText.setText(R.string.tr_envelope);
                break;

                case TAB_TASKS:
                    groupText.setText(R.string.tr_tasks);
                break;

                case TAB_ACTIVITY:
                    groupText.setText(R.string.tr_activity);
                break;

                default:
                    groupText.setText(R.string.detais);
                break;
            }
        }
    }

	/**
	 * Each TRANSACTION_CHANGED broadcast re-runs the full header refresh. Intent extras are
	 * ignored.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshTransactionRoomInfo();
		}
	};
    private FButton groupText;

	/**
	 * Reads the view fields set in onCreateView, so it must run only while the view exists. The
	 * broadcast receiver calls it, and it is public for other callers.
	 */
	public void refreshTransactionRoomInfo()
	{
		// When task lists are not allowed, hides the tasks button and falls back to details, so
		// `tab` never points at a hidden button.
		if (!roomEntity.isCanViewTaskLists()) {
			rgTabButtons.findViewById(R.id.tr_tasks_button).setVisibility(View.GONE);
			if (tab == TAB_TASKS) {
				tab = TAB_DETAILS;
			}
		}
		// The first refresh fires the first changeTab and attaches the initial child. Later
		// refreshes fire nothing unless `tab` has changed meanwhile.
		rgTabButtons.check(getCheckedTabId());

        if (ProfileEntity.isTablet)
        {
            rgTabButtons.setVisibility(View.VISIBLE);
        }
        else
        {
            Helper.setVisibility(groupText, View.VISIBLE);
        }

		// Loads the room picture with the transaction image options, passing the progress bar
		// along with the target view.
		ImageLoaderHelper.displayImage(ImageLoaderHelper.transactionImageOptions, roomEntity.getPictureUrl(), roomImg, progressBar);
		roomSideImage.setVisibility(View.GONE);

		roomEntity.fillRoomStatus(statusLayout, statusIcon, statusText, statusOwner, true, true);


		
		// Hidden by default so the address is never shown twice. If the name comes from the
		// address, only the name line shows it. Otherwise the address line appears only when
		// non-empty.
		addressTextView.setVisibility(View.GONE);

        // field 10 holds the room address
        if (roomEntity.isNameFromAddress())
        {
            nameTextView.setText(roomEntity.getString(10));
        }
        else
        {
            nameTextView.setText(roomEntity.getName());

            final String addressString = roomEntity.getString(10);

            if (!StringUtils.isEmpty(addressString))
            {
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView.setText(addressString);
            }
        }
        

		// Prefers the expected closing date and falls back to the created date, switching the
		// title to match either way.
		if (roomEntity.getExpectedClosingDate() != null)
		{
			trDateTitle.setText(R.string.exp_closing_date);
			trDate.setText(UI.DATE_FORMAT.format(roomEntity.getExpectedClosingDate()));
		}
		else
		{
			trDateTitle.setText(R.string.created_date);
			trDate.setText(UI.DATE_FORMAT.format(roomEntity.getCreatedDate()));
		}

		// Shows the id as "#" plus the id, e.g. "#123". Tapping it passes the user's inbound email
		// and that exact text to PhoneUtils.sendEmail.
		trId.setText("#" + roomEntity.getId());
		trId.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				PhoneUtils.sendEmail(UserData.getInstance().getUser().getInboundEmail(), trId.getText().toString(), getActivity());
			}
		});

		// Lets four children update their buttons after the header changes. The activity and tasks
		// children are not called.
		transactionDocumentsFragment.refreshButtons();
		transactionEnvelopeFragment.refreshButtons();
		transactionPeopleFragment.refreshButtons();
		transactionDetailsFragment.refreshButtons();
		
	}

	@Override
	public void onDestroyView()
	{
		// Undoes onCreateView: stops receiving broadcasts and removes the main bar back button and
		// its buttons.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		FragmentHelper.hideMainBarBackButton();
		TabsFragment.removeMainBarButtons();
		super.onDestroyView();
	}
	
	/**
	 * In portrait the left margin becomes two thirds of the right, by integer math (a right margin
	 * of 30px gives 20px). Otherwise the two margins are equal. Buttons are inflated only if
	 * absent, because onConfigurationChanged calls this again.
	 */
	private void processOrientation(Configuration newConfig)
	{
		RelativeLayout.LayoutParams captionLayoutParam = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{

			captionLayoutParam.leftMargin = captionLayoutParam.rightMargin * 2 / 3;

		}
		else
			captionLayoutParam.leftMargin = captionLayoutParam.rightMargin;

		captionView.setLayoutParams(captionLayoutParam);
		if (captionView.findViewById(R.id.tr_tab_buttons) == null)
			getActivity().getLayoutInflater().inflate(R.layout.transaction_doc_people_buttons, captionView);
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		processOrientation(newConfig);
	}

	/**
	 * Source 3 switches to documents. Source 1 switches to envelopes and starts an envelope from a
	 * one-item list holding documentEntity, or from null when none is given. Any other source
	 * changes nothing.
	 */
	public void notAllRecipientsInRoom(int source, DocumentEntity documentEntity)
	{
		if (source == 3)
		{
			tab = TAB_DOC;
			rgTabButtons.check(R.id.tr_documents_button);
		}
		else if (source == 1)
		{
			tab = TAB_ENVELOPE;

			if ((transactionEnvelopeFragment != null))
			{
				// Guarded because this can be called when the view, and so rgTabButtons, has not
				// been created.
				if (rgTabButtons != null)
					rgTabButtons.check(R.id.tr_envelopes_button);
				DocumentArrayList documentArrayList = null;
				if (documentEntity != null)
				{
					documentArrayList = new DocumentArrayList();
					documentArrayList.add(documentEntity);
				}
				transactionEnvelopeFragment.createEnvelope(documentArrayList);
			}
		}
	}

	/**
	 * Like source 1 above, but the list is passed as-is and rgTabButtons is not null-checked, so
	 * the view must already exist.
	 */
	public void createBulkEnvelope(DocumentArrayList documentArrayList)
	{
		tab = TAB_ENVELOPE;
		if ((transactionEnvelopeFragment != null))
		{
			rgTabButtons.check(R.id.tr_envelopes_button);
			transactionEnvelopeFragment.createEnvelope(documentArrayList);
		}
	}

	public TransactionDataStorage getTransactionDataStorage()
	{
		return transactionDataStorage;
	}

}

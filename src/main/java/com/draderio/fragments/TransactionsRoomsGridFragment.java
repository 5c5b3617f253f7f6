/*
 * Shows the user's transaction rooms as a grid, a sticky-header list or a Google map. A segment
 * control picks the room status, popups set filters and sorting, and there is a search box and an
 * add-room button. Each control writes its choice into a ProfileEntity filter value and then calls
 * UserData.getRooms, whose callback loads the result into the shared static RoomsGridAdapter and,
 * in map mode, redraws the markers through drawOverlay. The map, adapter and last camera position
 * are static, so drawOverlay and openRoomTab work without an instance and the camera survives view
 * recreation. Each marker carries its adapter position as its snippet, which the info-window code
 * parses back to find the room.
 */
package com.draderio.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draderio.EmptyAdapterObserver;
import com.draderio.R;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.adapter.RoomsGridAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.GetRoomCreatorsCommand;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ConfigProperty;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.Office;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.RoomStatus;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserType;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.RoomAddDialog;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;
import com.draderio.utils.DialogUtils;
import com.draderio.utils.PhoneUtils;
import com.draderio.widget.Search;
import com.draderio.widget.SegmentControl;
import com.draderio.widget.SortFilterPopup;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.SupportMapFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as the map's InfoWindowAdapter, supplying the popup view for each marker; the grid header
 * and item click callbacks it implements do nothing.
 */
public class TransactionsRoomsGridFragment extends
		BaseFragment implements GoogleMap.InfoWindowAdapter,
		AdapterView.OnItemClickListener,
		StickyGridHeadersGridView.OnHeaderClickListener,
		StickyGridHeadersGridView.OnHeaderLongClickListener {

	public static String TAG = TransactionsRoomsGridFragment.class.getSimpleName();
	public static String MAP_FRAGMENT_TAG = SupportMapFragment.class.getSimpleName();
    /**
     * Assigned in onResume once the map is ready and null until then; centerLocation, drawOverlay
     * and onPause check for null before using it.
     */
    public static GoogleMap map;
	/**
	 * Shared by every instance and created on the first onCreateView; both the list views and the
	 * map markers index into its room list.
	 */
	public static RoomsGridAdapter roomsGridAdapter;
	/**
	 * Last camera target and zoom, saved in onPause and restored in onResume; a zoom of -1 means
	 * none is saved, so calculateZoomLevel supplies one.
	 */
	public static LatLng mapCenter;
	public static float mapZoom = -1;
	private EmptyAdapterObserver dataSetObserver;
	SegmentControl segmentControl;
	RadioButton filter, transactionSortBy;
	ImageView infoImage;
	ImageView centerLocation;
	View emptyGridText;
	Search search;
	/**
	 * Static so that onResume can request the map from the fragment attached at the end of
	 * onCreateView.
	 */
	static SupportMapFragment supportMapFragment;

	/**
	 * Moves the camera to the phone's position, using the saved zoom or, when none is saved, one
	 * fitted to the screen width. It animates when the user taps the locate button and jumps
	 * instantly during map setup, and does nothing before the map exists.
	 */
	private void centerLocation(boolean isAnimate) {
		if (map == null)
			return;
		LatLng coordinate = new LatLng(PhoneUtils.getLatitude(), PhoneUtils.getLongitude());
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(coordinate, mapZoom == -1 ? calculateZoomLevel(Helper.WIDTH) : mapZoom);
		if (isAnimate)
		    map.animateCamera(cameraUpdate);
		else
			map.moveCamera(cameraUpdate);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up and wired first because refreshView, called at the end, reads
		// transactionSortBy, infoImage and centerLocation.
		super.onCreateView(inflater, container, savedInstanceState);
		TabsFragment.mainBarTitleTextView
				.setText(R.string.transaction_rooms_title);
		mRoot = inflater.inflate(R.layout.transactions_rooms_grid, container,
				false);

		if (ProfileEntity.isList()) {

		}
		segmentControl = (SegmentControl) mRoot.findViewById(R.id.segmented_control);
		// Each status button carries its RoomStatus as its view tag, and that tag becomes the
		// stored TransactionStatusFilter before the rooms are reloaded.
		OnClickListener onClickListener = new OnClickListener() {

			public void onClick(final View view) {
				segmentControl.refreshView(view.getTag());
				ProfileEntity.setFilterValue("TransactionStatusFilter", view.getTag());
				UserData.getRooms(new OnCallBackImpl<RoomList>() {

					@Override
					public void onCallBack(RoomList list) {
						roomsGridAdapter.setRoomEntityList(list);
						// The adapter is set again on whichever list view is current so the new
						// rooms show in that view type; the map has no list view and gets its
						// markers from drawOverlay.
						if (absListView instanceof GridView) {

							((GridView)absListView).setAdapter(roomsGridAdapter);
						} else if (absListView instanceof StickyListHeadersListView) {

							((StickyListHeadersListView) absListView).setAdapter(roomsGridAdapter);
						}
						if (ProfileEntity.isTransactionViewTypeMap()) {

							drawOverlay();
						}
						// Notifying runs the registered observer, which updates the review badge
						// and the map controls.
						roomsGridAdapter.notifyDataSetChanged();
					}
				});
			}
		};

		segmentControl.addButton(R.string.tr_filter_active, onClickListener,
				RoomStatus.Active);
		if (UserData.getInstance().getUser().isShowUnderReviewRoomFilter()) {
			segmentControl.addButton(R.string.tr_filter_review, onClickListener,
					RoomStatus.UnderReview);
		} else {
			// Without the under-review button, a saved UnderReview filter would point at a button
			// that does not exist, so the filter falls back to Active before the control is
			// refreshed.
			if (ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.UnderReview) {
				ProfileEntity.setFilterValue("TransactionStatusFilter", RoomStatus.Active);
			}
		}
		segmentControl.addButton(R.string.tr_filter_closed, onClickListener,
				RoomStatus.Closed);
		segmentControl.refreshView(ProfileEntity.getFilterValue("TransactionStatusFilter"));
		filter = (RadioButton) mRoot.findViewById(R.id.filter);
		transactionSortBy = (RadioButton) mRoot
				.findViewById(R.id.transaction_sort_by);
		final View addTransactionBtn = mRoot
				.findViewById(R.id.tr_add_transaction);
		infoImage = ((ImageView) mRoot.findViewById(R.id.map_info));
		centerLocation = ((ImageView) mRoot.findViewById(R.id.tr_center_location));
		infoImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				DialogFragment newFragment = new MapInfoDialog();
				newFragment.show(getFragmentManager(), "dialog");
			}
		});
		
		filter.setOnClickListener(new OnClickListener() {

			// Builds the filter popup from sections chosen by user type and current status. Each
			// header's name is the ProfileEntity key its choice is saved under, and sectionId
			// counts the headers so that the popup height can be computed.
			public void onClick(final View view) {

                Helper.hideKeyboard(view);
				final RoomStatus statusFilter = (RoomStatus) ProfileEntity
						.getFilterValue("TransactionStatusFilter");

				final List<GroupedListItemEntity> filterEntities = new ArrayList<>();
				GroupedListItemEntity.SimpleListItemHeader simpleListItemHeader;
				// A one-element array so that the anonymous creators callback below can keep
				// incrementing the same count.
				final int[] sectionId = {0};
				UserType userType = UserData.getInstance().getUser()
						.getUserType();

				simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
						"TransactionSideFilter", getString(R.string.side),
						++sectionId[0]);
				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader,
						Side.all, getString(R.string.all_sides)));
				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader, Side.buy,
						getString(R.string.buy)));
				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader,
						Side.sell, getString(R.string.list)));
				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader, Side.listbuy,
						getString(R.string.list_buy)));
				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader,
						Side.refi, getString(R.string.refi)));
				// Contract status appears only for users who are not independent agents and only
				// when the status is not Closed; for example, an IndependentAgent viewing Active
				// rooms gets only the Side and Owner sections here.
				if (userType != UserType.IndependentAgent
						&& statusFilter != RoomStatus.Closed) {
					simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
							"TransactionContractFilter",
							getString(R.string.contract_status), ++sectionId[0]);
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, "all",
							getString(R.string.transaction_contract_filter_all)));
					filterEntities
							.add(new GroupedListItemEntity(
									simpleListItemHeader,
									"true",
									getString(R.string.transaction_contract_filter_under)));
					filterEntities
							.add(new GroupedListItemEntity(
									simpleListItemHeader,
									"false",
									getString(R.string.transaction_contract_filter_not)));

					filterEntities
					.add(new GroupedListItemEntity(
							simpleListItemHeader,
							"tasklist",
							getString(R.string.transaction_contract_filter_tasklist)));
				}
				simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
						"TransactionOwnerFilter", getString(R.string.owner),
						++sectionId[0]);
				filterEntities
						.add(new GroupedListItemEntity(
								simpleListItemHeader,
								"false",
								getString(R.string.transaction_owner_filter_mine_and_others)));
				filterEntities
						.add(new GroupedListItemEntity(
								simpleListItemHeader,
								"true",
								getString(R.string.transaction_owner_filter_only_mine)));

				// Closed type appears for UnderReview and Closed, with a different key for each
				// status so the two keep separate choices; its options come from the configured
				// closed statuses after an "all" entry.
				if (userType != UserType.IndependentAgent
						&& statusFilter != RoomStatus.Active) {
					simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
							statusFilter == RoomStatus.Closed ? "TransactionClosedTypeClosedFilter"
									: "TransactionClosedTypeReviewFilter",
							getString(R.string.closed_type), ++sectionId[0]);
					filterEntities
							.add(new GroupedListItemEntity(
									simpleListItemHeader,
									"all",
									getString(R.string.transaction_closed_type_filter_all)));
					for (ConfigProperty property : ConfigInfo
							.getClosedStatuses()) {
						filterEntities.add(new GroupedListItemEntity(
								simpleListItemHeader, property.getId(),
								property.getName()));
					}
				}

				if (segmentControl.getCurrentFilter() == RoomStatus.Closed) {
					simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
							"TransactionClosedDateFilter",
							getString(R.string.closed_date), ++sectionId[0]);
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, "all", getString(R.string.all)));
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, "day30", getString(R.string.day30)));
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, "day90", getString(R.string.day90)));
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, "year", getString(R.string.year)));
					filterEntities
							.add(new GroupedListItemEntity(
									simpleListItemHeader,
									"2014",
									getString(R.string.year_2014)));
				}

				// Only company managers get the office and member sections, each listing every
				// entry from ConfigInfo after an "all" entry.
				if (userType == UserType.CompanyManager) {
					simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
							"TransactionOfficeFilter",
							getString(R.string.office), ++sectionId[0]);
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader,
							"all", getString(R.string.all_offices)));
					for (Office office : ConfigInfo.getOffices()) {
						filterEntities.add(new GroupedListItemEntity(
								simpleListItemHeader, office.getOfficeId(),
								office.getOfficeName()));
					}

					simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
							"TransactionMemberFilter",
							getString(R.string.member), ++sectionId[0]);
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader,
							"all", getString(R.string.all_members)));
					for (UserEntity member : ConfigInfo.getMembers()) {
						filterEntities.add(new GroupedListItemEntity(
								simpleListItemHeader, member.getId(),
								member.getString(1)));
					}
				}
				// Inflated with no parent because the view is handed to a popup window rather than
				// added to this layout.
				View view_ = inflater.inflate(R.layout.popup_layout,
						null, false);
				final GroupedListAdapter filtersAdapter = new GroupedListAdapter(
						filterEntities);
				StickyListHeadersListView stickyList = (StickyListHeadersListView) view_
						.findViewById(R.id.elements_list);
				stickyList.setAdapter(filtersAdapter);
				// The first height covers only the sections built so far; the creator section
				// arrives later and the popup is resized then.
				final SortFilterPopup popUp = new SortFilterPopup(view_,
						R.string.filter,
						null,
						null, Helper.getFiltersAdapterHeight(filtersAdapter,
								sectionId[0])
						);
				String roomStatusName = ((RoomStatus) ProfileEntity.getFilterValue("TransactionStatusFilter")).name(); 
				// Creators for the current status are fetched in the background and appended as
				// one more section, so the popup opens without them and then grows. The key
				// includes the status name, so each status stores its own creator choice.
				new CommonCommandTask<>(
						new GetRoomCreatorsCommand(roomStatusName), new OnCallBackImpl<UserArrayList>() {
							public void onCallBack(UserArrayList list) {
								List<GroupedListItemEntity> filterEntities = new ArrayList<GroupedListItemEntity>();
								GroupedListItemEntity.SimpleListItemHeader simpleListItemHeader;

								simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
										"TransactionCreatorFilter"+roomStatusName,
										getString(R.string.creator), ++sectionId[0]);
								filterEntities.add(new GroupedListItemEntity(
										simpleListItemHeader, "all",
										getString(R.string.all)));
								for (UserEntity user : list) {
									filterEntities.add(new GroupedListItemEntity(
											simpleListItemHeader, user
											.getId(), user.getString(1)));
								}
								filtersAdapter.addFilters(filterEntities);
								// In PopupWindow.update a width of -1 keeps the current width, so
								// only the height changes. Example: an independent agent on Active
								// has Side and Owner, so the count is 2; the creator header takes
								// 3, the height is computed for 3, and the post-increment then
								// leaves the counter at 4.
								popUp.update(
										-1,
										Helper
										.getFiltersAdapterHeight(
												filtersAdapter,
												sectionId[0]++)
												);

							}
						}).execute();

				stickyList
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position, long id) {
								// Tapping an option makes its key the checked value of its
								// section's header, so each section holds a single choice; nothing
								// is stored until Apply.
								GroupedListItemEntity item = filtersAdapter
										.getItem(position);
								item.getSimpleListItemHeader().setChecked(
										item.getKey());
								filtersAdapter.notifyDataSetChanged();
							}
						});
				popUp.setRightButton(R.string.apply,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Items were added section by section and each item in a section
								// shares one header, so writing only when the header name changes
								// stores each section's checked value once. For example, the Side,
								// Owner and Creator sections give three setFilterValue calls.
								String filterName = "";
								for (int i = 0; i < filtersAdapter.getCount(); i++) {
									GroupedListItemEntity groupedListItemEntity = filtersAdapter
											.getItem(i);
									if (!groupedListItemEntity
											.getSimpleListItemHeader()
											.getName().equals(filterName)) {
										filterName = groupedListItemEntity
												.getSimpleListItemHeader()
												.getName();
										ProfileEntity
												.setFilterValue(
														filterName,
														groupedListItemEntity
														.getSimpleListItemHeader()
														.getChecked());
									}
								}
								// The popup is passed to the callback so it closes only after the
								// filtered rooms have arrived.
								UserData.getRooms(refreshRoomCallBack(popUp));
							}

						});
				popUp.setLeftButton(R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(View v) {
						popUp.dismiss();
					}
				});

				popUp.showAsDropDown(view);

			}
		});
		
		transactionSortBy.setOnClickListener(new OnClickListener() {
			
			// Offers one untitled section whose keys name a field and a direction; picking one
			// stores it and reloads at once, with no Apply step.
			public void onClick(final View view) {

                Helper.hideKeyboard(view);
				List<GroupedListItemEntity> filterEntities = new ArrayList<GroupedListItemEntity>();
				GroupedListItemEntity.SimpleListItemHeader simpleListItemHeader;
				simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
						"TransactionSortBy", null, 1);
				
				// Closed rooms use the same Date keys as other statuses but label them as closing
				// dates instead of creation dates.
				if (ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.Closed) {
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, "Date desc",
							getString(R.string.tr_sort_closed_date_desc)));
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, "Date asc",
							getString(R.string.tr_sort_closed_date_asc)));
					
				} else {
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, 
							"Date desc",
							getString(R.string.tr_sort_created_date_desc)));
					
					filterEntities.add(new GroupedListItemEntity(
							simpleListItemHeader, 
							"Date asc",
							getString(R.string.tr_sort_created_date_asc)));
				}
				
				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader, "RoomName asc",
						getString(R.string.tr_sort_name_asc)));
				
				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader, "RoomName desc",
						getString(R.string.tr_sort_name_desc)));


				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader,
						"ExpectedClosingDate asc",
						getString(R.string.tr_sort_expected_closing_date_asc)));
				
				filterEntities.add(new GroupedListItemEntity(
						simpleListItemHeader,
						"ExpectedClosingDate desc",
						getString(R.string.tr_sort_expected_closing_date_desc)));
				
				View view_ = inflater.inflate(R.layout.popup_layout,
						null, false);
				final GroupedListAdapter filtersAdapter = new GroupedListAdapter(
						filterEntities);
				StickyListHeadersListView stickyList = (StickyListHeadersListView) view_
						.findViewById(R.id.elements_list);
				stickyList.setAdapter(filtersAdapter);
				// Height for the single sort section.
				int height = Helper.getFiltersAdapterHeight(filtersAdapter,1);
				
				final SortFilterPopup popUp = new SortFilterPopup(view_, R.string.empty,
						null, null,
						height
						);
				popUp.showAsDropDown(view);
				stickyList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick( AdapterView<?> parent,
							View view, int position, long id) {
						ProfileEntity
						.setFilterValue(
								"TransactionSortBy",
								filtersAdapter.getItem(position)
								.getKey());
						// The sort popup is dismissed right away instead of waiting for the
						// reload, so null goes to the callback.
						UserData.getRooms(refreshRoomCallBack(null));
						popUp.dismiss();
						
					}
				});
			}
		});
		
		emptyGridText = mRoot.findViewById(R.id.empty_grid);
		// Created only for the first view; later views reuse the static adapter together with the
		// rooms it already holds.
		if (roomsGridAdapter == null) {
			roomsGridAdapter = new RoomsGridAdapter(getActivity(), getFragmentManager(), new RoomArrayList());
		}
		
		dataSetObserver = new EmptyAdapterObserver(this, roomsGridAdapter){
			@Override
			public void onChanged() {
				super.onChanged();
				// The badge goes on the button at index 1, the second one added, and shows the
				// count of rooms needing the user's review, or no text when that count is zero.
				segmentControl.addButtonBadge(1, roomsGridAdapter.getNeedsMyReviewCount() == 0 ? "" : roomsGridAdapter.getNeedsMyReviewCount()+"");
				segmentControl.refreshView();
               refreshView();
			}
		};
		// Registered here and removed in onDestroyView, because the static adapter outlives this
		// view.
		roomsGridAdapter.registerDataSetObserver(dataSetObserver);

		addTransactionBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The add dialog opens only while the user has rooms available; at zero a message
				// is shown instead. A newly added room opens on tab 0.
				if (UserData.getInstance().getUser()
						.getAvailableRoomCount() != 0) {
						RoomAddDialog roomAddDialog = RoomAddDialog
								.newInstance(new RoomAddDialog.OnRoomAddedUpdated() {

                                    @Override
                                    public void onAddUpdate(RoomEntity room) {
                                        openRoomTab(room, 0, false, TAG, null);
                                    }
                                });
                        roomAddDialog.show(getFragmentManager(), "dialog");
				} else {
					DialogUtils.create(getActivity(),
							R.string.validation_message,
							R.string.free_user_max_rooms).show();
				}
			}
		});
		centerLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				centerLocation(true);
			}
		});
		// Shared by the list views and the adapter. A plain click opens the room on tab 0, while
		// the two-argument form takes the tab, which must be a non-null Integer.
		OnListItemClick onListItemClick = new OnListItemClick() {

			@Override
			public void onClick(Object item) {
				onClick(item, 0);
			}

			@Override
			public void onClick(Object item, Object destinationTab) {
				openRoomTab((RoomEntity) item, (Integer)destinationTab, false, TAG, null);
			}
		};
		showViewTypeChanger(getActivity(), mRoot, inflater.inflate(R.layout.transactions_rooms_list_header, container, false), roomsGridAdapter, onListItemClick);
		
		roomsGridAdapter.setOnListItemClick(onListItemClick);
		// Search text becomes the transaction filter and triggers a reload through the same
		// callback that sorting uses.
		search = Search.newInstance(mRoot, roomsGridAdapter.getFinder(),
				new OnCallBackImpl<String>() {

					@Override
					public void onCallBack(String string) {
						ProfileEntity.setTransactionFilter(string);
						UserData.getRooms(refreshRoomCallBack(null));
					}
				});

		// Resets the text filter so that each new view begins without one.
		ProfileEntity.setTransactionFilter("");
		FragmentManager fragmentManager = getChildFragmentManager();
		// Looks up the map fragment by tag first, so that a fragment already held by the child
		// manager is reused instead of being replaced by a new one.
		supportMapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG);
		if (supportMapFragment == null)
			supportMapFragment = SupportMapFragment.newInstance();
		fragmentManager.beginTransaction()
				.replace(R.id.map_view, supportMapFragment, MAP_FRAGMENT_TAG).commit();

		refreshView();

		return mRoot;
	}

	/**
	 * Starts at zoom 1 with equatorLength/256 units per pixel and halves that per level until the
	 * screen spans at most 30 units. For a 1080-pixel width, 97.27 × 1080 ≈ 105056 needs 12
	 * halvings (105056/4096 ≈ 25.6) to reach 30 or less, so it returns 13. A width of 0 or less
	 * returns 1.
	 */
	public static int calculateZoomLevel(int screenWidth) {
	    double equatorLength = 24902.13384701423;
	    double widthInPixels = screenWidth;
	    double metersPerPixel = equatorLength / 256;
	    int zoomLevel = 1;
	    final int minimumRoomStepZoomLevel = 30;
	    while ((metersPerPixel * widthInPixels) > minimumRoomStepZoomLevel) {
	        metersPerPixel /= 2;
	        ++zoomLevel;
	    }
	    return zoomLevel;
	}

	public static TransactionRoomFragment openRoomTab(
			RoomEntity room, Integer destinationTab, boolean needAddFragment, String tag, String removeTag) {
        // Opens the room in tabs_content on the given tab and records the step on the back stack
        // under tag, optionally removing the fragment tagged removeTag in the same transaction.
        // needAddFragment chooses add over replace. A room the user cannot enter gets a message
        // instead, and null is returned. destinationTab is unboxed, so it must not be null.
        TransactionRoomFragment fragment = null;
		if (room.isCanEnter()) {
            FragmentManager fragmentManager = BaseFragment.fragmentManager;
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.addToBackStack(tag);
            if (removeTag != null) {
                FragmentHelper.removeFragment(fragmentManager, transaction, removeTag);
            }
            fragment = TransactionRoomFragment.newInstance(room, destinationTab.intValue());
            if (needAddFragment) {
                transaction.add(R.id.tabs_content,
                        fragment, TransactionRoomFragment.TAG);
            } else {
                transaction.replace(R.id.tabs_content,
                        fragment, TransactionRoomFragment.TAG);
            }
            transaction.commit();
            // Clears the room's new flag once its fragment has been committed.
            room.setNew(false);
		} else {

			DialogUtils.create(ProfileEntity.getContext(),
					R.string.validation_message,
					R.string.free_user_closed_room).show();
		}
        return fragment;
	}

	/**
	 * Loads the fetched rooms into the adapter, redraws the markers in map mode and then dismisses
	 * the given popup; pass null when there is no popup to close.
	 */
	private OnCallBackImpl<RoomList> refreshRoomCallBack(
			final PopupWindow popup) {
		return new OnCallBackImpl<RoomList>() {

			@Override
			public void onCallBack(RoomList list) {
				roomsGridAdapter.setRoomEntityList(list);
				roomsGridAdapter.notifyDataSetChanged();
				if (ProfileEntity.isTransactionViewTypeMap()) {

					drawOverlay();
				}
				if (popup != null)
					popup.dismiss();

			}
		};
	}

	private void refreshView() {
		// With no list view the map is showing, so the sort button hides, the legend and locate
		// buttons appear and the markers are drawn; with a list view it is the reverse.
		if (absListView == null) {
			transactionSortBy.setVisibility(View.GONE);
			infoImage.setVisibility(View.VISIBLE);
			centerLocation.setVisibility(View.VISIBLE);
			drawOverlay();
		} else {
			transactionSortBy.setVisibility(View.VISIBLE);
			infoImage.setVisibility(View.GONE);
			centerLocation.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Legend dialog listing the side names, shown over TabsFragment's dark frame, which is hidden
	 * again on close or cancel.
	 */
	public static class MapInfoDialog extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			// Anchored bottom-left, with x at half a toolbar button width less 22 pixels and y at
			// the bottom bar's height, so the dialog sits just above that bar.
			wmlp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			
			wmlp.x = getResources().getDimensionPixelSize(R.dimen.toolbar_btn_width)/2 - 22;
			wmlp.y = getResources().getDimensionPixelSize(R.dimen.bottom_bar);
			dialog.getWindow().setAttributes(wmlp);
			return dialog;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			// Display the dialog as an overlay on top of the current screen.
			setStyle(STYLE_NO_FRAME, 0);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The dark frame shown here is hidden by the close button below or when the dialog is
			// cancelled.
			TabsFragment.showDarkFrame();
			View mRoot = inflater.inflate(R.layout.dlg_map_info_view, container, false);
			TextView buySide = (TextView) mRoot.findViewById(R.id.buy_side);
			TextView listSide = (TextView) mRoot.findViewById(R.id.list_side);
			TextView dualSide = (TextView) mRoot.findViewById(R.id.dual_side);
			TextView refSide = (TextView) mRoot.findViewById(R.id.ref_side);
			
			buySide.setText(Side.buy.getText());
			listSide.setText(Side.sell.getText());
			dualSide.setText(Side.listbuy.getText());
			refSide.setText(Side.refi.getText());

			mRoot.findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getDialog().dismiss();
					TabsFragment.hideDarkFrame();
				}
			});

			return mRoot;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// A cancel by back press or outside touch bypasses the close button, so the dark frame
			// has to be hidden here as well.
			super.onCancel(dialog);
			TabsFragment.hideDarkFrame();
		}
		
	}
	
	/**
	 * Returns null so the map uses the view from getInfoWindow, or its default window when that is
	 * null too.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	

	@Override
	public View getInfoWindow(final Marker marker) {
		// Builds a fresh popup for the tapped marker and finds its room by the position in the
		// snippet; that index holds only while the adapter list matches the markers from the last
		// drawOverlay.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.transaction_map_popup,
				null, false);
		
		RoomEntity room = roomsGridAdapter.getItem(Integer.parseInt(marker.getSnippet()));

        ImageView thumbnailImg = (ImageView) view.findViewById(R.id.room_picture);
        ImageView roomSideImg = (ImageView) view.findViewById(R.id.room_side_img);
		TextView roomLine1 = (TextView) view.findViewById(R.id.name_textview);
		TextView roomLine2 = (TextView) view.findViewById(R.id.address_textview);
		TextView roomLine3 = (TextView) view.findViewById(R.id.room_date);
		
		roomLine1.setTextColor(getResources().getColor(R.color.black));
		roomLine2.setTextColor(getResources().getColor(R.color.black));
		roomLine3.setTextColor(getResources().getColor(R.color.black));
		
		final ProgressBar loading = (ProgressBar)view.findViewById(R.id.room_picture_loading);
		
		SideHelper.setSideImage(roomSideImg, room.getSide());
		ImageLoader.getInstance().displayImage(room.getPictureUrl(), thumbnailImg, ImageLoaderHelper.transactionImageOptions, new SimpleImageLoadingListener() {
		    private long loadingStartTime;
		    @Override
		    public void onLoadingStarted(String imageUri, View view) {
		        loading.setVisibility(View.VISIBLE);
		        loadingStartTime = new Date().getTime();
		    }
		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loading.setVisibility(View.GONE);
		    }
			// The maps API renders an info window once as an image, so showInfoWindow is needed to
			// render it again with the picture; that call runs getInfoWindow again, and a load
			// that finishes within 5 ms skips the re-show, which ends the cycle.
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Re-show the info window so the loaded picture appears
				if ( ((new Date().getTime() - loadingStartTime) > 5) && marker.isInfoWindowShown()) {
					marker.showInfoWindow();
				}
				loading.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loading.setVisibility(View.GONE);
			}
		});
		
		view.findViewById(R.id.arrow_up).setVisibility(View.GONE);
        view.findViewById(R.id.arrow_down).setVisibility(View.VISIBLE);
		roomLine1.setText(room.getName());
		roomLine2.setText(room.getString(10));
		roomLine3.setText(room.getString(9));
		// A room the user cannot enter shows a message and returns null, so the map falls back to
		// getInfoContents.
		if (!room.isCanEnter()) {

			DialogUtils.create(getActivity(),
					R.string.validation_message,
					R.string.free_user_closed_room).show();
			return null;
		}
		return view;
	}

    @Override
    public void onPause() {
        super.onPause();
        // Saves the camera so that onResume can restore the same view.
        if (map != null) {

            mapZoom = map.getCameraPosition().zoom;
            mapCenter = map.getCameraPosition().target;
        }
    }

    /**
     * Clears every marker and adds one per adapter room in list order. Coordinates are stored as
     * integers scaled by one million, so 40712776 becomes 40.712776. The snippet holds the
     * marker's list position as text, for example "0" for the first room.
     */
    public static void drawOverlay() {

        if (map == null)
            return;
        map.clear();
        int pos = 0;
        for (RoomEntity roomEntity : roomsGridAdapter.getRoomEntityList()) {
            map.addMarker(new MarkerOptions()
                    .position(
                            new LatLng(roomEntity.getLatitude().intValue() / 1e6,
                                    roomEntity.getLongitude().intValue() / 1e6))
                    .snippet("" + (pos++))
                    .icon(Helper.getMarker(roomEntity.getSide())));
        }
    }

    @Override
    public void onDestroyView() {
        // Done before the view goes so that the static adapter stops calling the observer, which
        // reaches into this view's segment control.
        roomsGridAdapter.unregisterDataSetObserver(dataSetObserver);
        super.onDestroyView();
    }

	/**
	 * Returning false leaves header long clicks unconsumed; header clicks and item clicks below do
	 * nothing.
	 */
	@Override
	public boolean onHeaderLongClick(AdapterView<?> parent, View view, long id) {
		return false;
	}

	@Override
	public void onHeaderClick(AdapterView<?> parent, View view, long id) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the rooms on every resume and then requests the map asynchronously; if the map
        // arrives first, drawOverlay uses whatever list the adapter already holds.
        UserData.getRooms(new OnCallBackImpl<RoomList>() {

            @Override
            public void onCallBack(RoomList list) {
                roomsGridAdapter.setRoomEntityList(list);
                roomsGridAdapter.notifyDataSetChanged();
            }
        });
        supportMapFragment.getExtendedMap(new OnCallBackImpl<GoogleMap>() {

            @Override
            public void onCallBack(GoogleMap googleMap) {

                map = googleMap;
                if (map != null) {
                    Helper.mapMarkersInit();
                    // Clustering is off, so each room keeps its own marker and snippet index.
                    map.setClustering(new ClusteringSettings()
                            .enabled(false)
                            .addMarkersDynamically(true));
                    UiSettings uiSettings = map.getUiSettings();
                    uiSettings.setTiltGesturesEnabled(false);
                    uiSettings.setZoomControlsEnabled(false);
                    uiSettings.setMyLocationButtonEnabled(false);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    map.setMyLocationEnabled(true);
                    map.setInfoWindowAdapter(TransactionsRoomsGridFragment.this);
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                public void onInfoWindowClick(Marker marker) {

                                    // Opens the tapped marker's room by its snippet position,
                                    // replacing the tab content and adding the step to the back
                                    // stack under TAG.
                                    RoomEntity room = roomsGridAdapter.getItem(Integer.parseInt(marker.getSnippet()));
                                    FragmentTransaction transaction = getFragmentManager()
                                            .beginTransaction();
                                    transaction.addToBackStack(TAG);
                                    Fragment tabFragment = TransactionRoomFragment.newInstance(room);
                                    transaction.replace(R.id.tabs_content,
                                            tabFragment,
                                            TransactionRoomFragment.TAG);
                                    transaction.commit();
                                }
                            }
                    );
                    // A camera saved in onPause is restored; otherwise the map starts on the
                    // phone's location without animation.
                    if (mapCenter != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, mapZoom == -1 ? calculateZoomLevel(Helper.WIDTH) : mapZoom));
                    } else {
                        centerLocation(false);
                    }
                    if (ProfileEntity.isTransactionViewTypeMap())
                        drawOverlay();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In list mode the adapter is set again so that the sticky list rebuilds its rows for the
        // new configuration.
        if (absListView instanceof StickyListHeadersListView) {
            ((StickyListHeadersListView) absListView).setAdapter(roomsGridAdapter);
        }
    }
}

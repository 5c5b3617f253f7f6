/*
 * Runs a dialog for creating a room, using a ViewSwitcher with two children: a form and a second
 * view that acts as a picker or hosts a picture-taking layout. The form gets one row per room
 * property flagged as requested on create, grouped under section headers. Company managers also
 * see owner, agent and office pickers, and room templates appear when enabled. All pickers share
 * one ListView, swapping its adapter, tag and click listener on each open. The OK button validates
 * every row, writes the values into the GridFields kept by property id, and sends AddRoomCommand.
 * If a picture was chosen, SetRoomPictureCommand runs next, and only then is the listener notified
 * and the dialog closed.
 */
package com.draderio.dialog;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.AgentsListAdapter;
import com.draderio.adapter.CheckableListAdapter;
import com.draderio.adapter.GridHeader;
import com.draderio.controller.TakePictureLayoutController;
import com.draderio.core.UserData;
import com.draderio.core.api.AddRoomCommand;
import com.draderio.core.api.GetAgentsAndPeersForManagerCommand;
import com.draderio.core.api.GetOfficesForManagerCommand;
import com.draderio.core.api.GetRoomTemplatesCommand;
import com.draderio.core.api.SetRoomPictureCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.Country;
import com.draderio.core.entity.GridField;
import com.draderio.core.entity.LookUpType;
import com.draderio.core.entity.Office;
import com.draderio.core.entity.Paging;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.Property;
import com.draderio.core.entity.PropertyType;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.RoomPropertyConfig;
import com.draderio.core.entity.RoomPropertySection;
import com.draderio.core.entity.RoomTemplateEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.State;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserType;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.Refresh;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.FTextView;
import com.draderio.widget.Search;
import com.draderio.widget.SearchEdit;
import com.draderio.widget.TakePictureLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Form state spans two views. The selected owner, agent, office and template live in the tags of
 * their text views, and the chosen photo lives in picture. The OK handler reads these at submit
 * time.
 */
public class RoomAddDialog extends PictureTakeDialogFragment implements
		SwitcherDialog {

	public static String TAG = RoomAddDialog.class.getSimpleName();

	/**
	 * Sets up the picture-taking base with cancel and create button labels and the tr_add title.
	 * It stores the listener, which is called with the created room once the add (and any picture
	 * upload) completes.
	 */
	public static RoomAddDialog newInstance(
			OnRoomAddedUpdated onRoomAddedUpdated) {
		RoomAddDialog dialog = new RoomAddDialog();

		dialog.pictureTakeDialogInit(3, R.string.cancel, R.string.create,
				R.string.tr_add, null);

		dialog.onRoomAddedUpdated = onRoomAddedUpdated;

		return dialog;
	}

	private OnRoomAddedUpdated onRoomAddedUpdated;
	private TakePictureLayoutController takePictureLayoutController;
	/**
	 * Maps each property config id to its GridField, in config order. It is filled in onCreateView
	 * and read by the OK handler and the template picker ("SideId"). A repeated id replaces the
	 * earlier entry.
	 */
	private LinkedHashMap<String, GridField> linkedHashMap;
	private ImageView imagePhoto;
	/**
	 * Set by processPic, null until a photo is chosen. Its presence decides whether a required
	 * photo passes validation and whether a picture upload follows creation.
	 */
	private File picture;

	/**
	 * Current agent search text, updated by the Search callback and handed to each new
	 * AgentsListAdapter.
	 */
	private String finder;
	private SearchEdit searchEdit;
	private AgentsListAdapter adapter;
	/**
	 * Replaced each time the agent picker opens. It carries the filter, first row and row count
	 * used by GetAgentsAndPeersForManagerCommand.
	 */
	private Paging<UserArrayList> paging;
	private LinearLayout secondView;
	private ViewSwitcher viewSwitcher;
	/**
	 * Replaced wholesale by getOffices, not filled in place.
	 */
	private ArrayListEntity<Office> officesList = new ArrayListEntity<Office>();
	TextView titleTextView;
	Button cancelButton;
	View ownerSelectLayout;
	View roomTemplateLayout;
	View agentLayout;
	View officeLayout;
	TextView agentTextView;
	TextView officeTextView;
	TextView roomTemplateTextView;
	TextView ownerSelectTextView;
	View mRoot;
	/**
	 * Replaced by getRoomTemplates only when at least one template has a non-empty id.
	 */
	private ArrayListEntity<RoomTemplateEntity> roomTemplates = new ArrayListEntity<RoomTemplateEntity>();

	/**
	 * Puts the header back in its form state: OK visible, cancel dismisses the dialog, title
	 * tr_add. It undoes what showNextView changes.
	 */
	public void restoreNavButtons() {
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setText(getString(R.string.cancel));
		cancelButton.setBackgroundResource(R.drawable.button_selector);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		titleTextView.setText(R.string.tr_add);
	}

	@Override
	public void showNextView(int title) {
		okButton.setVisibility(View.INVISIBLE);
		cancelButton.setText(Helper.BACK_TEXT);
		cancelButton.setBackgroundResource(R.drawable.btn_back_selector);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPreviousView();
			}
		});
		titleTextView.setText(title);
		viewSwitcher.showNext();
	}

	@Override
	public void showNextView(String title) {
		// Reuses the int overload with an empty title resource, then overwrites the title with the
		// given text.
		showNextView(R.string.empty);
		titleTextView.setText(title);
	}

	@Override
	public void setDisplayedChild(int child) {
		Helper.hideKeyboard(getActivity(), mRoot);
		if (child == 0) {
			restoreNavButtons();
		}
		viewSwitcher.setDisplayedChild(child);
	}

	@Override
	public void showPreviousView() {
		restoreNavButtons();
		viewSwitcher.showPrevious();
		secondView = (LinearLayout) mRoot
				.findViewById(R.id.second_view_layout);
		for (int i = 1; i < secondView.getChildCount(); i++) {
			View child = secondView.getChildAt(i);
			if (child.getTag() != null && child.getTag() instanceof String
					&& child.getTag().equals("pictureLayout")) {
				secondView.removeViewAt(i);
				break;
			} else {
				secondView.getChildAt(i).setVisibility(View.VISIBLE);
				searchEdit.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container, savedInstanceState);

		cancelButton = (Button) parentView.findViewById(R.id.cancel_btn);
		titleTextView = (TextView) parentView.findViewById(R.id.dialog_title);
		mRoot = inflater.inflate(R.layout.dlg_room_add, dialogContent);

		ownerSelectLayout = mRoot.findViewById(R.id.owner_select_layout);
		roomTemplateLayout = mRoot.findViewById(R.id.room_template_layout);
		agentLayout = mRoot.findViewById(R.id.agent_layout);
		officeLayout = mRoot.findViewById(R.id.office_layout);
		agentTextView = (TextView) mRoot.findViewById(R.id.agent);
		officeTextView = (TextView) mRoot.findViewById(R.id.office);
		roomTemplateTextView = (TextView) mRoot
				.findViewById(R.id.room_template);
		ownerSelectTextView = (TextView) mRoot
				.findViewById(R.id.owner_select_text_view);

		searchEdit = (SearchEdit) mRoot.findViewById(R.id.search_edit_phone);

		final LinearLayout propertyContainer = (LinearLayout) mRoot.findViewById(R.id.list_container);

		// sectionId holds the previous config's section so a header is added only when the section
		// changes. id counts headers added so far and is passed to each GridHeader.
		String sectionId = "";
		int id = 0;
		final ListView listView = (ListView) mRoot.findViewById(R.id.spinner_listview);
		linkedHashMap = new LinkedHashMap<String, GridField>();
		// One entity is shared by every GridHeader. Its country id starts at UI.DEFAULT_COUNTRY
		// and is changed by the country lookup callback below.
		final RoomEntity roomEntity = new RoomEntity();
		roomEntity.setCountryId(UI.DEFAULT_COUNTRY);
		// Rows follow ConfigInfo.getRoomProperties order. Configs of one section that are not
		// adjacent get a second header, because only a change from the previous section id
		// triggers one.
		for(final RoomPropertyConfig propertyConfig : ConfigInfo.getRoomProperties()) {
			if(propertyConfig.isRequestedOnCreate()) {
				if(!sectionId.equals(propertyConfig.getSectionId())) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Every header after the first gets a top margin. The first gets one only if a
					// manager owner section or a template section sits above the property list.
					if(id > 0 || (id == 0 && UserData.getInstance().getUser().getUserType() == UserType.CompanyManager) ||
							(id == 0 && ConfigInfo.getTemplatesEnabled()))
						layoutParams.setMargins(0, getActivity().getResources().getDimensionPixelSize(R.dimen.normal_padding), 0, 0);
					FTextView propertySectionTitleTextView = new FTextView(getActivity());
					propertySectionTitleTextView.setText(ConfigInfo.getRoomPropertySection(propertyConfig.getSectionId()).getLabel());
					propertySectionTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.default_text_size));
					propertySectionTitleTextView.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
					propertySectionTitleTextView.setTypeface(null, Typeface.BOLD);
					propertySectionTitleTextView.setLayoutParams(layoutParams);
					propertySectionTitleTextView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.control_dark));
					propertyContainer.addView(propertySectionTitleTextView);
					id++;
				}
				sectionId = propertyConfig.getSectionId();
				RoomPropertySection roomPropertySection = ConfigInfo.getRoomPropertySection(sectionId);
				GridHeader gridHeader = new GridHeader(id, roomPropertySection.getId(), roomPropertySection.getLabel(), null, roomEntity);
				// Defaults before the row is built: Boolean properties start as "false", CountryId
				// as the default country, and StateId gets the generic state label.
				final Property property = new Property(propertyConfig.getId(), true, "", false);
				property.setConfig(propertyConfig);
				if(property.getConfig().getType() == PropertyType.Boolean) {
					property.setValue("false");
				} else if(propertyConfig.getId().equals("CountryId")) {
					property.setValue(UI.DEFAULT_COUNTRY);
				} else if(propertyConfig.getId().equals("StateId")) {
					propertyConfig.setLabel(getString(R.string.state));
				}

				final GridHeader finalGridHeader = gridHeader;
				// Fires when a row's value is picked. Only a country lookup acts: it stores the
				// new country on the shared entity and clears the value, text and tag of the
				// StateId and RoleId rows. The StateId row is also relabelled with the country's
				// state label, and its hint gets a "select" prefix on tablets only. Only
				// LinearLayout children are treated as rows, each expected to carry its GridField
				// as tag.
				final GridField gridField = new GridField(property, gridHeader, property.getValue(), new OnCallBackImpl() {
					@Override
					public void onCallBack(Object param) {
						if(propertyConfig.getType() == PropertyType.Lookup && propertyConfig.getLookupType() == LookUpType.Country) {
							Country country = (Country) param;
							finalGridHeader.getEntity().setCountryId(country.getId());
							for(int child = 0; child < propertyContainer.getChildCount(); child++) {
								if(propertyContainer.getChildAt(child) instanceof LinearLayout){
									LinearLayout childLayout = (LinearLayout)propertyContainer.getChildAt(child);
									GridField field = (GridField) childLayout.getTag();
									if(field.getProperty().getId().equals("StateId") || field.getProperty().getId().equals("RoleId")) {
										field.setValue("");
										field.getValueTextView().setText("");
										field.getValueTextView().setTag(null);
										if(field.getProperty().getId().equals("StateId")) {
											field.getProperty().getConfig().setLabel(State.getStateLabel(country));
											field.getTitleTextView().setText(field.getProperty().getConfig().getLabel());
											field.getValueTextView().setHint((ProfileEntity.isTablet? ProfileEntity.getContext().getResources().getString(R.string.select) + " " : "") + country.getStateLabel());
										}
									}
								}
							}
						}
					}
				});
				linkedHashMap.put(propertyConfig.getId(), gridField);
				// Rows get the shared ListView and this dialog as the switcher, so a row can open
				// its own picker in the second view.
				final LinearLayout linearLayout = gridField.getLayout(getActivity(),
						getFragmentManager(), listView, this, true, null);

				if (propertyConfig.getType() == PropertyType.Photo) {
					// Each tap builds a fresh picture layout tagged "pictureLayout". That tag is
					// how this loop and showPreviousView find the layout and remove it.
					linearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setPicMode(3);
							takePictureLayoutController = new TakePictureLayoutController(
									inflater.inflate(R.layout.dlg_take_picture,
											container, false), false);
							TakePictureLayout takePictureLayout = takePictureLayoutController
									.getLayout();
							takePictureLayout.setTag("pictureLayout");
							takePictureLayoutController
									.setOnExistingPictureRequestedListener(new TakePictureLayoutController.OnExistingPictureRequestedListener() {
										@Override
										public void onExistingPictureRequested() {
											requestExistingPic();
										}
									});
							takePictureLayoutController
									.setOnTakePictureRequestedListener(new TakePictureLayoutController.OnTakePictureRequestedListener() {
										@Override
										public void onTakePictureRequested() {
											requestCameraPic();
										}
									});

							secondView = (LinearLayout) mRoot
									.findViewById(R.id.second_view_layout);
							// Starts at index 0, hiding each child until the first stale picture
							// layout, which is removed before the loop stops. The new layout is
							// then appended at the end.
							for (int i = 0; i < secondView.getChildCount(); i++) {
								View child = secondView.getChildAt(i);
								if (child.getTag() != null
										&& child.getTag() instanceof String
										&& child.getTag().equals(
												"pictureLayout")) {
									secondView.removeViewAt(i);
									break;
								} else {
									secondView.getChildAt(i).setVisibility(
											View.GONE);
								}
							}
							secondView.addView(takePictureLayout);
							// Previews the file already chosen if there is one; otherwise the
							// field's current value is used as the image URI string.
							takePictureLayoutController
									.setPicture((picture == null) ? ((String) gridField
											.getValue()).toString() : Uri
											.fromFile(picture).toString(),
											ImageLoaderHelper.transactionImageOptions);

							// The row's ImageView is found by a tag equal to the property id.
							// processPic later draws the chosen image into it.
							imagePhoto = (ImageView) linearLayout.findViewWithTag(gridField.getProperty().getId());
							// Resetting to child 0 first makes showNextView always land on the
							// second view, whichever child was showing.
							setDisplayedChild(0);
							showNextView(R.string.transaction_photo);
						}
					});
				}
				propertyContainer.addView(linearLayout);
			}
		}

		viewSwitcher = (ViewSwitcher) mRoot.findViewById(R.id.view_switcher);

		if (UserData.getInstance().getUser().getUserType() == UserType.CompanyManager) {
			mRoot.findViewById(R.id.owner_select_section_layout).setVisibility(View.VISIBLE);
			officeLayout.setVisibility(View.VISIBLE);
			ownerSelectTextView.setText(R.string.i_am_owner);
			ownerSelectTextView.setTag(getString(R.string.i_am_owner));
			
			ownerSelectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ArrayListEntity<String> strings = new ArrayListEntity<String>();
					strings.add(getString(R.string.assign_ownership));
					strings.add(getString(R.string.i_am_owner));
					String ownerSelectTextViewTag = (String) ownerSelectTextView
							.getTag();
					final ArrayAdapter adapter = new CheckableListAdapter<String>(
							getActivity(), R.layout.side_list_item,
							R.id.side_name_textview, strings);
					listView.setAdapter(adapter);
					listView.setTag(ownerSelectTextViewTag);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							ownerSelectTextView.setText(adapter.getItem(i)
									.toString());
							ownerSelectTextView.setTag(adapter.getItem(i));
							showPreviousView();
							// Switching owner mode clears both agent and office. The user must
							// pick again, even the office that getOffices preselected.
							officeTextView.setText("");
							officeTextView.setTag(null);
							agentTextView.setText("");
							agentTextView.setTag(null);
							if (i == 1) {//I am owner
								agentLayout.setVisibility(View.GONE);
								officeLayout.setVisibility(View.VISIBLE);
							} else if (i == 0) {//Select agent
								agentLayout.setVisibility(View.VISIBLE);
								officeLayout.setVisibility(View.GONE);
							}
						}
					});
					Helper.hideKeyboard(getActivity(), mRoot);
					setDisplayedChild(0);
					showNextView(R.string.select_owner);
				}
			});

			agentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each open builds a new Paging whose refresh method fetches the next page
					// with the current filter, first row and row count.
					final UserEntity agent = (UserEntity) agentTextView
							.getTag();
					paging = new Paging<UserArrayList>();
					paging.setRefreshMethod(new Refresh() {
						@Override
						public void refresh() {
							OnCallBackImpl<UserArrayList> callback = new OnCallBackImpl<UserArrayList>() {
								@Override
								public void onCallBack(UserArrayList userList) {
									paging.getRefreshCallback().onCallBack(
											userList);
								}
							};
							new CommonCommandTask<UserArrayList>(
									new GetAgentsAndPeersForManagerCommand(
											paging.getFilter(), paging
													.getFirstRow(), paging
													.getRowCount()), callback)
									.execute();
						}
					});
					adapter = new AgentsListAdapter(getActivity(),
							R.id.agent_name_textview, finder, paging);
					searchEdit.setVisibility(View.VISIBLE);
					searchEdit.clearText();
					listView.setAdapter(adapter);
					listView.setTag(agent);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							agentTextView.setText(adapter.getItem(i)
									.toString());
							agentTextView.setTag(adapter.getItem(i));
							officeTextView.setText("");
							officeTextView.setTag(null);
							showPreviousView();
						}
					});

					// Appends each page to the current adapter and reports to paging whether more
					// remain. An empty page is ignored: neither paging nor the adapter is touched.
					final OnCallBackImpl<UserArrayList> refreshCallback = new OnCallBackImpl<UserArrayList>() {
						@Override
						public void onCallBack(UserArrayList agents) {
							if (agents.size() != 0) {
								paging.finishLoadPage(agents.hasMore());
								// ArrayAdapter.addAll exists only from API 11, so older devices
								// add items one by one.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									adapter.addAll(agents);
								} else {
									for (UserEntity item : agents) {
										adapter.add(item);
									}
								}
								adapter.notifyDataSetChanged();
							}
						}
					};
					paging.setRefreshCallback(refreshCallback);
					// Rows are requested from 1. The first page is fetched with an empty filter
					// regardless of finder.
					paging.setFirstRow(1);
					OnCallBackImpl<UserArrayList> callback = new OnCallBackImpl<UserArrayList>() {
						@Override
						public void onCallBack(UserArrayList userList) {
							paging.getRefreshCallback().onCallBack(userList);
						}
					};
					new CommonCommandTask<UserArrayList>(
							new GetAgentsAndPeersForManagerCommand("",
									paging.getFirstRow(), paging.getRowCount()),
							callback).execute();
					Helper.hideKeyboard(getActivity(), mRoot);
					setDisplayedChild(0);
					showNextView(R.string.select_agent);
				}
			});

			officeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Triggers a reload when no offices are loaded yet. The adapter is built from
					// officesList as it stands at this moment.
					if (officesList.size() == 0) {
						getOffices();
					}
					final Office office = (Office) officeTextView.getTag();
					final ArrayAdapter adapter = new CheckableListAdapter<Office>(
							getActivity(), R.layout.side_list_item,
							R.id.side_name_textview, officesList);
					listView.setAdapter(adapter);
					listView.setTag(office);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							officeTextView.setText(adapter.getItem(i)
									.toString());
							officeTextView.setTag(adapter.getItem(i));
							agentTextView.setText("");
							agentTextView.setTag(null);
							showPreviousView();
						}
					});
					Helper.hideKeyboard(getActivity(), mRoot);
					setDisplayedChild(0);
					showNextView(R.string.select_office);
				}
			});

			// The office row stays unclickable until getOffices returns and preselects the first
			// office.
			officeLayout.setClickable(false);
			getOffices();
		}

		if (ConfigInfo.getTemplatesEnabled()) {
			roomTemplateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (roomTemplates.size() == 0) {
						getRoomTemplates();
					}
					final RoomTemplateEntity roomTemplate = (RoomTemplateEntity) roomTemplateTextView
							.getTag();
					final ArrayAdapter adapter = new CheckableListAdapter<RoomTemplateEntity>(
							getActivity(), R.layout.side_list_item,
							R.id.side_name_textview, roomTemplates);
					listView.setAdapter(adapter);
					listView.setTag(roomTemplate);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							final RoomTemplateEntity roomTemplateEntity = (RoomTemplateEntity) adapter.getItem(i);
							roomTemplateTextView.setText(roomTemplateEntity.toString());
							roomTemplateTextView.setTag(roomTemplateEntity);
							// A template with a side fills the SideId row and disables its value
							// view. A template without one clears the row and re-enables it.
							GridField side = linkedHashMap.get("SideId");
							if(roomTemplateEntity.getSide() != null) {
								side.getValueTextView().setText(roomTemplateEntity.getSide().getText());
								side.setValue(roomTemplateEntity.getSide());
								side.getValueTextView().setEnabled(false);
								side.getValueTextView().setTag(roomTemplateEntity.getSide());
							} else {
								side.getValueTextView().setText(null);
								side.setValue(null);
								side.getValueTextView().setTag(null);
								side.getValueTextView().setEnabled(true);
							}
							showPreviousView();
						}
					});
					Helper.hideKeyboard(getActivity(), mRoot);
					setDisplayedChild(0);
					showNextView(R.string.select_room_template);
				}
			});

			// As with offices, the template row becomes clickable only after templates load.
			roomTemplateLayout.setClickable(false);
			getRoomTemplates();
		}

		final GridField roomName = linkedHashMap.get("RoomName");
		final GridField address1 = linkedHashMap.get("Address1");
		
		if (address1 != null) {
			final EditText nameEditText = roomName.getEditText();
			final EditText address1EditText = address1.getEditText();
			// Keep the room name in sync with the address while the name is empty or still mirrors it
			address1EditText.addTextChangedListener(new TextWatcher() {

				// Decided before each edit: true if the name is empty or equals the address as it
				// was before the change. Example: name and address are both "12 Main"; typing "a"
				// makes both "12 Maina". If the name was changed to "Home", it stays.
				private boolean needFillName = false;

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
					needFillName = StringUtils.isEmpty(nameEditText.getText()
							.toString())
							|| StringUtils.equals(nameEditText.getText()
									.toString(), address1EditText.getText()
									.toString());
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void afterTextChanged(Editable s) {
					if (needFillName) {
						nameEditText.setText(address1EditText.getText());
					}
				}
			});
		}

		// Validates rows in container order and stops at the first failure with a message dialog.
		// Only then are the currency and percent signs stripped, the manager's owner choice
		// checked, and AddRoomCommand sent.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Helper.hideKeyboard(getActivity(), mRoot);
				String errorMessage;
				final ArrayList<Property> updatePropertyArrayList = new ArrayList<Property>();
				for (int i = 0; i < propertyContainer.getChildCount(); i++) {
					View child = propertyContainer.getChildAt(i);
					if (child instanceof LinearLayout) {

						// Child 1 of each row is its value text view. The row's tag is its
						// GridField.
						final TextView textView = (TextView) ((LinearLayout) (child))
								.getChildAt(1);

						final GridField field = (GridField) child.getTag();
						if (field.getProperty().getConfig().getType() == PropertyType.Photo){
							// Photo rows are checked only for presence. A required photo passes
							// only once processPic has stored a file.
							if(field.getProperty().getConfig().isRequiredOnCreate() && (picture == null)) {
								errorMessage = getString(R.string.field_required,
										field.getProperty().getConfig().getLabel());
								DialogUtils.create(getActivity(),
										"",	errorMessage).show();
								return;
							}
						} else {
							if (field.getProperty().getConfig().isRequiredOnCreate()
									&& StringUtils.isBlank(textView.getText().toString())) {
								errorMessage = getString(R.string.field_required,
										field.getProperty().getConfig().getLabel());
								DialogUtils.create(getActivity(),
										"", errorMessage).show();
								return;
							}
							final String textViewValue = textView.getText().toString();

							final Integer maxLength = field.getProperty()
									.getConfig().getMaxLength();

							// Percent values are parsed after removing "%". Example: "105%" parses
							// to 105, which is above 100 and rejected; "-5" is rejected as below
							// 0; "abc" throws and is reported as invalid. Blank values skip the
							// check.
							if (field.getProperty().getConfig().getType() == PropertyType.Percentage) {
								if(!StringUtils.isEmpty(textViewValue)) {
									String validString = textViewValue.replace("%", "");
									try {
										double value = Double.parseDouble(validString);
										if(value > 100){
											errorMessage = getString(R.string.not_valid_percentage_value_100,
													field.getProperty().getConfig().getLabel());
											DialogUtils.create(getActivity(),
													"", errorMessage).show();
											return;
										} else if(value < 0){
											errorMessage = getString(R.string.not_valid_percentage_value_0,
													field.getProperty().getConfig().getLabel());
											DialogUtils.create(getActivity(),
													"", errorMessage).show();
											return;
										}
									} catch (final NumberFormatException e)	{
										errorMessage = getString(R.string.value_is_invalid,
												field.getProperty().getConfig().getLabel());
										DialogUtils.create(getActivity(),
												"", errorMessage).show();
										return;
									}
								}
							} else {
								// Non-percent rows are checked for max length first, then for
								// email format when the type is Email and the text is non-empty.
								if (maxLength != null) {
									if (textViewValue.length() > maxLength) {
										errorMessage = getString(R.string.string_too_long, field.getProperty().getConfig().getLabel(), maxLength);
										DialogUtils.create(getActivity(), "",
												errorMessage).show();
										return;
									}
								}

								if (field.getProperty().getConfig().getType() == PropertyType.Email
										&& !StringUtils.isEmpty(textViewValue)
										&& !textViewValue.matches(UI.EMAIL_REGEXP)) {
									DialogUtils.create(getActivity(),
											R.string.validation_message, R.string.email_is_invalid)
											.show();
									textView.requestFocus();
									return;
								}
							}

							// A picked value, such as a lookup entity held in the tag, is
							// converted by getStringValue. Typed values use the raw text.
							// Re-putting under the same id keeps map order unchanged.
							field.setValue(textView.getTag() == null ? textView.getText() : field.getStringValue(textView.getTag()));
							linkedHashMap.put(field.getProperty().getId(), field);
						}
					}
				}

				// Photo fields are skipped because the photo is uploaded separately after
				// creation. Currency values lose "$" and percentages lose "%", so "$1,200" is sent
				// as "1,200".
				for (GridField field : linkedHashMap.values()) {
					if (field.getProperty().getConfig().getType() == PropertyType.Photo){
						continue;
					}
					if (field.getProperty().getConfig().getType() == PropertyType.LocalCurrency
							|| field.getProperty().getConfig().getType() == PropertyType.PrimaryCurrency) {
						// Special, we must remove currency sign for
						// currencies
						field.getProperty().setValue(field.getValue().toString()
								.replace("$", ""));
						updatePropertyArrayList.add(field.getProperty());
					} else if (field.getProperty().getConfig().getType() == PropertyType.Percentage) {
						field.getProperty().setValue(field.getValue().toString()
								.replace("%", ""));
						updatePropertyArrayList.add(field.getProperty());
					} else {
						field.getProperty().setValue(field.getValue().toString());
						updatePropertyArrayList.add(field.getProperty());
					}
				}
				final UserEntity agent = (UserEntity) agentTextView.getTag();
				final Office office = (Office) officeTextView.getTag();
				// Managers must have an agent or an office. This is checked after the field values
				// have already been written into the properties.
				if ((UserData.getInstance().getUser().getUserType() == UserType.CompanyManager &&
						(agent == null && office == null))) {
					DialogUtils.create(getActivity(),
							R.string.validation_message, R.string.agent_office_required).show();
					return;
				}
				final RoomTemplateEntity roomTemplateEntity = (RoomTemplateEntity) roomTemplateTextView.getTag();
				// Uses the first room in the result. With a picture, the upload completes before
				// the listener is notified, the local file deleted and the dialog dismissed;
				// without one, notify and dismiss happen at once.
				OnCallBackImpl<RoomList> callback = new OnCallBackImpl<RoomList>() {
					@Override
					public void onCallBack(RoomList roomList) {
						final RoomEntity roomEntityT = roomList.get(0);
						if (picture != null) {
							OnCallBackImpl<RootEntity> pictureCallback = new OnCallBackImpl<RootEntity>() {
								@Override
								public void onCallBack(RootEntity rootEntity) {
									onRoomAddedUpdated.onAddUpdate(roomEntityT);
									picture.delete();
									dismiss();
								}
							};

							new CommonCommandTask<RootEntity>(new SetRoomPictureCommand(roomEntityT, picture), pictureCallback).execute();
						} else {
							onRoomAddedUpdated.onAddUpdate(roomEntityT);
							dismiss();
						}
					}
				};

				new CommonCommandTask<RoomList>(new AddRoomCommand(agent, office,
						updatePropertyArrayList, roomTemplateEntity), callback).execute();
			}
		});

		// Each search builds a new adapter over the current paging, sets the filter, resets to row
		// 1, clears it and fetches the first page. The shared refresh callback appends to the
		// adapter field, which is now this new adapter.
		Search.noViewNewInstance(mRoot, finder, R.string.agent_finder, new OnCallBackImpl() {
					@Override
					public void onCallBack(Object text) {
						finder = (String) text;
						adapter = new AgentsListAdapter(getActivity(), R.id.agent_name_textview, finder, paging);
						adapter.getPaging().setFilter(finder);
						adapter.getPaging().setFirstRow(1);
						adapter.clear();
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						OnCallBackImpl<UserArrayList> callback = new OnCallBackImpl<UserArrayList>() {
							@Override
							public void onCallBack(UserArrayList userList) {
								paging.getRefreshCallback().onCallBack(userList);
							}
						};
						new CommonCommandTask<UserArrayList>(new GetAgentsAndPeersForManagerCommand(paging.getFilter(), paging.getFirstRow(), paging.getRowCount()), callback).execute();
					}
				});
		// Hidden at start; only the agent picker shows the search box, and showPreviousView hides
		// it again.
		searchEdit.setVisibility(View.GONE);
		
		return parentView;
	}

	/**
	 * Replaces officesList with the result, preselects the first office when any exist, and makes
	 * the office row clickable even for an empty result.
	 */
	private void getOffices() {
		OnCallBackImpl<ArrayListEntity<Office>> callback = new OnCallBackImpl<ArrayListEntity<Office>>() {
			@Override
			public void onCallBack(ArrayListEntity<Office> offices) {
				officesList = offices;
				if (offices.size() > 0) {
					officeTextView.setText(offices.get(0).toString());
					officeTextView.setTag(offices.get(0));
				}
				officeLayout.setClickable(true);
			}
		};
		new CommonCommandTask<ArrayListEntity<Office>>(new GetOfficesForManagerCommand(), callback).execute();
	}

	/**
	 * Shows the template section only if at least one template has a non-null, non-empty id. The
	 * whole list is then kept, and entry 0 preselected even if that entry has an empty id.
	 * Example: ids [empty, "7"] shows the section, keeps both entries, and preselects the empty-id
	 * entry.
	 */
	private void getRoomTemplates() {
		OnCallBackImpl<ArrayListEntity<RoomTemplateEntity>> callback = new OnCallBackImpl<ArrayListEntity<RoomTemplateEntity>>() {
			@Override
			public void onCallBack(ArrayListEntity<RoomTemplateEntity> roomTemplateEntities) {
				for(RoomTemplateEntity roomTemplateEntity : roomTemplateEntities) {
					if(StringUtils.isEmpty(roomTemplateEntity.getId())) {
						continue;
					} else {
						mRoot.findViewById(R.id.room_templete_text).setVisibility(View.VISIBLE);
						roomTemplateLayout.setVisibility(View.VISIBLE);
						roomTemplates = roomTemplateEntities;
						roomTemplateTextView.setText(roomTemplateEntities.get(0).toString());
						roomTemplateTextView.setTag(roomTemplateEntities.get(0));
						roomTemplateLayout.setClickable(true);
						break;
					}
				}
			}
		};

		new CommonCommandTask<ArrayListEntity<RoomTemplateEntity>>(new GetRoomTemplatesCommand(), callback).execute();
	}

	@Override
	protected void processPic(File pic, Drawable drawable) {
		picture = pic;
		if (drawable != null) {
			imagePhoto.setImageDrawable(drawable);
			takePictureLayoutController.setPicture(drawable);
		} else {
			ImageLoader.getInstance().displayImage(
					Uri.fromFile(picture).toString(), imagePhoto);
			takePictureLayoutController.setPicture(Uri.fromFile(picture)
					.toString());
		}

		showPreviousView();
	}

	/**
	 * Receives the created room, which is the first entry of the AddRoomCommand result.
	 */
	public interface OnRoomAddedUpdated {
		public void onAddUpdate(RoomEntity roomEntity);
	}
}

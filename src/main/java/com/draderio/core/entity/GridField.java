/*
 * Binds one property of a room entity to a single row of a form grid and builds that row's views.
 * getLayout reads the property's RoomPropertyConfig type and adds a title plus one value control:
 * a switch image for Boolean, an image for Photo, an inline FEditText for text and number types,
 * or a tappable TextView that opens a date picker or swaps the parent SwitcherDialog to a ListView
 * of lookup choices. The row's views are kept in fields, so getText and the value TextView's tag,
 * which holds the current selection object, are only meaningful after getLayout has run.
 * getDisplayStringValue turns the property's stored string into display text, and getStringValue
 * turns a selected object back into a stored id.
 */
package com.draderio.core.entity;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.CheckableListAdapter;
import com.draderio.adapter.GridHeader;
import com.draderio.adapter.SideListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.xml.handler.EntityHandler;
import com.draderio.dialog.RoomAddDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.dialog.SwitcherDialog;
import com.draderio.fragments.DatePickerFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TransactionDetailsFragment;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.widget.FEditText;
import com.draderio.widget.FTextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Generic over the initial value's type. Each getLayout call creates fresh views and replaces the
 * view fields, so the latest row built is the one getText reads.
 */
public class GridField<T> implements Cloneable {

	/**
	 * Supplies the stored string value, the config (type, label, id, section, lookup type), the
	 * update permission and, for Side lookups, the allowed sides.
	 */
	private Property property;
	/**
	 * Initial value passed in by the caller. It seeds the view tags and texts but is never updated
	 * by user edits; current choices live in the views.
	 */
	private T value;
	private FEditText editText;
	/**
	 * For lookup, date and Boolean rows, the tag on this view holds the current selection object
	 * or flag, which can differ from its text.
	 */
	private TextView valueTextView;
	private TextView titleTextView;
	/**
	 * Supplies the RoomEntity whose country id drives Role and State lookups and Role display
	 * names.
	 */
	private GridHeader header;
	private ImageView imageView;

	/**
	 * Called with the chosen item after a list selection is confirmed; null disables notification.
	 */
	private OnCallBackImpl onChange;

	/**
	 * When non-null, replaces the country-based list offered for State lookups.
	 */
	private List<T> selectableItems;

	/**
	 * Builds a field with no change callback.
	 */
	public GridField(Property property, GridHeader header, T value) {
		this(property, header, value, null);
	}

	public GridField(Property property, GridHeader header, T value,
					 OnCallBackImpl onChange) {
		this.value = value;
		this.property = property;
		this.header = header;
		this.onChange = onChange;
	}

	public GridHeader getHeader() {
		return header;
	}

	public void setHeader(GridHeader header) {
		this.header = header;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	public OnCallBackImpl getOnChange() {
		return onChange;
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(FEditText editText) {
		this.editText = editText;
	}

	public TextView getValueTextView() {
		return valueTextView;
	}

	public void setValueTextView(TextView valueTextView) {
		this.valueTextView = valueTextView;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	/**
	 * Builds a horizontal row tagged with this field, holding the title and a control chosen by
	 * the config type. listView and parentDialog serve lookup selection, fragmentManager hosts the
	 * date picker, and drawableClickCallback serves the add-person icon on name fields.
	 */
	public LinearLayout getLayout(final Context context,
								  final FragmentManager fragmentManager, final ListView listView,
								  final SwitcherDialog parentDialog, boolean needBoldTitle,
								  final OnCallBackImpl drawableClickCallback) {

		// Generated id assigned to the edit text in text-type rows.
		int viewID = Helper.generateViewId();

		// Default row height of 44dp; Photo rows replace it with 160dp.
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT,
				Helper.convertDpToPixel(44));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(ll);
		row.setBackgroundResource(R.drawable.control_light);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Lets code holding only the row view find the GridField that built it.
		row.setTag(this);

		final RoomPropertyConfig roomPropertyConfig = property.getConfig();

		LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTextView = new FTextView(context);
		titleTextView.setText(roomPropertyConfig.getLabel());
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
				.getResources().getDimensionPixelSize(
						R.dimen.default_text_size));
		titleTextView.setSingleLine(true);
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		// Caps the title at 60% of the dialog width (0.9 × 2/3) so the value control keeps room.
		// For example, with width 600px the cap is 360px; a title measuring 400px is set to
		// exactly 360px and ellipsized at the end, while a 300px title stays WRAP_CONTENT.
		ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int width = context.getResources().getDimensionPixelSize(
						R.dimen.dialog_fragment_width);
				// A dimension of -1 means no fixed dialog width, so the current orientation's
				// screen width is used instead.
				if (width == -1)
					width = Helper.getOrientationWidth();
				if (titleTextView.getMeasuredWidth() > width * 0.9 * 2.0 / 3.0) {
					titleTextView.setLayoutParams(new LinearLayout.LayoutParams(
							(int) Math.round(width * 0.9 * 2.0 / 3.0),
							LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					titleTextView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				// Removes itself so the resize runs only on the first draw; returning true lets
				// that draw proceed.
				titleTextView.getViewTreeObserver()
						.removeOnPreDrawListener(this);
				return true;
			}
		};
		titleTextView.getViewTreeObserver().addOnPreDrawListener(listener);
		titleTextView.setTextColor(context.getResources().getColor(
				R.color.black));
		if (needBoldTitle)
			titleTextView.setTypeface(null, Typeface.BOLD);
		titleTextView.setPadding(0, 0, context.getResources()
				.getDimensionPixelOffset(R.dimen.small_padding), 0);
		// These wrap-content params apply until the pre-draw listener above replaces them at first
		// draw.
		titleTextView.setLayoutParams(titleTextViewParams);
		row.addView(titleTextView);
		// Photo rows continue into the selectable value view below as well
		if (roomPropertyConfig.getType() == PropertyType.Photo) {
			// Grows the whole row to 160dp so the 176×140dp image fits.
			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					Helper.convertDpToPixel(160));
			row.setLayoutParams(imageViewParams);

			// Hidden view that keeps the value string, so the row still has a valueTextView. value
			// is dereferenced here and in the Boolean branch, so it must be non-null for these
			// types.
			valueTextView = new FTextView(context);
			valueTextView.setText(value.toString());
			valueTextView.setVisibility(View.GONE);
			row.addView(valueTextView);

			imageView = new ImageView(context);
			imageViewParams = new LinearLayout.LayoutParams(
					Helper.convertDpToPixel(176),
					Helper.convertDpToPixel(140));
			imageView.setLayoutParams(imageViewParams);
			// Tagging the image with the config id lets other code locate it by property.
			imageView.setTag(roomPropertyConfig.getId());
			// The value string is used as the image source to load.
			ImageLoaderHelper
					.displayImage(ImageLoaderHelper.transactionImageOptions,
							value.toString(), imageView);
			LinearLayout ll2 = new LinearLayout(context);
			ll2.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ll2.setGravity(Gravity.RIGHT);
			ll2.addView(imageView);
			row.addView(ll2);
			row.setContentDescription(roomPropertyConfig.getId());
		}

		// A Boolean row shows only the switch image; the hidden valueTextView's tag carries the
		// current flag.
		if (roomPropertyConfig.getType() == PropertyType.Boolean) {
			valueTextView = new FTextView(context);
			valueTextView.setText(value.toString());
			valueTextView.setPadding(0, 0, context.getResources()
					.getDimensionPixelSize(R.dimen.control_padding), 0);
			valueTextView.setTag(value);
			valueTextView.setVisibility(View.GONE);
			row.addView(valueTextView);

			imageView = new ImageView(context);
			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(imageViewParams);
			imageView.setTag(roomPropertyConfig.getId());
			// Boolean.valueOf on a string is true only for "true", ignoring case, so any other
			// value shows the off switch.
			imageView
					.setImageResource(Boolean.valueOf(value.toString()) ? R.drawable.android_holo_switch_on
							: R.drawable.android_holo_switch_off);
			imageView.setContentDescription(roomPropertyConfig.getId());
			LinearLayout ll2 = new LinearLayout(context);
			ll2.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ll2.setGravity(Gravity.RIGHT);
			ll2.addView(imageView);
			row.addView(ll2);
			// Only updatable properties toggle. The toggle changes just the tag and image; value,
			// the hidden text and onChange are not touched, so callers must read the tag.
			if (property.isCanUpdate()) {
				row.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The tag may be the original value or a Boolean set by an earlier
								// tap; toString handles both. Example: tag "true" becomes false,
								// shows the off image, and the tag becomes Boolean.FALSE.
								Boolean b = Boolean.valueOf(valueTextView
										.getTag().toString());
								b = !b;
								imageView
										.setImageResource(b ? R.drawable.android_holo_switch_on
												: R.drawable.android_holo_switch_off);
								valueTextView.setTag(b);
							}

						});
			}
		} else if (roomPropertyConfig.getType() == PropertyType.String
				|| roomPropertyConfig.getType() == PropertyType.Email
				|| roomPropertyConfig.getType() == PropertyType.PrimaryCurrency
				|| roomPropertyConfig.getType() == PropertyType.LocalCurrency
				|| roomPropertyConfig.getType() == PropertyType.Percentage) {
			// Text, email, currency and percentage values are edited inline, filling the rest of
			// the row.
			ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			editText = new FEditText(context);
			editText.setId(viewID);
			// Prefilled with the display form, so currency and percentage fields start with a "$"
			// or "%" that getText will also return.
			editText.setText(getDisplayStringValue());

			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimensionPixelSize(
							R.dimen.default_text_size));
			editText.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
			editText.setSingleLine();
			editText.setLayoutParams(ll);
			editText.setGravity(Gravity.RIGHT);
			editText.setTextColor(context.getResources().getColor(
					R.color.royal_blue1));
			// Tablets prefix the label hint with the "enter" string plus a space.
			editText.setHint((ProfileEntity.isTablet ? context.getResources().getString(R.string.enter) + " ": "")+ roomPropertyConfig.getLabel());
			editText.setEllipsize(TextUtils.TruncateAt.END);
			editText.setContentDescription(roomPropertyConfig.getId());
			// Read-only properties stay visible but disabled and grey.
			if (!property.isCanUpdate()) {
				editText.setEnabled(false);
				editText.setTextColor(context.getResources().getColor(
						R.color.grid_secondary_text));
			}
			// Number keyboard with a decimal point for the numeric types.
			if (roomPropertyConfig.getType() == PropertyType.PrimaryCurrency
					|| roomPropertyConfig.getType() == PropertyType.LocalCurrency
					|| roomPropertyConfig.getType() == PropertyType.Percentage) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}

			// Name fields in the sections listed as second-column get an add-person icon whose tap
			// runs drawableClickCallback.
			if (TransactionDetailsFragment.secondColumnIdsList
					.contains(roomPropertyConfig.getSectionId())
					&& roomPropertyConfig.getId().endsWith("Name")) {
				editText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ico_add_person_blue, 0);
				editText.setCompoundDrawablePadding(context
						.getResources().getDimensionPixelSize(
								R.dimen.small_padding));
				editText.setOnDrawableClickListener(drawableClickCallback);
				// A 1×1px button with a content description gives accessibility services a
				// separate target that runs the same callback as the icon.
				ImageButton imageButton = new ImageButton(context);
				imageButton.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
				imageButton.setContentDescription(context
						.getString(R.string.cd_add_network_people));
				imageButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								drawableClickCallback
										.onCallBack();
							}
						});
				row.addView(imageButton);
				row.addView(editText);
			} else {
				row.addView(editText);

			}
		} else {
			// Every other type, including Date, Lookup and Photo, gets a right-aligned tappable
			// TextView whose tag starts as the raw value.
			ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			valueTextView = new FTextView(context);
			valueTextView.setHint((ProfileEntity.isTablet ? context.getResources().getString(R.string.select) + " ": "") + roomPropertyConfig.getLabel());
			valueTextView.setHintTextColor(context.getResources().getColor(
					R.color.hint_color));
			valueTextView.setEllipsize(TextUtils.TruncateAt.END);
			valueTextView.setText(getDisplayStringValue());

			// Blue marks editable values and grey marks read-only ones.
			valueTextView.setTextColor(property.isCanUpdate() ? context
					.getResources().getColor(R.color.royal_blue1) : context
					.getResources().getColor(R.color.grid_secondary_text));
			valueTextView.setTag(value);
			valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimensionPixelSize(
							R.dimen.default_text_size));
			valueTextView.setBackgroundColor(context.getResources()
					.getColor(R.color.transparent));
			valueTextView.setPadding(0, 0, context.getResources()
					.getDimensionPixelSize(R.dimen.control_padding), 0);

			valueTextView.setSingleLine();
			valueTextView.setLayoutParams(ll);
			valueTextView.setContentDescription(roomPropertyConfig.getId());
			valueTextView.setGravity(Gravity.RIGHT);
			// Only updatable properties open a picker or list when tapped.
			if (property.isCanUpdate()) {
				valueTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							// Date flow: a String tag is parsed with the entity date format, and
							// an unparsable string falls back to the current date, so the picker
							// always gets a Date.
							if (roomPropertyConfig.getType() == PropertyType.Date)
							{
								if (valueTextView.getTag() instanceof String) {
									try {
										valueTextView.setTag(EntityHandler.DATE_FORMAT
												.parse((String) valueTextView
														.getTag()));
									} catch (ParseException e) {
										valueTextView
												.setTag(new Date());
									}
								}
								DialogFragment newFragment = DatePickerFragment
										.newInstance(
												(Date) valueTextView
														.getTag(),
												new OnCallBackImpl() {

													// A null result leaves the text and tag unchanged. A
													// picked date is shown in the UI format and stored
													// as a Date tag, without calling onChange.
													@Override
													public void onCallBack(Object object) {
														if (object != null) {
															Date date = (Date) object;
															valueTextView
																	.setText(UI.DATE_FORMAT
																			.format(date));
															valueTextView
																	.setTag(date);
														}
													}
												});
								newFragment.show(fragmentManager,
										DatePickerFragment.TAG);
							}
							else
							{
								// Each lookup branch builds the adapter and, if the tag is still a
								// raw id string, swaps it for the matching object so the list can
								// match the current selection.
								final ArrayAdapter<?> adapter;
								if (roomPropertyConfig.getType() == PropertyType.Lookup
										&& roomPropertyConfig.getLookupType() == LookUpType.Side) {
									// The property's details hold a comma-separated list of
									// allowed Side names. Empty details offer every side; details
									// "A,B" offer only Side.valueOf("A") and Side.valueOf("B").
									List<Side> sides = new ArrayList<Side>();
									String strSides = property
											.getDetails();
									if (StringUtils.isEmpty(strSides)) {
										sides.addAll(Side
												.getSideList());
									} else {
										String[] sideStrings = StringUtils
												.split(strSides,
														",");
										if (sideStrings != null) {

											for (String s : sideStrings) {
												sides.add(Side
														.valueOf(s));
											}
										}
									}

									adapter = new SideListAdapter(
											context, sides,
											R.layout.side_list_item,
											true);

									// An empty string tag becomes null, meaning no side is chosen
									// yet, which later skips the change confirmation.
									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(StringUtils
														.isEmpty((String) valueTextView
																.getTag()) ? null
														: Side.valueOf(valueTextView
																.getTag()
																.toString()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig.getLookupType() == LookUpType.Currency) {
									adapter = new CheckableListAdapter<ConfigProperty>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo.getCurrencies());

									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getConfigPropertyById(
																ConfigInfo
																		.getCurrencies(),
																(String) valueTextView
																		.getTag()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig.getLookupType() == LookUpType.Role) {
									// Role and State lookups depend on the room's country, so they
									// read it from the header's RoomEntity.
									RoomEntity room = header
											.getEntity();
									// Roles are scoped to the header room's country, so header and
									// its entity must be set.
									adapter = new CheckableListAdapter<Role>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo
													.getRolesByCountry(room
															.getCountryId()));

									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getRole(room
																		.getCountryId(),
																(String) valueTextView
																		.getTag()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig.getLookupType() == LookUpType.State) {
									RoomEntity room = header
											.getEntity();
									// selectableItems, when set, overrides the country's states;
									// either list is resolved before the count check below.
									adapter = new CheckableListAdapter(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											selectableItems == null ? ConfigInfo
													.getStatesByCountry(room
															.getCountryId())
													: selectableItems);
									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getStateById((String) valueTextView
																.getTag()));
									}
									// No states usually means no country has been picked yet, so a
									// message is shown and the list is never opened.
									if (adapter.getCount() == 0) {
										SimpleDialog dialog = new SimpleDialog(
												context,
												context.getString(R.string.empty),
												context.getString(R.string.please_select_country_first),
												true, false, null);
										dialog.show();
										return;
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig.getLookupType() == LookUpType.Country) {
									adapter = new CheckableListAdapter<Country>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo.getCountries());
									// Unlike other branches, an empty id string is left as is
									// rather than looked up.
									if (valueTextView.getTag() instanceof String
											&& !StringUtils
											.isEmpty((String) valueTextView
													.getTag())) {
										valueTextView
												.setTag(ConfigInfo
														.getCountryById((String) valueTextView
																.getTag()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig
										.getLookupType() == LookUpType.FinancingType) {
									adapter = new CheckableListAdapter<ConfigProperty>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo
													.getFinancingTypes());
									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getConfigPropertyById(
																ConfigInfo
																		.getFinancingTypes(),
																(String) valueTextView
																		.getTag()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig
										.getLookupType() == LookUpType.PropertyType) {
									adapter = new CheckableListAdapter<ConfigProperty>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo
													.getPropertyTypes());
									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getConfigPropertyById(
																ConfigInfo
																		.getPropertyTypes(),
																(String) valueTextView
																		.getTag()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig
										.getLookupType() == LookUpType.OriginOfLead) {
									adapter = new CheckableListAdapter<ConfigProperty>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo
													.getOriginOfLead());
									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getConfigPropertyById(
																ConfigInfo
																		.getOriginOfLead(),
																(String) valueTextView
																		.getTag()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig
										.getLookupType() == LookUpType.SpecialCircumstance) {
									adapter = new CheckableListAdapter<ConfigProperty>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo
													.getSpecialCircumstances());
									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getConfigPropertyById(
																ConfigInfo
																		.getSpecialCircumstances(),
																(String) valueTextView
																		.getTag()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig
										.getLookupType() == LookUpType.YearBuilt) {
									adapter = new CheckableListAdapter<ConfigProperty>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo.getYearBuilt());
									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getConfigPropertyById(
																ConfigInfo
																		.getYearBuilt(),
																(String) valueTextView
																		.getTag()));
									}
								} else if (roomPropertyConfig
										.getType() == PropertyType.Lookup
										&& roomPropertyConfig
										.getLookupType() == LookUpType.SellerDecisionType) {
									adapter = new CheckableListAdapter<ConfigProperty>(context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											ConfigInfo
													.getSellerDecisionType());
									if (valueTextView.getTag() instanceof String) {
										valueTextView
												.setTag(ConfigInfo
														.getConfigPropertyById(
																ConfigInfo
																		.getSellerDecisionType(),
																(String) valueTextView
																		.getTag()));
									}
								} else
									adapter = new CheckableListAdapter(
											context,
											R.layout.side_list_item,
											R.id.side_name_textview,
											new ArrayList());

								// The current selection object travels with the list view's tag,
								// alongside the new adapter.
								listView.setTag(valueTextView.getTag());
								listView.setAdapter(adapter);
								// The listener is replaced on every tap, so it always writes back
								// to this field's views.
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@SuppressWarnings("unchecked")
									@Override
									public void onItemClick(AdapterView<?> parent,
															View view,
															final int position,
															long id) {

										// Choosing the current side again only returns to the
										// previous view. A different side needs confirmation
										// unless the user is an independent agent, the dialog is a
										// RoomAddDialog, or no side was set.
										if (adapter instanceof SideListAdapter) {
											if (adapter.getItem(position).equals(
													valueTextView.getTag())) {
												parentDialog
														.showPreviousView();
											} else {
												if (UserData.getInstance()
														.getUser().getUserType() == UserType.IndependentAgent
														|| parentDialog instanceof RoomAddDialog
														|| valueTextView
														.getTag() == null) {
													changeConfirmed(position);
												} else {
													// Non-cancelable, so the user must confirm or
													// cancel; only confirm applies the change.
													final SimpleDialog simpleDialog = new SimpleDialog(
															context,
															context.getString(R.string.confirm_change_side_title),
															context.getString(R.string.confirm_change_side_text),
															true, true,
															null);
													simpleDialog
															.setPositiveButton(
																	R.string.confirm,
																	new View.OnClickListener() {

																		@Override
																		public void onClick(
																				View view) {
																			simpleDialog
																					.dismiss();
																			changeConfirmed(position);
																		}

																	});
													simpleDialog
															.setNegativeButton(
																	R.string.cancel,
																	new View.OnClickListener() {

																		@Override
																		public void onClick(
																				View view) {
																			simpleDialog
																					.dismiss();
																		}

																	});
													simpleDialog
															.setCancelable(false);
													simpleDialog.show();
												}
											}
										} else {
											changeConfirmed(position);
										}
									}

									// Applies a chosen item: shows its toString text, stores the
									// object in the tag, notifies onChange with it, restores the
									// editable colour and returns the switcher to the previous
									// view.
									public void changeConfirmed(
											int position) {
										valueTextView.setText(adapter
												.getItem(position).toString());
										valueTextView.setTag(adapter
												.getItem(position));
										if (onChange != null)
											onChange.onCallBack(adapter
													.getItem(position));
										valueTextView
												.setTextColor(context
														.getResources()
														.getColor(
																R.color.royal_blue1));
										parentDialog.showPreviousView();
									}
								});

								// Resets the switcher to its first child before advancing with a
								// "Select <label>" title.
								parentDialog.setDisplayedChild(0);
								parentDialog.showNextView("Select "
										+ roomPropertyConfig.getLabel());

							}


					}
				});
			}
			row.addView(valueTextView);
		}
		return row;
	}

	/**
	 * Same row builder with a regular-weight title.
	 */
	public LinearLayout getLayout(final Context context,
								  FragmentManager fragmentManager, final ListView listView,
								  SwitcherDialog parentDialog, OnCallBackImpl drawableClickCallback) {
		return getLayout(context, fragmentManager, listView, parentDialog,
				false, drawableClickCallback);
	}

	/**
	 * Prefers the edit text, then the value TextView, and returns null before getLayout has run.
	 * For Boolean rows this is the hidden initial text, not the toggled tag.
	 */
	public String getText() {
		return editText != null ? editText.getText().toString()
				: valueTextView != null ? valueTextView.getText().toString() : null;
	}

	/**
	 * Shallow copy sharing property, header, value and onChange. Views and selectableItems are not
	 * copied, so the clone needs its own getLayout before getText returns anything.
	 */
	@Override
	public GridField<T> clone() {
		return new GridField<T>(property, header, value, onChange);
	}

	public void setOnChange(OnCallBackImpl onChange) {
		this.onChange = onChange;
	}

	/**
	 * Formats the property's stored string, not the value field. Blank gives "". Dates move from
	 * the entity format to the UI format, currencies gain "$" ("1500" becomes "$1500") and
	 * percentages gain "%" ("12.5" becomes "12.5%").
	 */
	public String getDisplayStringValue() {
		String result;
		if (StringUtils.isBlank(property.getValue()))
			result = "";
		else {
			if (property.getConfig().getType() == PropertyType.Date) {
				try {
					return UI.DATE_FORMAT.format(EntityHandler.DATE_FORMAT
							.parse(property.getValue()));
				} catch (ParseException e) {
					// An unparsable date falls through to the chain below, which returns the raw
					// string because Date is not a Lookup type.
					e.printStackTrace();
				}
			} else if (property.getConfig().getType() == PropertyType.LocalCurrency
					|| property.getConfig().getType() == PropertyType.PrimaryCurrency) {
				return "$" + property.getValue();
			} else if (property.getConfig().getType() == PropertyType.Percentage) {
				return property.getValue() + "%";
			}
			// Non-lookup types show the raw string. Lookup ids are resolved to names through
			// ConfigInfo or Side text, and Role uses the header room's country. YearBuilt "-1"
			// shows the pre-1900 label; other years and unknown lookup types show the raw id.
			result = property.getConfig().getType() != PropertyType.Lookup ? property
					.getValue()
					: (property.getConfig().getLookupType() == LookUpType.Side ? Side
					.valueOf(property.getValue()).getText()
					: (property.getConfig().getLookupType() == LookUpType.Role ? ConfigInfo
					.getRole(
							getHeader().getEntity()
									.getCountryId(), property.getValue())
					.getName()
					: (property.getConfig().getLookupType() == LookUpType.Country ? ConfigInfo
					.getCountryById(property.getValue()).getName()
					: (property.getConfig().getLookupType() == LookUpType.State ? ConfigInfo
					.getStateById(property.getValue())
					.getName()
					: (property.getConfig().getLookupType() == LookUpType.Currency ? ConfigInfo
					.getConfigPropertyById(
							ConfigInfo
									.getCurrencies(),
							property.getValue())
					.getName()
					: (property.getConfig().getLookupType() == LookUpType.FinancingType ? ConfigInfo
					.getConfigPropertyById(
							ConfigInfo
									.getFinancingTypes(),
							property.getValue())
					.getName()
					: (property.getConfig().getLookupType() == LookUpType.PropertyType ? ConfigInfo
					.getConfigPropertyById(
							ConfigInfo
									.getPropertyTypes(),
							property.getValue())
					.getName()
					: (property.getConfig().getLookupType() == LookUpType.OriginOfLead ? ConfigInfo
					.getConfigPropertyById(
							ConfigInfo
									.getOriginOfLead(),
							property.getValue())
					.getName()
					: (property.getConfig().getLookupType() == LookUpType.SpecialCircumstance ? ConfigInfo
					.getConfigPropertyById(
							ConfigInfo
									.getSpecialCircumstances(),
							property.getValue())
					.getName()
					: (property.getConfig().getLookupType() == LookUpType.SellerDecisionType ? ConfigInfo
					.getConfigPropertyById(
							ConfigInfo
									.getSellerDecisionType(),
							property.getValue())
					.getName()
					: (property.getConfig().getLookupType() == LookUpType.YearBuilt ? (property
					.getValue().equals("-1") ? ProfileEntity
					.getContext()
					.getString(
							R.string.year_built_pre_1900)
					: property.getValue())
					: property
					.getValue())))))))))));
		}
		return result;
	}

	/**
	 * Inverse of the display lookup: Side gives its name, Role, Country, State and ConfigProperty
	 * give their id, a Date uses the entity format that getDisplayStringValue parses, and anything
	 * else uses toString, so a Boolean becomes "true" or "false".
	 */
	public String getStringValue(Object value) {

		return value instanceof Side ? ((Side) value).name() : value instanceof Role ? ((Role) value)
				.getId() : value instanceof Country ? ((Country) value).getId()
				: value instanceof State ? ((State) value).getId()
				: value instanceof ConfigProperty ? ((ConfigProperty) value)
				.getId() : value instanceof Date ? EntityHandler.DATE_FORMAT
				.format(value) : value.toString();
	}

	/**
	 * Used only by State lookups, read when the value view is tapped. A non-null empty list shows
	 * the select-country-first message instead of the list.
	 */
	public void setSelectableItems(List selectableItems) {
		this.selectableItems = selectableItems;
	}
}

/*
 * Builds an editable form for one group of room fields, with helpers for filling contact fields
 * from a chosen network user and for replacing a photo. newInstance copies the group's fields into
 * an ordered map, and onCreateView builds one row per field into a list container. The
 * ViewSwitcher's second page shows either a searchable user list or a picture picker;
 * showNextView, showPreviousView and restoreNavButtons swap the title and turn the cancel button
 * into Back and back again. On OK, each editable field is checked and its value written back into
 * the copied fields, and the whole map goes to the callback.
 */
package com.draderio.dialog;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.AddPeopleContactInformationAdapter;
import com.draderio.adapter.FieldsAdapter;
import com.draderio.adapter.GridHeader;
import com.draderio.controller.TakePictureLayoutController;
import com.draderio.core.UserData;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.Country;
import com.draderio.core.entity.GridField;
import com.draderio.core.entity.LookUpType;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.PropertyType;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.State;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.Refresh;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.Search;
import com.draderio.widget.TakePictureLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

public class RoomDetailsEditDialog extends PictureTakeDialogFragment implements SwitcherDialog {

    /**
     * Field copies keyed by property id, kept in adapter order so rows appear in that order. OK
     * writes edits into these copies and hands the map to the callback.
     */
    private LinkedHashMap<String, GridField> linkedHashMap;

    private RoomEntity roomEntity;
    private View mRoot;
    private ViewSwitcher viewSwitcher;
    private String titleText;
    private AddPeopleContactInformationAdapter peopleContactInformationAdapter;
    private TakePictureLayoutController takePictureLayoutController;
    private LinearLayout secondView;
    /**
     * Last picture picked or taken. Once set, reopening the photo picker previews this file
     * instead of the field's stored value.
     */
    private File picture;
    /**
     * Image view of the photo row being edited. It is set when that row is clicked and is read by
     * processPic, so a picture can only be handled after such a click.
     */
    private ImageView imagePhoto;
    private Search search;

    public static RoomDetailsEditDialog newInstance(Integer cancelBtnText,
                                                    Integer okBtnText,
                                                    String titleText,
                                                    GridHeader gridHeader,
                                                    FieldsAdapter fieldsAdapter,
                                                    RoomEntity roomEntity,
                                                    final OnCallBackImpl onCallBack) {
        // Items startPos to endPos inclusive are cloned and keyed by property id; for startPos 3
        // and endPos 5 the map gets three entries. A repeated id overwrites the earlier clone but
        // keeps its first position.
        RoomDetailsEditDialog dialog = new RoomDetailsEditDialog();
        dialog.init(cancelBtnText, okBtnText, null, onCallBack);
        dialog.titleText = titleText;
        dialog.linkedHashMap = new LinkedHashMap<>();
        dialog.roomEntity = roomEntity;
        for (int i = gridHeader.getStartPos(); i <= gridHeader.getEndPos(); i++) {
            dialog.linkedHashMap.put(fieldsAdapter.getItem(i).getProperty().getId(),
                    fieldsAdapter.getItem(i).clone());
        }
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.dlg_room_details_view, container, false);

        viewSwitcher = (ViewSwitcher) mRoot.findViewById(R.id.view_switcher);
        final ListView listView = (ListView) mRoot.findViewById(R.id.spinner_listview);

        titleTextView.setText(titleText);

        final LinearLayout listContainer = (LinearLayout) mRoot.findViewById(R.id.list_container);
        // Given to every field layout; when a field's action icon fires, it opens a searchable
        // user list on the second page, and picking a user fills the contact fields.
        OnCallBackImpl drawableClickCallback = new OnCallBackImpl() {
            @Override
            public void onCallBack() {
                Helper.hideKeyboard(listView);
                secondView = (LinearLayout) mRoot.findViewById(R.id.second_view_layout);
                // The adapter is built only once, so later opens reuse the loaded list, paging
                // state and filter.
                if (peopleContactInformationAdapter == null) {
                    peopleContactInformationAdapter = new AddPeopleContactInformationAdapter(getActivity());
                    peopleContactInformationAdapter.setUserEntityList(new UserArrayList());
                    peopleContactInformationAdapter.getPaging().setRefreshCallback(new OnCallBackImpl<UserArrayList>() {
                        @Override
                        public void onCallBack(UserArrayList object) {
                            // Row 1 marks a new search or first page, so the old list is replaced.
                            // Later pages are appended, and hasMore tells the pager whether to ask
                            // for more.
                            if (peopleContactInformationAdapter.getPaging().getFirstRow() == 1) {
                                peopleContactInformationAdapter.getUserEntityList().clear();
                            }
                            peopleContactInformationAdapter.getUserEntityList().addAll(object);
                            peopleContactInformationAdapter.getPaging().finishLoadPage(object.hasMore());
                            peopleContactInformationAdapter.notifyDataSetChanged();
                        }
                    });
                    peopleContactInformationAdapter.getPaging().setRefreshMethod(new Refresh() {
                        @Override
                        public void refresh() {
                            UserData.getInstance().refreshUsersInNetwork(peopleContactInformationAdapter.getPaging(), null, null);
                        }
                    });
                    // The first page is requested sorted by first name as soon as the adapter
                    // exists.
                    peopleContactInformationAdapter.getPaging().setFirstRow(1);
                    peopleContactInformationAdapter.getPaging().setOrder(UserArrayList.ORDER_BY_FIRST_NAME_ASC);
                    peopleContactInformationAdapter.getPaging().getRefreshMethod().refresh();
                }

                ListView listView = (ListView) mRoot.findViewById(R.id.spinner_listview);
                listView.setAdapter(peopleContactInformationAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        UserEntity userEntity = peopleContactInformationAdapter.getItem(position);

                        // Holds the generic Phone field, so a CellPhone or BusinessPhone row that
                        // comes after it blanks it out and the number is not shown twice.
                        TextView phoneView = null;
                        // Rows are matched by the suffix of their property id. CellPhone and
                        // BusinessPhone are tested before the plain Phone suffix because they also
                        // end in "Phone"; for example "OwnerCellPhone" takes the mobile number
                        // only.
                        for (int i = 0; i < listContainer.getChildCount(); i++) {
                            LinearLayout childLayout = (LinearLayout) listContainer.getChildAt(i);
                            TextView textView = getValueTextView(childLayout);
                            GridField gridField = (GridField) childLayout.getTag();
                            if (gridField.getProperty().getId().endsWith("Name")) {
                                textView.setText(userEntity.getName());
                            } else if (gridField.getProperty().getId().endsWith("CellPhone")) {
                                textView.setText(userEntity.getMobilePhone());
                                if (phoneView != null) {
                                    phoneView.setText("");
                                }
                            } else if (gridField.getProperty().getId().endsWith("BusinessPhone")) {
                                textView.setText(userEntity.getOfficePhone());
                                if (phoneView != null) {
                                    phoneView.setText("");
                                }
                            } else if (gridField.getProperty().getId().endsWith("Phone")) {
                                // Falls back to the office number when the mobile number is empty.
                                String phone = StringUtils.isEmpty(userEntity.getMobilePhone()) ? userEntity.getOfficePhone() : userEntity.getMobilePhone();
                                textView.setText(phone);
                                phoneView = textView;
                            } else if (gridField.getProperty().getId().endsWith("Email")) {
                                textView.setText(userEntity.getEmail());
                            } else if (gridField.getProperty().getId().endsWith("Company")) {
                                textView.setText(userEntity.getCompanyName());
                            } else if (gridField.getProperty().getId().endsWith("Address1")) {
                                textView.setText(userEntity.getAddress1());
                            } else if (gridField.getProperty().getId().endsWith("Address2")) {
                                textView.setText(userEntity.getAddress2());
                            } else if (gridField.getProperty().getId().endsWith("City")) {
                                textView.setText(userEntity.getCity());
                            } else if (gridField.getProperty().getId().endsWith("State")) {
                                State state = ConfigInfo.getStateById(userEntity.getStateId());
                                // The State object goes in the tag so that OK stores it through
                                // getStringValue instead of the shown text; with no match the tag
                                // is null and the state choices are emptied.
                                textView.setTag(state);
                                if (state != null) {
                                    textView.setText(state.getName());
                                } else {
                                    gridField.setSelectableItems(new ArrayList<>());
                                    textView.setText("");
                                }
                            } else if (gridField.getProperty().getId().endsWith("Country")) {
                                Country country = ConfigInfo.getCountryById(userEntity.getCountryId());
                                textView.setTag(country);
                                if (country != null) {
                                    textView.setText(country.getName());
                                    if (gridField.getOnChange() != null) {
                                        // Passing 0 updates the state choices for the new country
                                        // without clearing the state that was just filled in
                                        // above.
                                        gridField.getOnChange().onCallBack(country, 0);
                                    }
                                } else {
                                    textView.setText("");
                                }
                            } else if (gridField.getProperty().getId().endsWith("PostalCode")) {
                                textView.setText(userEntity.getPostalCode());
                            }
                        }
                        showPreviousView();
                    }
                });
                // A new search widget is bound each time the list opens. A new query goes back to
                // row 1, so the refresh callback replaces the list.
                search = Search.noViewNewInstance(mRoot, peopleContactInformationAdapter.getPaging().getFilter(), new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        peopleContactInformationAdapter.getPaging().setFilter((String) object);
                        peopleContactInformationAdapter.getPaging().setFirstRow(1);
                        peopleContactInformationAdapter.getPaging().setOrder(UserArrayList.ORDER_BY_FIRST_NAME_ASC);
                        UserData.getInstance().refreshUsersInNetwork(peopleContactInformationAdapter.getPaging(), null, null);
                    }
                });

                if (peopleContactInformationAdapter != null && peopleContactInformationAdapter.getPaging() != null) {
                    search.setSearchText(peopleContactInformationAdapter.getPaging().getFilter());
                }

                showNextView(R.string.select_user);
                // Must come after showNextView, which hides this search field.
                Helper.setVisibility(mRoot.findViewById(R.id.search_edit_phone), View.VISIBLE);
            }
        };

        // Stays true only while every field so far is not updatable. The first updatable field
        // sets it false for good, so OK is hidden only when no field can be edited.
        boolean isReadOnly = true;
        for (final GridField gridField : new ArrayList<>(linkedHashMap.values())) {
            if (isReadOnly && !gridField.getProperty().isCanUpdate()) {
                isReadOnly = true;
            } else {
                isReadOnly = false;
            }

            LinearLayout linearLayout = gridField.getLayout(getActivity(), getFragmentManager(), listView, this, drawableClickCallback);
            if (gridField.getProperty().getConfig().getType() == PropertyType.Photo
                    && gridField.getProperty().isCanUpdate() ) {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click builds a new picture controller and layout into the second
                        // page, replacing one left from an earlier click.
                        setPicMode(3);
                        takePictureLayoutController = new TakePictureLayoutController(inflater.inflate(R.layout.dlg_take_picture, container, false), false);
                        final TakePictureLayout takePictureLayout = takePictureLayoutController.getLayout();
                        takePictureLayout.setTag("pictureLayout");
                        takePictureLayoutController.setOnExistingPictureRequestedListener(new TakePictureLayoutController.OnExistingPictureRequestedListener() {
                            @Override
                            public void onExistingPictureRequested() {
                                requestExistingPic();
                            }
                        });
                        takePictureLayoutController.setOnTakePictureRequestedListener(new TakePictureLayoutController.OnTakePictureRequestedListener() {
                            @Override
                            public void onTakePictureRequested() {
                                requestCameraPic();
                            }
                        });
                        secondView = (LinearLayout) mRoot.findViewById(R.id.second_view_layout);
                        // Index 1 holds a picture layout from an earlier click. Child 0 is the
                        // user list, which is hidden while the picture layout is shown.
                        if (secondView.getChildCount() ==2){
                            secondView.removeViewAt(1);
                        }
                        secondView.getChildAt(0).setVisibility(View.GONE);
                        secondView.addView(takePictureLayout);
                        // Shows the picture picked in this dialog if there is one, otherwise the
                        // field's current value.
                        takePictureLayoutController.setPicture(picture == null ? gridField.getValue().toString() : Uri.fromFile(picture).toString(), ImageLoaderHelper.transactionImageOptions);
                        // The photo view is tagged with the field's property id; processPic later
                        // matches that tag to find which field gets the file.
                        imagePhoto = (ImageView) linearLayout.findViewWithTag(gridField.getProperty().getId());
                        // Resets to the first page with normal buttons before moving forward, so
                        // the picture page always comes up as the second view.
                        setDisplayedChild(0);
                        showNextView(R.string.transaction_photo);
                    }
                });
            }
            if (gridField.getProperty().getConfig().getType() == PropertyType.Lookup
                    && gridField.getProperty().getConfig().getLookupType() == LookUpType.Country
                    && gridField.getProperty().isCanUpdate() ) {
                String id = gridField.getProperty().getId();
                // Drops the trailing "Country" to find the sibling state field; for example
                // "BillingCountry" gives prefix "Billing" and looks up "BillingState".
                String fieldPrefix = gridField.getProperty().getId().substring(0, id.length() - "Country".length());
                GridField stateField = linkedHashMap.get(fieldPrefix + "State");
                String value = (String) gridField.getValue();
                if (stateField != null) {
                    // Sets up the state choices and label for the country the field holds when the
                    // dialog opens.
                    stateField.setSelectableItems(ConfigInfo.getStatesByCountry(value));
                    stateField.getTitleTextView().setText(State.getStateLabel(ConfigInfo.getCountryById(value)));
                }
                gridField.setOnChange(new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        // A country chosen in the form clears the old state, since it may not
                        // belong to the new country.
                        onCallBack(object, 1);
                    }

                    @Override
                    public void onCallBack(Object object, int needCleanState) {
                        if (stateField != null) {
                            Country country = (Country) object;

                            if (needCleanState == 1) {
                                stateField.setValue("");
                                stateField.getValueTextView().setText("");
                                stateField.getValueTextView().setTag(null);
                            }
                            // Refreshes the state choices, the label, the title and the hint for
                            // the country; on tablets the hint gets a "select" prefix.
                            stateField.setSelectableItems(ConfigInfo.getStatesByCountry(country.getId()));
                            stateField.getProperty().getConfig().setLabel(State.getStateLabel(country));
                            stateField.getTitleTextView().setText(stateField.getProperty().getConfig().getLabel());
                            stateField.getValueTextView().setHint((ProfileEntity.isTablet ? ProfileEntity.getContext().getResources().getString(R.string.select) + " " : "") + country.getStateLabel());
                        }
                    }
                });

            }
            listContainer.addView(linearLayout);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only editable non-photo fields are checked, in row order. The first failure
                // shows a message and stops, but rows before it have already written their values
                // into the copies.
                for (int i = 0; i < listContainer.getChildCount(); i++) {
                    LinearLayout childLayout = (LinearLayout) listContainer.getChildAt(i);
                    TextView textView = getValueTextView(childLayout);
                    GridField gridField = (GridField) childLayout.getTag();
                    if (gridField.getProperty().getConfig().getType() != PropertyType.Photo
                            && gridField.getProperty().isCanUpdate() ) {
                        if (!gridField.getProperty().getConfig().isCanBeEmpty()) {
                            if (StringUtils.isBlank(textView.getText().toString())) {
                                DialogUtils.create(getActivity(),
                                        "",
                                        getString(R.string.field_required, gridField.getProperty().getConfig().getLabel())).show();
                                return;
                            }
                        }
                        String stringVal = textView.getText().toString();
                        Integer maxLength = gridField.getProperty().getConfig().getMaxLength();
                        if (gridField.getProperty().getConfig().getType() == PropertyType.Percentage) {
                            if (!StringUtils.isEmpty(stringVal)) {
                                // A trailing "%" is removed and 0 to 100 inclusive is allowed;
                                // "45%" passes, "120" and "-5" fail. Max length is not checked for
                                // this type, and an empty value skips every check.
                                stringVal = stringVal.replace("%", "");
                                double value = 0;
                                try {
                                    value = Double.parseDouble(stringVal);
                                } catch (NumberFormatException e) {
                                    DialogUtils.create(getActivity(),
                                            "",
                                            getString(R.string.value_is_invalid, gridField.getProperty().getConfig().getLabel())).show();
                                    return;
                                }
                                if (value > 100) {
                                    DialogUtils.create(getActivity(),
                                            "",
                                            getString(R.string.not_valid_percentage_value_100, gridField.getProperty().getConfig().getLabel())).show();
                                    return;
                                } else if (value < 0) {
                                    DialogUtils.create(getActivity(),
                                            "",
                                            getString(R.string.not_valid_percentage_value_0, gridField.getProperty().getConfig().getLabel())).show();
                                    return;
                                }
                            }
                        } else {
                            if (maxLength != null && stringVal.length() > maxLength) {
                                DialogUtils.create(getActivity(),
                                        "",
                                        getString(R.string.string_too_long,
                                                gridField.getProperty().getConfig().getLabel(), maxLength)).show();

                                return;
                            } else if (gridField.getProperty().getConfig().getType() == PropertyType.Email) {
                                // An empty email passes, since required fields were already
                                // checked above.
                                if (!StringUtils.isEmpty(stringVal) && !stringVal.matches(UI.EMAIL_REGEXP)) {
                                    DialogUtils.create(getActivity(),
                                            R.string.validation_message,
                                            R.string.email_is_invalid).show();
                                    textView.requestFocus();
                                    return;
                                }
                            }
                        }
                        // Rows with a tag, such as a chosen state or country, store the value the
                        // field builds from that object; other rows store the raw text.
                        gridField.setValue(textView.getTag() == null ? textView.getText() :
                                gridField.getStringValue(textView.getTag()));
                    }
                }
                Helper.hideKeyboard(getActivity(), mRoot);
                onCallBack.onCallBack(linkedHashMap);
            }
        });
        // When no field is editable, the dialog only shows the values and can only be cancelled.
        if (isReadOnly) {
            okButton.setVisibility(View.GONE);
        }
        // The room layout goes into the base dialog's content area, below the title and buttons.
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }

    // The value view sits at index 1, or at index 2 when the child at index 1 is not a TextView.
    private TextView getValueTextView(View childLayout) {
        int index = 2;
        if ((((LinearLayout) childLayout).getChildAt(1) instanceof TextView)) {
            index -= 1;
        }
        return (TextView) ((LinearLayout) childLayout).getChildAt(index);
    }

    /**
     * Returns to the first-page controls: OK visible, cancel dismisses, and the dialog title is
     * restored.
     */
    public void restoreNavButtons() {
        okButton.setVisibility(View.VISIBLE);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setBackgroundResource(R.drawable.button_selector);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleTextView.setText(titleText);
    }

    @Override
    public void showNextView(int strId) {
        // On the second page, cancel becomes Back and goes to the previous view, and OK is hidden
        // (INVISIBLE) while a user list or picture picker is open.
        okButton.setVisibility(View.INVISIBLE);
        Helper.setVisibility(mRoot.findViewById(R.id.search_edit_phone), View.GONE);
        cancelButton.setText(Helper.BACK_TEXT);
        cancelButton.setBackgroundResource(R.drawable.btn_back_selector);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousView();
            }
        });
        titleTextView.setText(strId);
        viewSwitcher.showNext();
    }

    @Override
    public void showNextView(String title) {
        // Runs the usual switch with an empty title, then puts the given text on top of it.
        showNextView(R.string.empty);
        titleTextView.setText(title);
    }

    @Override
    public void setDisplayedChild(int positionPos) {
        Helper.hideKeyboard(getActivity(), mRoot);
        if (positionPos == 0) {
            restoreNavButtons();
        }
        viewSwitcher.setDisplayedChild(positionPos);
    }

    @Override
    public void showPreviousView() {
        restoreNavButtons();
        viewSwitcher.showPrevious();
        // Leaving the second page shows the user list again and removes a picture layout,
        // recognised by its "pictureLayout" tag, so the next open starts clean.
        if (secondView != null && secondView.getChildCount() == 2) {
            secondView.getChildAt(0).setVisibility(View.VISIBLE);
            if (secondView.getChildAt(1) != null && secondView.getChildAt(1).getTag() != null &&
                    secondView.getChildAt(1).getTag().equals("pictureLayout")) {
                secondView.removeViewAt(1);
            }
        }
    }

    @Override
    protected void processPic(File file, Drawable drawable) {
        // Stored so that reopening the photo picker previews this file.
        picture = file;
        if (drawable != null) {
            imagePhoto.setImageDrawable(drawable);
            takePictureLayoutController.setPicture(drawable);
        } else {
            // With no drawable, the image is loaded from the file URI into both the row and the
            // picker preview.
            ImageLoader.getInstance().displayImage(Uri.fromFile(picture).toString(), imagePhoto);
            takePictureLayoutController.setPicture(Uri.fromFile(picture).toString());
        }

        // Stores the File on the photo field whose id matches the edited view's tag, then returns
        // to the form; only the first match is used.
        for (final GridField gridField : linkedHashMap.values()) {
            if (gridField.getProperty().getConfig().getType()== PropertyType.Photo
                    && gridField.getProperty().getId().equals(imagePhoto.getTag())) {
                gridField.setValue(file);
                showPreviousView();
                break;
            }
        }
    }

}

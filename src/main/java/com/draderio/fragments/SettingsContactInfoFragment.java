/*
 * Lets the user edit their phone numbers and postal address, prefilled from the shared user entity
 * held by UserData. onCreateView binds the fields and wires a state picker. It wires a country
 * picker only when no country is stored yet, and it puts a Save button on the main bar. Save
 * validates input in a fixed order and stops at the first failure with a dialog. It then sends a
 * phone update and an address update, each only when that group differs from the stored values.
 * commandCount tracks how many of those updates are still pending, so showSuccessDialog shows one
 * success message after the last one calls back.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.SimpleListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.GetConfigInfoCommand;
import com.draderio.core.api.UpdateAddressCommand;
import com.draderio.core.api.UpdatePhonesCommand;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.Country;
import com.draderio.core.entity.State;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.SimpleDialog;
import com.draderio.dialog.SimpleListDialogFragment;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.FaxEdit;

import org.apache.commons.lang.StringUtils;

public class SettingsContactInfoFragment extends BaseFragment {

    public static String TAG = SettingsContactInfoFragment.class.getSimpleName();

    private EditText address1EditText;
    private EditText address2EditText;
    private EditText cityEditText;
    private EditText zipEditText;
    private FaxEdit officeEditText;
    private FaxEdit mobileEditText;
    private FaxEdit faxEditText;
    private TextView stateTextView;
    private TextView stateLabelTextView;
    private TextView countryTextView;
    /**
     * Number of save commands started by the current Save press whose callbacks have not run yet;
     * it is incremented after each execute and decremented in showSuccessDialog.
     */
    private Integer commandCount = 0;

    /**
     * Read once when the fragment is constructed; the save callbacks write the new values back
     * into this same object, so later comparisons on this screen use the saved values.
     */
    private UserEntity userEntity = UserData.getInstance().getUser();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.settings_contact_info, container, false);

        Helper.hideKeyboard(getActivity(), mRoot);

        officeEditText = (FaxEdit) mRoot.findViewById(R.id.office);
        mobileEditText = (FaxEdit) mRoot.findViewById(R.id.mobile);
        faxEditText = (FaxEdit) mRoot.findViewById(R.id.fax);

        officeEditText.setText(userEntity.getOfficePhone());
        mobileEditText.setText(userEntity.getMobilePhone());
        faxEditText.setText(userEntity.getFaxNumber());

        address1EditText = (EditText) mRoot.findViewById(R.id.address1);
        address2EditText = (EditText) mRoot.findViewById(R.id.address2);
        cityEditText = (EditText) mRoot.findViewById(R.id.city);
        zipEditText = (EditText) mRoot.findViewById(R.id.zip);
        stateTextView = (TextView) mRoot.findViewById(R.id.state);
        stateLabelTextView = (TextView) mRoot.findViewById(R.id.state_label);
        countryTextView = (TextView) mRoot.findViewById(R.id.country);

        address1EditText.setText(userEntity.getAddress1());
        address2EditText.setText(userEntity.getAddress2());
        cityEditText.setText(userEntity.getCity());
        zipEditText.setText(userEntity.getPostalCode());

        // The stored country drives the state label text. The same Country object is also the
        // picker title fallback and the country field's tag when a country is stored.
        final Country country = ConfigInfo.getCountryById(userEntity.getCountryId());

        stateLabelTextView.setText(State.getStateLabel(country));
        // A view's tag holds the selected State object, or null when none is chosen; Save reads
        // the tag, not the displayed text, so the hint text shown here never passes as a chosen
        // state.
        if (userEntity.getStateId() == null) {
            stateTextView.setText(State.getSelectStateText(country));
            stateTextView.setTag(null);
            stateTextView.setTextColor(getResources().getColor(R.color.hint_color));
        } else {
            final State state = ConfigInfo.getStateById(userEntity.getStateId());
            stateTextView.setText(state.getName());
            stateTextView.setTag(state);
            stateTextView.setTextColor(getResources().getColor(R.color.royal_blue1));
        }

        ((View) stateTextView.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // States are listed for the country in the country field's tag; with no tag the
                // list falls back to the id "US", and the title uses the tagged country or else
                // the one loaded at creation.
                String countryId;
                if (countryTextView.getTag() != null) {
                    countryId = ((Country) countryTextView.getTag()).getId();
                } else {
                    countryId = "US";
                }
                ArrayAdapter listAdapter = new SimpleListAdapter<State>(getActivity(), R.layout.simple_list_item, R.id.text_view, ConfigInfo.getStatesByCountry(countryId));
                Country titleCountry = countryTextView.getTag() != null ? (Country) countryTextView.getTag() : country;
                SimpleListDialogFragment simpleListDialogFragment = SimpleListDialogFragment.newInstance(listAdapter, State.getSelectStateText(titleCountry), new OnCallBackImpl() {

                    @Override
                    public void onCallBack(Object object) {
                        // Picking a state stores it in the tag and switches to the selected-text
                        // colour, which is what lets Save pass the state check.
                        State state = (State) object;
                        stateTextView.setText(state.getName());
                        stateTextView.setTag(state);
                        stateTextView.setTextColor(getResources().getColor(R.color.royal_blue1));
                    }
                });
                simpleListDialogFragment.show(getFragmentManager(), null);
            }
        });
        // The country picker is wired only when the user has no stored country; otherwise the
        // field just shows that country and no click listener is set on it here.
        if (userEntity.getCountryId() == null) {
            countryTextView.setText(getString(R.string.country_hint));
            countryTextView.setTag(null);
            ((View) countryTextView.getParent()).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ArrayAdapter listAdapter = new SimpleListAdapter<Country>(getActivity(), R.layout.simple_list_item, R.id.text_view, ConfigInfo.getCountries());
                    SimpleListDialogFragment simpleListDialogFragment = SimpleListDialogFragment.newInstance(listAdapter, R.string.select_country, new OnCallBackImpl() {

                        @Override
                        public void onCallBack(Object object) {
                            // Changing country clears the chosen state, since the state list
                            // depends on the country, and resets the state label and hint for the
                            // new country.
                            Country country = (Country) object;
                            countryTextView.setText(country.getName());
                            countryTextView.setTag(country);
                            stateLabelTextView.setText(State.getStateLabel(country));
                            stateTextView.setText(State.getSelectStateText(country));
                            stateTextView.setTag(null);
                            stateTextView.setTextColor(getResources().getColor(R.color.hint_color));
                        }
                    });
                    simpleListDialogFragment.show(getFragmentManager(), null);
                }
            });
        } else {
            countryTextView.setText(country.getName());
            countryTextView.setTag(country);
        }

        // The main bar is cleared before Save is added, so earlier buttons are not kept alongside
        // it.
        TabsFragment.removeMainBarButtons();
        TabsFragment.addMainBarTextButtons(getActivity(), R.string.save, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The values to send come from getString, while the emptiness checks below use the
                // raw text; a phone field fails only when it has text and isValid is false, so an
                // empty phone is allowed.
                final String office = officeEditText.getString();
                final String mobile = mobileEditText.getString();
                final String fax = faxEditText.getString();
                if (!StringUtils.isEmpty(officeEditText.getText().toString()) && !officeEditText.isValid()) {
                    SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.office_phone_is_invalid);
                    dialog.show();
                } else if (!StringUtils.isEmpty(mobileEditText.getText().toString()) && !mobileEditText.isValid()) {
                    SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.mobile_phone_is_invalid);
                    dialog.show();
                } else if (!StringUtils.isEmpty(faxEditText.getText().toString()) && !faxEditText.isValid()) {
                    SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.fax_is_invalid);
                    dialog.show();
                } else {
                    final String address1 = address1EditText.getText().toString();
                    if (StringUtils.isEmpty(address1)) {
                        SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.address_is_required);
                        dialog.show();
                    } else {
                        final String address2 = address2EditText.getText().toString();
                        final String city = cityEditText.getText().toString();
                        if (StringUtils.isEmpty(city)) {
                            SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.city_is_required);
                            dialog.show();
                        } else {
                            final String postalCode = zipEditText.getText().toString();
                            if (StringUtils.isEmpty(postalCode)) {
                                SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.zip_is_required);
                                dialog.show();
                            } else if (countryTextView.getTag() == null) {
                                SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.country_is_required);
                                dialog.show();
                            } else {
                                final Country selectedCountry = (Country) countryTextView.getTag();
                                if (stateTextView.getTag() == null) {
                                    // The state-required message is worded for the selected
                                    // country.
                                    SimpleDialog dialog = DialogUtils.create(getActivity(), getString(R.string.validation_message), State.getStateRequiredText(selectedCountry));
                                    dialog.show();
                                } else {
                                    final String stateId = ((State) stateTextView.getTag()).getId();
                                    // The phone group is sent only if at least one number differs
                                    // from the stored one; for example, changing just the fax
                                    // still resends all three numbers.
                                    if (!office.equals(userEntity.getOfficePhone()) || !mobile.equals(userEntity.getMobilePhone()) || !fax.equals(userEntity.getFaxNumber())) {
                                        new CommonCommandTask<>(new UpdatePhonesCommand(office, mobile, fax), new OnCallBackImpl() {

                                            @Override
                                            public void onCallBack(Object object) {
                                                userEntity.setOfficePhone(office);
                                                userEntity.setMobilePhone(mobile);
                                                userEntity.setFaxNumber(fax);
                                                Helper.hideKeyboard(getActivity(), mRoot);
                                                showSuccessDialog();
                                            }
                                        }).execute();
                                        // Counted after execute. With both groups changed the
                                        // count goes from 0 to 1 to 2. The first callback brings
                                        // it to 1 with no dialog, and the second brings it to 0
                                        // and shows success.
                                        commandCount++;
                                    }
                                    // Any change among the six address values, including country,
                                    // sends the whole address; if neither group changed, no
                                    // command runs, the count stays 0 and no success dialog
                                    // appears.
                                    if (!address1.equals(userEntity.getAddress1()) || !address2.equals(userEntity.getAddress2()) || !city.equals(userEntity.getCity()) || !stateId.equals(userEntity.getStateId()) || !postalCode.equals(userEntity.getPostalCode()) || !selectedCountry.getId().equals(userEntity.getCountryId())) {

                                        new CommonCommandTask<>(new UpdateAddressCommand(address1, address2, city, stateId, postalCode, selectedCountry.getId()), new OnCallBackImpl() {

                                            @Override
                                            public void onCallBack(Object object) {
                                                // This must run before setCountryId below because it
                                                // compares against the old stored country; config
                                                // info is reloaded only when the country actually
                                                // changed.
                                                if (!selectedCountry.getId().equals(userEntity.getCountryId())) {
                                                    new CommonCommandTask<>(new GetConfigInfoCommand()).execute();
                                                }
                                                userEntity.setAddress1(address1);
                                                userEntity.setAddress2(address2);
                                                userEntity.setCity(city);
                                                userEntity.setStateId(stateId);
                                                userEntity.setPostalCode(postalCode);
                                                userEntity.setCountryId(selectedCountry.getId());
                                                Helper.hideKeyboard(getActivity(), mRoot);
                                                // After the address is saved, the fragment pops
                                                // itself off the back stack, refreshes localization
                                                // formatting from the current user and asks the
                                                // tablet settings screen to refresh its content.
                                                getFragmentManager().popBackStackImmediate();
                                                UI.initLocalizationFormat(UserData.getInstance().getUser().getLocalizationInfo());
                                                SettingsTabletFragment.updateContent();
                                                showSuccessDialog();
                                            }
                                        }).execute();
                                        commandCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        return mRoot;
    }

    // Shows the success dialog once every pending save command has completed.
    private void showSuccessDialog() {
        // Decrement first, then test, so the callback that brings the count from 1 to 0 is the one
        // that shows the dialog.
        commandCount--;
        if (commandCount == 0) {
            SimpleDialog dialog = new SimpleDialog(getActivity(), "", getString(R.string.contact_info_save_was_successful), true, false, null);
            dialog.show();
        }
    }
}

/*
 * Displays a user's contact details as a column of cells and makes most of them actionable.
 * Website and social links open a URL, email starts a message, and office, mobile and fax numbers
 * start a call. The user entity comes in through newInstance and is read in onCreateView. Each
 * click handler calls the getter again when tapped instead of caching the value. The address cell
 * is built from two string fields plus a country name looked up by id, and it has no click action.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.R;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.helper.Helper;
import com.draderio.utils.PhoneUtils;
import com.draderio.widget.CellControl;

public class ContactInfoFragment extends BaseFragment {
    public static String TAG = ContactInfoFragment.class.getSimpleName();
    private UserEntity userEntity;

    /**
     * The user is kept in a plain field, not fragment arguments; onCreateView dereferences it, so
     * it must be non-null.
     */
    public static ContactInfoFragment newInstance(UserEntity user){
        ContactInfoFragment contactInfoFragment = new ContactInfoFragment();
        contactInfoFragment.userEntity = user;
        return contactInfoFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mRoot is the inherited root view assigned in onCreateView, so this runs after the view
        // exists; the timed variant repeats the hide done during creation.
        Helper.hideKeyboardTimer(getActivity(), mRoot);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.user_contact_info, container, false);
        Helper.hideKeyboard(getActivity(), mRoot);
        // On tablets the company cell is left untouched and shows whatever the layout defines.
        if (!ProfileEntity.isTablet){
            CellControl company = (CellControl) mRoot.findViewById(R.id.company);
            company.setDataTextView(userEntity.getCompanyName());
        }
        CellControl website = (CellControl) mRoot.findViewById(R.id.website);
        // The shown text has its http prefix stripped by the helper, while the click handler opens
        // the full unmodified URL.
        website.setDataTextView(Helper.urlWithoutHttp(userEntity.getWebSiteUrl()));
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at click time, so it reflects the entity's value when tapped
                // rather than when the view was built.
                PhoneUtils.openUrl(userEntity.getWebSiteUrl(), getActivity());
            }
        });
        CellControl email = (CellControl) mRoot.findViewById(R.id.email);
        email.setDataTextView(userEntity.getEmail());
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.sendEmail(userEntity.getEmail(), getActivity());
            }
        });
        CellControl facebook = (CellControl) mRoot.findViewById(R.id.facebook);
        facebook.setDataTextView(Helper.urlWithoutHttp(userEntity.getFacebookUrl()));
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.openUrl(userEntity.getFacebookUrl(), getActivity());
            }
        });
        CellControl twitter = (CellControl) mRoot.findViewById(R.id.twitter);
        twitter.setDataTextView(Helper.urlWithoutHttp(userEntity.getTwitterUrl()));
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.openUrl(userEntity.getTwitterUrl(), getActivity());
            }
        });
        CellControl linkedin = (CellControl) mRoot.findViewById(R.id.linkedin);
        linkedin.setDataTextView(Helper.urlWithoutHttp(userEntity.getLinkedInUrl()));
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.openUrl(userEntity.getLinkedInUrl(), getActivity());
            }
        });
        // Office, mobile and fax all use PhoneUtils.call, so tapping the fax cell also starts a
        // call to that number.
        CellControl office = (CellControl) mRoot.findViewById(R.id.office);
        office.setDataTextView(userEntity.getOfficePhone());
        office.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call(userEntity.getOfficePhone(), getActivity());
            }
        });
        CellControl mobile = (CellControl) mRoot.findViewById(R.id.mobile);
        mobile.setDataTextView(userEntity.getMobilePhone());
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call(userEntity.getMobilePhone(), getActivity());
            }
        });
        CellControl fax = (CellControl) mRoot.findViewById(R.id.fax);
        fax.setDataTextView(userEntity.getFaxNumber());
        fax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call(userEntity.getFaxNumber(), getActivity());
            }
        });
        CellControl address = (CellControl) mRoot.findViewById(R.id.address);
        // Two numbered string fields are joined with a newline. Java string concatenation turns a
        // null field into the literal text "null" instead of throwing.
        String fullAddress = userEntity.getString(4) + "\n" + userEntity.getString(2);
        // The country line is appended only when an id exists. For example, "1 Main St" + "\n" +
        // "Springfield" + "\n" + the looked-up country name gives three lines. The lookup result
        // is dereferenced without a check.
        if (userEntity.getCountryId() != null){
            fullAddress = fullAddress + "\n" + ConfigInfo.getCountryById(userEntity.getCountryId()).getName();
        }

        address.setDataTextView(fullAddress);
        return mRoot;
    }
}

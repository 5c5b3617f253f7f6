/*
 * Shows the signed-in user's profile for editing and sends to the server only the groups of fields
 * that changed. onCreateView fills the views from the shared UserEntity, wires the time zone and
 * picture pickers, and puts a Save button in the main bar; the pickers keep their pending choices
 * in the time zone view's tag and in the selected-file fields. On Save, each changed group (name,
 * email, company, time zone, each picture, social links) starts its own CommonCommandTask and
 * raises commandCount. Each task's callback copies the new values into the user data and calls
 * showSuccessDialog, which shows a single success message once every started task has reported
 * back.
 */
package com.draderio.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.UserData;
import com.draderio.core.api.SetCompanyPictureCommand;
import com.draderio.core.api.SetUserPictureCommand;
import com.draderio.core.api.UpdateCompanyCommand;
import com.draderio.core.api.UpdateEmailCommand;
import com.draderio.core.api.UpdateNameCommand;
import com.draderio.core.api.UpdateSocialMediaCommand;
import com.draderio.core.api.UpdateTimeZoneCommand;
import com.draderio.core.dao.DBAdapter;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.CredentialsEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.TimeZone;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.ProfilePictureDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.utils.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class SettingsProfileFragment extends BaseFragment {
    /**
     * These builders hold the links being edited. The social-media save callback stores the values
     * copied from them when Save was pressed.
     */
    StringBuilder twitter = new StringBuilder();
    StringBuilder facebook = new StringBuilder();
    StringBuilder linkedIn = new StringBuilder();
    public static String TAG = SettingsProfileFragment.class.getSimpleName();

    private View mRoot;
    /**
     * Read once, when the fragment is created. The same object fills the views, is compared
     * against on Save, and is updated by the save callbacks, so a later Save compares against the
     * values already saved.
     */
    private UserEntity userEntity = UserData.getInstance().getUser();
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText companyNameEditText;
    private EditText webSiteUrlEditText;
    private EditText twitterEditText;
    private EditText facebookEditText;
    private EditText linkedInEditText;
    private TextView timeZoneTextView;
    private ImageView companyPicture;
    /**
     * Company picture picked in the dialog but not yet uploaded; null means the server picture
     * stays. The picker callback sets it, and a successful upload clears it. Because it is a
     * fragment field, it outlives a recreated view, and onCreateView previews it again.
     */
    private File selectedCompanyPicture;
    // Number of save commands still running; the success dialog is shown when it drops to zero
    private Integer commandCount = 0;
    private ImageView userPicture;
    /**
     * User picture picked but not yet uploaded; it follows the same rules as
     * selectedCompanyPicture.
     */
    private File selectedUserPicture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRoot = inflater.inflate(R.layout.settings_profile, container, false);

        Helper.hideKeyboard(getActivity(), mRoot);

        View accountSettings = mRoot.findViewById(R.id.account_settings);
        firstNameEditText = (EditText) mRoot.findViewById(R.id.first_name);
        lastNameEditText = (EditText) mRoot.findViewById(R.id.last_name);
        emailEditText = (EditText) mRoot.findViewById(R.id.email);
        companyNameEditText = (EditText) mRoot.findViewById(R.id.company_name);
        webSiteUrlEditText = (EditText) mRoot.findViewById(R.id.website_url);
        twitterEditText = (EditText) mRoot.findViewById(R.id.twitter);
        facebookEditText = (EditText) mRoot.findViewById(R.id.facebook);
        linkedInEditText = (EditText) mRoot.findViewById(R.id.linkedin);
        timeZoneTextView = (TextView) mRoot.findViewById(R.id.time_zone);
        companyPicture = (ImageView) mRoot.findViewById(R.id.company_picture);

        // Users linked to the account server do not see the account settings block at all.
        if (UserData.getInstance().getUser().isLinkedToAccountServer()) {
            accountSettings.setVisibility(View.GONE);
        }

        // A pending local file wins over the server picture. The server URL is loaded with the
        // no-picture options and a progress bar, and the local file is shown through its file URI.
        if (selectedCompanyPicture == null) {
            ImageLoaderHelper.displayImage(
                    ImageLoaderHelper.noCompanyPic, userEntity.getCompanyPictureUrl(), companyPicture,
                    (ProgressBar) mRoot.findViewById(R.id.company_picture_loading));
        } else {
            ImageLoaderHelper.displayImage(
                    ImageLoaderHelper.defaultImageOptions, Uri.fromFile(selectedCompanyPicture).toString(), companyPicture);
        }

        userPicture = (ImageView) mRoot.findViewById(R.id.user_picture);

        if (selectedUserPicture == null) {
            ImageLoaderHelper.displayImage(
                    ImageLoaderHelper.userImageOptions, userEntity.getPictureUrl(), userPicture,
                    (ProgressBar) mRoot.findViewById(R.id.user_picture_loading));
        } else {
            ImageLoaderHelper.displayImage(
                    ImageLoaderHelper.defaultImageOptions, Uri.fromFile(selectedUserPicture).toString(), userPicture);
        }

        firstNameEditText.setText(userEntity.getFirstName());
        lastNameEditText.setText(userEntity.getLastName());
        emailEditText.setText(userEntity.getEmail());
        companyNameEditText.setText(userEntity.getCompanyName());
        webSiteUrlEditText.setText(userEntity.getWebSiteUrl());
        // The builders receive the stored full URLs, but the edit fields below show them with
        // Helper.urlWithoutHttp applied.
        twitter.append(userEntity.getTwitterUrl());
        facebook.append(userEntity.getFacebookUrl());
        linkedIn.append(userEntity.getLinkedInUrl());


        twitterEditText.setText(Helper.urlWithoutHttp(twitter.toString()));
        facebookEditText.setText(Helper.urlWithoutHttp(facebook.toString()));
        linkedInEditText.setText(Helper.urlWithoutHttp(linkedIn.toString()));

        // The TimeZone object is kept as the view's tag, so Save reads the chosen object and its
        // id rather than parsing the displayed name.
        com.draderio.core.entity.TimeZone timeZone = ConfigInfo.getTimeZoneById(userEntity.getTimeZoneId());
        timeZoneTextView.setText(timeZone.getName());
        timeZoneTextView.setTag(timeZone);

        ((View) (timeZoneTextView.getParent())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsTimeZoneFragment dialog = SettingsTimeZoneFragment.newInstance(
                        (TimeZone) timeZoneTextView.getTag(), new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                timeZoneTextView.setText(object.toString());
                                timeZoneTextView.setTag(object);
                            }
                        });
                dialog.show(getFragmentManager(), null);
            }
        });

        mRoot.findViewById(R.id.company_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the file already pending, if any. Its callback stores the
                // returned file and previews it from disk without uploading.
                CompanyPictureFragment dialog = CompanyPictureFragment.newInstance(
                        userEntity, selectedCompanyPicture, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                selectedCompanyPicture = (File) object;
                                ImageLoaderHelper.displayImage(
                                        ImageLoaderHelper.defaultImageOptions,
                                        Uri.fromFile(selectedCompanyPicture).toString(), companyPicture);
                            }
                        });
                dialog.show(getFragmentManager(), "dialog");
            }
        });

        mRoot.findViewById(R.id.user_picture_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same way as the company logo picker, but for the user's own picture
                // and selectedUserPicture.
                ProfilePictureDialog dialog = ProfilePictureDialog.newInstance(
                        userEntity, selectedUserPicture, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                selectedUserPicture = (File) object;
                                ImageLoaderHelper.displayImage(
                                        ImageLoaderHelper.defaultImageOptions,
                                        Uri.fromFile(selectedUserPicture).toString(), userPicture);
                            }
                        });
                dialog.show(getFragmentManager(), "dialog");
            }
        });

        View.OnClickListener saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: first name, last name, then email. Any failure shows a
                // dialog and returns before any command starts, so nothing is saved.
                final String firstName = firstNameEditText.getText().toString();
                if (StringUtils.isEmpty(firstName)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.first_name_is_required).show();
                    return;
                }
                final String lastName = lastNameEditText.getText().toString();
                if (StringUtils.isEmpty(lastName)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.last_name_is_required).show();
                    return;
                }
                final String email = emailEditText.getText().toString();
                if (StringUtils.isEmpty(email)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.email_is_required).show();
                    return;
                } else if (!email.equals(userEntity.getEmail()) && !email.matches(UI.EMAIL_REGEXP)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.email_is_invalid).show();
                    return;
                }
                final String companyName = companyNameEditText.getText().toString();
                final String webSiteUrl = webSiteUrlEditText.getText().toString();
                // This is the object the time zone picker last put in the tag, or the one set in
                // onCreateView if the picker was never used.
                final com.draderio.core.entity.TimeZone timeZone = (com.draderio.core.entity.TimeZone) timeZoneTextView.getTag();

                // A change to either name sends both parts together in one UpdateNameCommand.
                if (!firstName.equals(userEntity.getFirstName()) || !lastName.equals(userEntity.getLastName())) {
                    CommonCommandTask<RootEntity> task = new CommonCommandTask<>(
                            new UpdateNameCommand(firstName, lastName),
                            new OnCallBackImpl() {
                                @Override
                                public void onCallBack(Object object) {
                                    userEntity.setFirstName(firstName);
                                    userEntity.setLastName(lastName);
                                    SettingsTabletFragment.updateContent();
                                    Helper.hideKeyboard(getActivity(), mRoot);
                                    showSuccessDialog();
                                }
                            });
                    task.execute();
                    // The counter goes up once for each started task, and each callback lowers it
                    // through showSuccessDialog. For example, if the name and email both change,
                    // the count reaches 2, the first callback leaves 1 and shows nothing, and the
                    // second reaches 0 and shows the dialog.
                    commandCount++;
                }
                if (!email.equals(userEntity.getEmail())) {
                    CommonCommandTask<RootEntity> task = new CommonCommandTask<>(
                            new UpdateEmailCommand(email),
                            new OnCallBackImpl() {
                                @Override
                                public void onCallBack(Object object) {
                                    // After the server accepts the email, the locally stored login
                                    // name is rebuilt from it. The host comes from the stored
                                    // credentials' username; if that host is blank, the bare email
                                    // is stored, otherwise the email with the host appended.
                                    UserData.getInstance().getUser().setEmail(email);
                                    DBAdapter dbAdapter = new DBAdapter(getActivity());
                                    CredentialsEntity credentials = dbAdapter.findCredentials();
                                    String host = Helper.getHostByUserName(credentials.getUsername());
                                    dbAdapter.updateUser(StringUtils.isBlank(host) ? email : email + host, null, null);
                                    Helper.hideKeyboard(getActivity(), mRoot);
                                    showSuccessDialog();
                                }
                            });
                    task.execute();
                    commandCount++;
                }
                // The company name and website are sent together whenever either one differs.
                if (!companyName.equals(userEntity.getCompanyName()) || !webSiteUrl.equals(userEntity.getWebSiteUrl())) {
                    CommonCommandTask<RootEntity> task = new CommonCommandTask<>(
                            new UpdateCompanyCommand(companyName, webSiteUrl),
                            new OnCallBackImpl() {
                                @Override
                                public void onCallBack(Object object) {
                                    userEntity.setCompanyName(companyName);
                                    userEntity.setWebSiteUrl(webSiteUrl);
                                    SettingsTabletFragment.updateContent();
                                    Helper.hideKeyboard(getActivity(), mRoot);
                                    showSuccessDialog();
                                }
                            });
                    task.execute();
                    commandCount++;
                }
                // Zones are compared by id, so choosing the same zone again starts no command.
                if (!timeZone.getId().equals(userEntity.getTimeZoneId())) {
                    CommonCommandTask<RootEntity> task = new CommonCommandTask<>(
                            new UpdateTimeZoneCommand(timeZone.getId()),
                            new OnCallBackImpl() {
                                @Override
                                public void onCallBack(Object object) {
                                    userEntity.setTimeZoneId(timeZone.getId());
                                    showSuccessDialog();
                                }
                            });
                    task.execute();
                    commandCount++;
                }
                if (selectedCompanyPicture != null) {
                    CommonCommandTask<RootEntity> task = new CommonCommandTask<>(
                            new SetCompanyPictureCommand(selectedCompanyPicture),
                            new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(RootEntity rootEntity) {
                                    // The uploaded temp file is deleted, and the URL comes from
                                    // the server's response. Both image loader caches are cleared
                                    // so the new picture is fetched instead of an old cached one.
                                    // Setting the field to null stops the next Save from uploading
                                    // it again.
                                    selectedCompanyPicture.delete();
                                    userEntity.setCompanyPictureUrl(rootEntity.getCompanyPictureUrl());
                                    ImageLoader.getInstance().clearDiscCache();
                                    ImageLoader.getInstance().clearMemoryCache();
                                    SettingsTabletFragment.updateContent();
                                    selectedCompanyPicture = null;
                                    showSuccessDialog();
                                }
                            });
                    task.execute();
                    commandCount++;
                }
                if (selectedUserPicture != null) {
                    CommonCommandTask<RootEntity> task = new CommonCommandTask<>(
                            new SetUserPictureCommand(selectedUserPicture),
                            new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(RootEntity rootEntity) {
                                    // The same steps as the company picture callback, applied to
                                    // the user picture and its URL.
                                    selectedUserPicture.delete();
                                    userEntity.setPictureUrl(rootEntity.getPictureUrl());
                                    ImageLoader.getInstance().clearDiscCache();
                                    ImageLoader.getInstance().clearMemoryCache();
                                    SettingsTabletFragment.updateContent();
                                    selectedUserPicture = null;
                                    showSuccessDialog();
                                }
                            });
                    task.execute();
                    commandCount++;
                }
                // The builders are refilled in place; the social-media callback keeps copies of
                // the values it sends.
                twitter.delete(0, twitter.length()).append(twitterEditText.getText().toString());
                facebook.delete(0, facebook.length()).append(facebookEditText.getText().toString());
                linkedIn.delete(0, linkedIn.length()).append(linkedInEditText.getText().toString());

                // An empty link is allowed; a non-empty one must pass Helper.isWebUrlValid. Links
                // are checked in the order Twitter, Facebook, LinkedIn, and the first invalid one
                // shows a dialog and skips the social update. Commands started above for other
                // fields keep running.
                if (!StringUtils.isEmpty(twitter.toString()) && !Helper.isWebUrlValid(twitter)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.twitter_url_is_invalid).show();
                } else if (!StringUtils.isEmpty(facebook.toString()) && !Helper.isWebUrlValid(facebook)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.facebook_url_is_invalid).show();
                } else if (!StringUtils.isEmpty(linkedIn.toString()) && !Helper.isWebUrlValid(linkedIn)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.linkedin_url_is_invalid).show();
                } else if (!twitter.toString().equals(userEntity.getTwitterUrl())
                        || !facebook.toString().equals(userEntity.getFacebookUrl())
                        || !linkedIn.toString().equals(userEntity.getLinkedInUrl())) {
                    // These snapshots are taken because the builders are refilled on every Save,
                    // possibly before this task reports back.
                    final String sentTwitter = twitter.toString();
                    final String sentFacebook = facebook.toString();
                    final String sentLinkedIn = linkedIn.toString();

                    CommonCommandTask<RootEntity> task = new CommonCommandTask<>(
                            new UpdateSocialMediaCommand(sentTwitter, sentFacebook, sentLinkedIn),
                            new OnCallBackImpl() {
                                @Override
                                public void onCallBack(Object object) {
                                    // Stores the values that were sent with this update.
                                    userEntity.setFacebookUrl(sentFacebook);
                                    userEntity.setTwitterUrl(sentTwitter);
                                    userEntity.setLinkedInUrl(sentLinkedIn);
                                    Helper.hideKeyboard(getActivity(), mRoot);
                                    showSuccessDialog();
                                }
                            });
                    task.execute();
                    commandCount++;
                }
            }
        };

        // Any earlier main bar buttons are removed first, leaving only this fragment's Save button
        // wired to the listener above.
        TabsFragment.removeMainBarButtons();
        TabsFragment.addMainBarTextButtons(
                getActivity(), R.string.save, saveClickListener);

        return mRoot;
    }

    /**
     * Called once by each save callback. It lowers the count of running commands and shows the
     * message only when the count reaches zero. For example, with three changed groups the count
     * goes 3, 2, 1, 0, and only the third callback shows the dialog.
     */
    private void showSuccessDialog() {
        commandCount--;

        if (commandCount == 0) {
            // The dialog has an empty title and takes its message from the
            // profile_save_was_successful resource.
            SimpleDialog dialog = new SimpleDialog(getActivity(), "", getString(R.string.profile_save_was_successful), true, false, null);
            dialog.show();
        }
    }
}

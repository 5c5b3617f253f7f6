/*
 * Signs in through the shared base, then drives MainActivity by clicks and typing to check the
 * network list, person cards and the settings and profile screens against the backend replacement.
 * Each step that waits on a server reply or on posted UI work goes through waitUntil. Results are
 * read back both from the screen and from the server, through serverMe or a fresh SignIn. Tests
 * marked with the "large" qualifier get the tablet layout, where settings panes are chosen by
 * radio buttons and saved with the bar button; the phone tests go through dialog fragments tagged
 * "dialog". Page size and network sort and filter are static, so the @After method resets them for
 * the next test.
 */
package com.draderio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.core.UserData;
import com.draderio.core.api.GetUserDetailCommand;
import com.draderio.core.api.SignIn;
import com.draderio.core.entity.CategoryEntity;
import com.draderio.core.entity.LoginType;
import com.draderio.core.entity.Paging;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.fragments.AboutFragment;
import com.draderio.fragments.NetworkFragment;
import com.draderio.fragments.SettingsTabletFragment;
import com.draderio.fragments.ShareRoomsFragment;
import com.draderio.fragments.TransactionUserFragment;
import com.draderio.widget.FaxEdit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J70–J79: network, people, settings and profile (shared/jobs.md K and L). */
public class NetworkSettingsJobsTest extends JobTestBase {

    /**
     * These are static values, so a change made by one test (j70 sets page size 1, re-sorts and
     * filters) would otherwise carry into every later test in the same run.
     */
    @After
    public void restoreNetworkChoices() {
        Paging.DEFAULT_PAGE_SIZE = 20;
        ProfileEntity.setFilterValue("NetworkSortBy", UserArrayList.ORDER_BY_FIRST_NAME_ASC);
        ProfileEntity.setFilterValue("NetworkStatusFilter", UserArrayList.NETWORK_STATUS_ALL);
    }

    /**
     * Trace: with one row a page, the first page holds Bob and the next adds Mark. Sorting by last
     * name descending puts Sue first. The "invited" filter leaves only Sue, and a search for
     * "mark" leaves only Mark.
     */
    @Test
    public void j70_browseNetworkSortFilterPageSearch() {
        MainActivity main = signIn();
        // Set after sign-in but before the network tab is clicked, so the list's requests made
        // after that click see the new size.
        Paging.DEFAULT_PAGE_SIZE = 1; // one row a page, so the second person comes with the next page
        click(main, R.id.network);
        // the first row drawn asks for the next page, which is appended
        waitUntil("two pages", () -> first(2).equals(List.of("Bob", "Mark")));

        // Opens the sort popup; popupRow then taps a row in whatever popup window was shown last.
        click(main, R.id.tr_people_sort_buttons);
        popupRow(3); // last name, descending
        // first(2) is used because more pages may still be arriving; only the first two names must
        // match.
        waitUntil("re-sorted", () -> first(2).equals(List.of("Sue", "Mark")));

        filter(main, 2); // invited only
        // names() must equal exactly ["Sue"], so any row outside the filter fails the wait.
        waitUntil("invited only", () -> names().equals(List.of("Sue")));
        filter(main, 0); // all again
        waitUntil("all again", () -> first(2).equals(List.of("Sue", "Mark")));

        // The search field sits inside the search_edit_phone container, so it is found in two
        // steps.
        EditText search = main.findViewById(R.id.search_edit_phone).findViewById(R.id.search_edit);
        search.setText("mark");
        // Sends the keyboard's search action, the same path a user's search key takes.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search result", () -> names().equals(List.of("Mark")));

        // back to the network from the inbox, a search that finds nobody hides the list
        click(main, R.id.inbox);
        click(main, R.id.network);
        // After coming back from the inbox, the fragment is looked up by its tag, and the search
        // field is read from that fragment's own view.
        NetworkFragment network = (NetworkFragment) InboxDocsJobsTest.fragment(main, NetworkFragment.TAG);
        EditText again = network.getView().findViewById(R.id.search_edit_phone).findViewById(R.id.search_edit);
        again.setText("nobody");
        again.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil("nobody found", () -> names().isEmpty());
        // The list view's visibility is checked directly: an empty result must hide it, not just
        // empty the adapter.
        assertEquals(View.GONE, network.getAbsListView().getVisibility());
    }

    /**
     * Each click's started intent is popped with getNextStartedActivity, so each assertion sees
     * only the intent from the click just before it.
     */
    @Test
    public void j71_personCardOpensBrowserMailDialer() {
        MainActivity main = openBob();
        assertTrue(shows(card(main, TransactionUserFragment.TAG).findViewById(R.id.mobile), "555-0122"));
        // With telephony reported, a tap on the mobile number starts the dialer; it is switched
        // off later to check the opposite case.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        card(main, TransactionUserFragment.TAG).findViewById(R.id.website).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.bakerhomes.example", web.getDataString());
        card(main, TransactionUserFragment.TAG).findViewById(R.id.email).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // mailto address is read from the wrapped intent.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:bob@example.net", mail.getDataString());
        card(main, TransactionUserFragment.TAG).findViewById(R.id.mobile).performClick();
        assertEquals("tel:555-0122", shadowOf(main).getNextStartedActivity().getDataString());

        // checks: no office number and no twitter link start nothing; nor does a call without telephony
        card(main, TransactionUserFragment.TAG).findViewById(R.id.office).performClick();
        card(main, TransactionUserFragment.TAG).findViewById(R.id.twitter).performClick();
        // One null check after three clicks (office, twitter, and mobile without telephony) proves
        // none of them queued an intent, because any intent would still be waiting to be popped.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        card(main, TransactionUserFragment.TAG).findViewById(R.id.mobile).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Bob opens Ann's card: her address lines
        MainActivity bob = openCard(signInAs("bob@example.net", "buyer123"), "Ann");
        // shows() searches the whole card's view tree, so the address can be in any visible
        // TextView; the three lines must match exactly, joined by newlines.
        assertTrue(shows(card(bob, TransactionUserFragment.TAG).findViewById(R.id.address),
                "1 Main Street\nSpringfield, IL 62701\nUnited States"));
    }

    /**
     * The card's transactions button opens the rooms shared with Bob; tapping the only room must
     * open the room screen.
     */
    @Test
    public void j72_roomsSharedWithPerson() {
        MainActivity main = openBob();
        card(main, TransactionUserFragment.TAG).findViewById(R.id.transactions).performClick();
        // Both the fragment and a non-empty list are waited for, since the fragment appears before
        // its server reply fills the list.
        waitUntil("shared rooms", () -> card(main, ShareRoomsFragment.TAG) != null
                && listOf(card(main, ShareRoomsFragment.TAG), R.id.rooms_listview).getCount() > 0);
        AbsListView rooms = listOf(card(main, ShareRoomsFragment.TAG), R.id.rooms_listview);
        // Exactly one shared room is expected for Bob in the seed.
        assertEquals(1, rooms.getAdapter().getCount());
        assertEquals("12 Oak Street", ((com.draderio.core.entity.RoomEntity) rooms.getAdapter().getItem(0)).getName());
        // A null view and an id equal to the position are enough to fire the list's item click
        // listener.
        rooms.performItemClick(null, 0, 0);
        waitUntil("room opened", () -> card(main, com.draderio.fragments.TransactionRoomFragment.TAG) != null);
    }

    /**
     * Tablet layout: fields are edited in place and saved with the bar's first button, and a
     * dialog reports success.
     */
    @Test
    @Config(qualifiers = "large")
    public void j73_editProfileOnTablet() throws Exception {
        MainActivity main = openSettings();
        put(settings(main), R.id.first_name, "Anna");
        put(settings(main), R.id.company_name, "Acme Homes");
        put(settings(main), R.id.website_url, "acme.example");
        put(settings(main), R.id.twitter, "twitter.com/anna");
        // Nothing is sent to the server until the save button is pressed; waitDialog then blocks
        // until the success message shows.
        save(main);
        waitDialog(main, R.string.profile_save_was_successful);
        // The header name comes from the saved profile, so it starts with the new first name.
        assertTrue(text(settings(main), R.id.user_name).startsWith("Anna"));
        UserEntity held = serverMe();
        assertEquals("Anna", held.getFirstName());
        assertEquals("acme.example", held.getWebSiteUrl());
        // Only containment is checked for the twitter link, so a stored form that adds to the
        // typed text still passes.
        assertTrue(held.getTwitterUrl().contains("twitter.com/anna"));
    }

    /**
     * Each bad value is fixed before the next one is tried, so each save fails on exactly one
     * check: first name, then e-mail, then LinkedIn.
     */
    @Test
    @Config(qualifiers = "large")
    public void j73_profileChecks() throws Exception {
        MainActivity main = openSettings();
        put(settings(main), R.id.first_name, "");
        save(main);
        waitDialog(main, R.string.first_name_is_required);
        put(settings(main), R.id.first_name, "Ann");
        put(settings(main), R.id.email, "ann-at-example");
        save(main);
        waitDialog(main, R.string.email_is_invalid);
        put(settings(main), R.id.email, EMAIL);
        put(settings(main), R.id.linkedin, "not a link");
        save(main);
        waitDialog(main, R.string.linkedin_url_is_invalid);
        assertTrue(org.apache.commons.lang.StringUtils.isEmpty(serverMe().getLinkedInUrl())); // the bad link was not sent
    }

    /**
     * On the phone, the e-mail row is the parent of the address text view; tapping that row opens
     * an edit dialog.
     */
    @Test
    public void j73_changeEmailOnPhone() throws Exception {
        MainActivity main = openSettings();
        ((View) main.findViewById(R.id.email_address).getParent()).performClick();
        // dialog() waits for the fragment tagged "dialog" to have a view before its fields are
        // used.
        DialogFragment dialog = dialog(main);
        ((EditText) dialog.getView().findViewById(R.id.edit_text)).setText("ann@example.com");
        dialog.getView().findViewById(R.id.ok_btn).performClick();
        // The settings screen shows the new address only after the server reply, so the wait comes
        // before the server check.
        waitUntil("e-mail shown", () -> text(settings(main), R.id.email_address).equals("ann@example.com"));
        assertEquals("ann@example.com", serverMe().getEmail());
    }

    /**
     * The pick result goes to the activity, which then sends a crop request; answerCrop returns a
     * bitmap, and the upload sets the user's picture URL.
     */
    @Test
    public void j74_profilePictureFromGalleryOnPhone() throws Exception {
        MainActivity main = openSettings();
        // Registered before the gallery result arrives, since the crop app is looked up when the
        // picked image comes back.
        cropApp(main);
        click(main, R.id.profile_picture);
        DialogFragment dialog = dialog(main);
        dialog.getView().findViewById(R.id.choose_existing_photo).performClick();
        // The pick is started for a result, so it is read from the for-result queue, not the plain
        // started queue.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the pick as the gallery would, with a content URI in the result data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        answerCrop(main);
        // The in-memory user gets the new picture URL once the upload reply lands.
        waitUntil("picture uploaded", () -> !UserData.getInstance().getUser().getPictureUrl().isEmpty());
        assertJpeg(serverMe().getPictureUrl());
    }

    /**
     * Signs in as the manager account. With the camera feature on, the photo dialog offers the
     * camera, and the result is cropped and then saved.
     */
    @Test
    @Config(qualifiers = "large")
    public void j74_companyLogoFromCameraOnTablet() throws Exception {
        MainActivity main = openSettings("manager@example.com", "manager123");
        cropApp(main);
        // Reported before the logo tap so the take-photo choice is usable.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        click(main, R.id.company_logo);
        dialog(main).getView().findViewById(R.id.take_new_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT decides how the photo comes back: as a written file, or as a bitmap in the
        // result.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out != null) { // the camera app writes the file it was given
            writeJpeg(out.getPath());
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        } else {
            // Without an output file, a camera result carries its image as a bitmap in the "data"
            // extra.
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        }
        answerCrop(main);
        // On the tablet, the cropped logo is followed by a profile save, and the test waits for
        // its success message.
        save(main);
        waitDialog(main, R.string.profile_save_was_successful);
        assertJpeg(serverMe().getCompanyPictureUrl());
    }

    /**
     * No crop app is registered here, so the picked image cannot be cropped.
     */
    @Test
    public void j74_noCropAppGivesToast() {
        MainActivity main = openSettings();
        click(main, R.id.profile_picture);
        dialog(main).getView().findViewById(R.id.choose_existing_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        // The toast text is compared literally, not through a string resource.
        assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());
        // Drains every queued for-result intent; none may be a crop request.
        for (Intent i = next(main); i != null; i = next(main))
            assertFalse("com.android.camera.action.CROP".equals(i.getAction()));
    }

    /**
     * The same dialog stays usable after the wrong-password error: the old password is corrected
     * and OK is pressed again.
     */
    @Test
    public void j75_changePasswordOnPhone() throws Exception {
        MainActivity main = openSettings();
        ((View) main.findViewById(R.id.password).getParent()).performClick();
        DialogFragment dialog = dialog(main);
        ((EditText) dialog.getView().findViewById(R.id.old_password)).setText("wrong-one");
        ((EditText) dialog.getView().findViewById(R.id.new_password)).setText("newpass1");
        // Wrong old password first; the server's refusal must show as the matching error dialog.
        dialog.getView().findViewById(R.id.ok_btn).performClick();
        waitDialog(main, R.string.error_old_password_incorrect);
        ((EditText) dialog.getView().findViewById(R.id.old_password)).setText(PASSWORD);
        // Same dialog, now with the real old password.
        dialog.getView().findViewById(R.id.ok_btn).performClick();
        waitDialog(main, R.string.password_change_was_successful);
        // A direct sign-in with the new password must return a user with an id, proving the server
        // holds the change.
        assertNotNull(new SignIn(main, EMAIL, "newpass1", LoginType.USER_INTERFACE).execute().getId());
    }

    /**
     * With the password pane empty, a save must stop at "password is required" before anything is
     * sent.
     */
    @Test
    @Config(qualifiers = "large")
    public void j75_changePasswordOnTablet() throws Exception {
        MainActivity main = openSettings();
        // pick also idles the main looper, so the pane switch has happened before fields are used.
        pick(settings(main), R.id.rb_password);
        save(main);
        waitDialog(main, R.string.password_is_required);
        put(settings(main), R.id.old_password, PASSWORD);
        put(settings(main), R.id.new_password, "newpass2");
        save(main);
        waitDialog(main, R.string.password_change_was_successful);
        // After a successful change, the old-password field is cleared.
        assertEquals("", text(settings(main), R.id.old_password));
        assertNotNull(new SignIn(main, EMAIL, "newpass2", LoginType.USER_INTERFACE).execute().getId());
    }

    /**
     * The mobile number with an extension is rejected first, then an empty city; only the third
     * save succeeds.
     */
    @Test
    @Config(qualifiers = "large")
    public void j76_phonesAndAddressOnTablet() throws Exception {
        MainActivity main = openSettings();
        pick(settings(main), R.id.rb_contact_info);
        ((FaxEdit) settings(main).findViewById(R.id.mobile)).setText("555-0177 extension 1234");
        // The FaxEdit text is set through its own setText, and the save must fail on the phone
        // check.
        save(main);
        waitDialog(main, R.string.mobile_phone_is_invalid);
        ((FaxEdit) settings(main).findViewById(R.id.mobile)).setText("555-0177");
        put(settings(main), R.id.city, "");
        save(main);
        waitDialog(main, R.string.city_is_required);
        put(settings(main), R.id.city, "Chicago");
        put(settings(main), R.id.address1, "5 Lake Shore Drive");
        save(main);
        waitDialog(main, R.string.contact_info_save_was_successful);
        UserEntity held = serverMe();
        assertEquals("Chicago", held.getCity());
        assertEquals("5 Lake Shore Drive", held.getAddress1());
        // Compared with FaxEdit.getString rather than the typed text, so whatever form FaxEdit
        // produces is what the server must hold.
        assertEquals(((FaxEdit) settings(main).findViewById(R.id.mobile)).getString(), held.getMobilePhone());
    }

    /**
     * Only the local part of the inbound address is typed; the screen and server show it with the
     * inbox domain added. The fax row first offers to get a number, and its dialog assigns one.
     */
    @Test
    public void j77_inboundEmailAndFaxOnPhone() throws Exception {
        // Makes the account paid in the backend store before sign-in, as paid requires.
        paid(EMAIL);
        MainActivity main = openSettings();
        ((View) main.findViewById(R.id.email_address_inbox).getParent()).performClick();
        DialogFragment dialog = dialog(main);
        ((EditText) dialog.getView().findViewById(R.id.email_address_inbox)).setText("ann.agent");
        dialog.getView().findViewById(R.id.ok_btn).performClick();
        // The displayed value has the domain appended; the wait ends once the reply has updated
        // the row.
        waitUntil("inbound address", () -> text(settings(main), R.id.email_address_inbox).equals("ann.agent@inbox.example.com"));

        TextView fax = settings(main).findViewById(R.id.fax_number);
        // Before a number is assigned, the row shows the get-a-fax-number label.
        assertEquals(main.getString(R.string.text_get_a_fax_number), fax.getText().toString());
        fax.performClick();
        // card() returns non-null only when the fragment exists and has a view, so this waits
        // until the dialog is laid out.
        waitUntil("fax dialog", () -> card(main, com.draderio.dialog.GetFaxDialog.TAG) != null);
        DialogFragment getFax = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(com.draderio.dialog.GetFaxDialog.TAG);
        getFax.getView().findViewById(R.id.ok_btn).performClick();
        // Only the prefix is known ahead; the full number is then compared with the server copy.
        waitUntil("fax number", () -> fax.getText().toString().startsWith("+1555010"));
        UserEntity held = serverMe();
        assertEquals("ann.agent@inbox.example.com", held.getInboundEmail());
        assertEquals(fax.getText().toString(), held.getInboxFaxNumber());
    }

    /**
     * Empty, then a value with a space, are refused before "ann_a" is accepted.
     */
    @Test
    @Config(qualifiers = "large")
    public void j77_inboundEmailPaneChecks() throws Exception {
        MainActivity main = openSettings();
        pick(settings(main), R.id.rb_inbox_details);
        // An empty local part must give "email is required", a different message from an invalid
        // one.
        put(settings(main), R.id.email_address_inbox, "");
        save(main);
        waitDialog(main, R.string.email_is_required);
        put(settings(main), R.id.email_address_inbox, "ann agent");
        save(main);
        waitDialog(main, R.string.email_is_invalid);
        // No success dialog is awaited here; the wait is on the in-memory user's inbound address.
        put(settings(main), R.id.email_address_inbox, "ann_a");
        save(main);
        // The stored address is the typed local part plus the inbox domain.
        waitUntil("saved", () -> "ann_a@inbox.example.com".equals(UserData.getInstance().getUser().getInboundEmail()));
        assertEquals("ann_a@inbox.example.com", serverMe().getInboundEmail());
    }

    /**
     * Notification choices save on tap, with no save button. The state before the tap is recorded,
     * and the wait is for its inverse, so the test holds whichever way the seed sets the digest.
     */
    @Test
    @Config(qualifiers = "large")
    public void j78_notificationPreferences() throws Exception {
        MainActivity main = openSettings();
        pick(settings(main), R.id.rb_notifications);
        // Read before the tap so the expected value is its inverse.
        boolean digest = UserData.getInstance().getUser().isDailyDigestEnabled();
        pick(settings(main), R.id.daily_digest_checkbox);
        // The checkbox tap saves by itself; the wait ends when the in-memory user reflects the
        // toggle.
        waitUntil("digest saved", () -> UserData.getInstance().getUser().isDailyDigestEnabled() != digest);
        AbsListView categories = settings(main).findViewById(R.id.categories_listview);
        waitUntil("category rows", () -> categories.getChildCount() > 0);
        // Row 0 is expected to send e-mail at first; the test clicks that row's e-mail checkbox
        // and waits for the entity to flip.
        CategoryEntity documents = (CategoryEntity) categories.getAdapter().getItem(0);
        assertTrue(documents.isSendEmail());
        // Clicks the checkbox inside the first drawn row, which belongs to the adapter item read
        // above.
        categories.getChildAt(0).findViewById(R.id.email_checkbox).performClick();
        waitUntil("category saved", () -> !documents.isSendEmail());

        // A fresh sign-in reply carries the notification settings, so it serves as a read of the
        // server's state.
        UserEntity held = new SignIn(main, EMAIL, PASSWORD, LoginType.USER_INTERFACE).execute();
        assertEquals(!digest, held.isDailyDigestEnabled());
        assertFalse(held.getNotificationSettings().getCategories().get(0).isSendEmail());
    }

    /**
     * Telephony is reported on, so the support phone starts a dialer.
     */
    @Test
    public void j79_supportAboutLegalOnPhone() {
        MainActivity main = openSettings();
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The support address is read from the screen and must match the mailto below.
        assertEquals("support@example.com", text(settings(main), R.id.support_email_text_view));
        click(main, R.id.support_email_text_view);
        // As on the person card, the mail intent is wrapped in EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        click(main, R.id.support_phone_text_view);
        assertEquals("tel:555-0100", shadowOf(main).getNextStartedActivity().getDataString());

        click(main, R.id.about);
        // The About screen takes the SettingsFragment tag, so the wait checks the fragment's type
        // under that tag.
        waitUntil("about", () -> main.getSupportFragmentManager().findFragmentByTag(com.draderio.fragments.SettingsFragment.TAG) instanceof AboutFragment);
        // Only a version fragment is checked, so any build number around it passes.
        assertTrue(text(card(main, com.draderio.fragments.SettingsFragment.TAG), R.id.version_textview).contains("7.6"));
        click(main, R.id.privacy_policy);
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.terms_conditions);
        assertEquals(main.getString(R.string.terms_conditions_url), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Plan values come from the seeded account: the free plan, its room allowance less one used
     * room, and its fax pages.
     */
    @Test
    @Config(qualifiers = "large")
    public void j79_planDetailsAndLegalOnTablet() {
        MainActivity main = openSettings();
        assertTrue(text(settings(main), R.id.version_textview).contains("7.6"));
        pick(settings(main), R.id.rb_plans);
        // The plan pane's views exist only after the switch, so this waits for plan_type to
        // appear.
        waitUntil("plan pane", () -> main.findViewById(R.id.plan_type) != null);
        assertEquals(main.getString(R.string.plan_free), text(settings(main), R.id.plan_type));
        assertEquals("49", text(settings(main), R.id.plan_available_rooms)); // 50 less the room Ann created
        assertEquals("20", text(settings(main), R.id.plan_free_fax_pages));
        click(main, R.id.terms_conditions);
        assertEquals(main.getString(R.string.terms_conditions_url), shadowOf(main).getNextStartedActivity().getDataString());
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static List<String> names() {
        // Reads the static adapter, so it only sees the network fragment's rows.
        List<String> l = new ArrayList<>();
        // Before the adapter exists the list is empty, so waits keep polling instead of failing.
        if (NetworkFragment.userAdapter != null)
            for (int i = 0; i < NetworkFragment.userAdapter.getCount(); i++)
                l.add(NetworkFragment.userAdapter.getItem(i).getFirstName());
        return l;
    }

    /**
     * Returns the whole list when it is shorter than n. Example: with only ["Bob"] loaded,
     * first(2) is ["Bob"], which does not equal ["Bob","Mark"], so the wait goes on.
     */
    private static List<String> first(int n) {
        List<String> l = names();
        return l.size() < n ? l : l.subList(0, n);
    }

    /**
     * Opens the filter popup, taps a row, then confirms with the popup's right button.
     */
    private static void filter(MainActivity main, int row) {
        click(main, R.id.network_filter);
        popupRow(row);
        // The filter only applies after this confirm button; tapping a row alone does not change
        // the list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.right_button).performClick();
    }

    /**
     * Always works on the most recently shown popup window.
     */
    private static void popupRow(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = content.findViewById(R.id.elements_list);
        // Clicks the inner list that StickyListHeadersListView wraps, with the id equal to the
        // position.
        list.getWrappedList().performItemClick(null, position, position);
    }

    /** J71's start: Bob's card from the network list. */
    private static MainActivity openBob() {
        return openCard(signIn(), "Bob");
    }

    /** The card of the named person from the network list. */
    private static MainActivity openCard(MainActivity main, String name) {
        // Opens the network list and waits until the named person is loaded.
        click(main, R.id.network);
        waitUntil("network", () -> names().contains(name));
        int row = names().indexOf(name);
        // The list or grid view is chosen by the same profile setting the app uses.
        AbsListView list = main.findViewById(ProfileEntity.isList() ? R.id.list_view : R.id.grid_view);
        // Example: Bob at row 0 is position 1 in the list view but position 0 in the grid.
        int position = row + (ProfileEntity.isList() ? 1 : 0); // the list has a spacer header
        list.performItemClick(null, position, position);
        // Waits for the card's content, not just the fragment, since the website view appears only
        // once the card is filled.
        waitUntil("contact card", () -> card(main, TransactionUserFragment.TAG) != null
                && card(main, TransactionUserFragment.TAG).findViewById(R.id.website) != null);
        return main;
    }

    /**
     * Signs in as the default account and opens settings.
     */
    private static MainActivity openSettings() {
        return openSettings(EMAIL, PASSWORD);
    }

    /**
     * The settings fragment is found under SettingsTabletFragment's tag on both phone and tablet
     * layouts.
     */
    private static MainActivity openSettings(String email, String password) {
        MainActivity main = signInAs(email, password);
        click(main, R.id.settings_new);
        // Both fragment and view are needed, because the helpers search the fragment's view for
        // fields.
        waitUntil("settings", () -> main.getSupportFragmentManager().findFragmentByTag(SettingsTabletFragment.TAG) != null
                && main.getSupportFragmentManager().findFragmentByTag(SettingsTabletFragment.TAG).getView() != null);
        return main;
    }

    /**
     * The bar's first child is taken as the save button.
     */
    private static void save(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_bar_buttons)).getChildAt(0).performClick();
    }

    /**
     * Dialogs shown here use the fixed tag "dialog"; the wait includes the view so fields can be
     * found.
     */
    private static DialogFragment dialog(MainActivity main) {
        waitUntil("dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && main.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * All field lookups go through the settings fragment's view, not the activity's.
     */
    private static View settings(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(SettingsTabletFragment.TAG).getView();
    }

    /**
     * Sets the text without a focus or key event.
     */
    private static void put(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** A tap on a pane's radio button or check box (these carry no click listener of their own). */
    private static void pick(View root, int id) {
        root.findViewById(id).performClick();
        // waitUntil idles the main looper once before testing its condition, so an always-true
        // condition just runs the work the tap posted.
        waitUntil("tap", () -> true);
    }

    /**
     * Returns the view's text as a plain String for exact comparisons.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the latest dialog is showing with exactly the expected message, then dismisses
     * it.
     */
    private static void waitDialog(Activity a, int message) {
        String expected = a.getString(message);
        // The resource string is resolved first, so the timeout message names the text that was
        // expected.
        waitUntil(expected, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.message_textview);
            return d.isShowing() && t != null && expected.equals(t.getText().toString());
        });
        // Dismissing keeps a later waitDialog with the same message from matching this dialog
        // again, because it will no longer be showing.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Asks the server for the signed-in user's details by id and takes the first entity of the
     * reply.
     */
    private static UserEntity serverMe() throws Exception {
        return new GetUserDetailCommand(UserData.getInstance().getUser().getId()).execute().get(0);
    }

    /**
     * Depth-first search for a visible TextView with exactly the given text; only the TextView's
     * own visibility is tested, not its parents'.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString()))
            return true;
        // Groups are searched child by child, stopping at the first match.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * Null either when no fragment has the tag or when its view is not made yet; the waits rely on
     * both.
     */
    private static View card(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /**
     * Generic findViewById returns the list view typed as AbsListView for the caller.
     */
    private static AbsListView listOf(View root, int id) {
        return root.findViewById(id);
    }

    /** One crop app installed, as on most devices. */
    private static void cropApp(Activity a) {
        // An activity entry with its package and class; answerCrop checks later that the crop
        // request names exactly this component.
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new ActivityInfo();
        crop.activityInfo.packageName = "com.example.crop";
        crop.activityInfo.name = "com.example.crop.CropActivity";
        crop.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        crop.activityInfo.applicationInfo.packageName = "com.example.crop";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
    }

    /** The crop app answers with the cropped bitmap, as it does with return-data. */
    private static void answerCrop(MainActivity main) {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] crop = new Intent[1];
        // Each poll pops one for-result intent, so an earlier request left in the queue would be
        // taken instead of the crop.
        waitUntil("crop request", () -> (crop[0] = next(main)) != null);
        // The crop request must be aimed at the registered crop component.
        assertEquals(new ComponentName("com.example.crop", "com.example.crop.CropActivity"), crop[0].getComponent());
        // Replies with a generated bitmap in the "data" extra.
        shadowOf(main).receiveResult(crop[0], Activity.RESULT_OK, new Intent().putExtra("data", picture()));
    }

    /**
     * Pops the next for-result intent, or null when the queue is empty.
     */
    private static Intent next(Activity a) {
        // Each call consumes the intent, so repeated calls walk the queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        return r == null ? null : r.intent;
    }

    /**
     * A small bitmap filled with one colour, used for camera and crop results and for the written
     * JPEG.
     */
    private static Bitmap picture() {
        // ARGB_8888 with fixed dimensions, so every call yields the same image.
        Bitmap bm = Bitmap.createBitmap(114, 144, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff336699);
        return bm;
    }

    /**
     * Writes the picture to the path the camera intent supplied, as a camera app would.
     */
    private static void writeJpeg(String path) throws Exception {
        // JPEG at quality 90; the stream is closed before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** What the server now serves at the picture address: the uploaded JPEG. */
    private static void assertJpeg(String url) throws Exception {
        // An empty address means nothing was uploaded.
        assertFalse(url.isEmpty());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Fetches what the server serves at that address.
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(got);
        }
        byte[] b = got.toByteArray();
        // JPEG data starts with the bytes 0xFF 0xD8; masking with 0xff compares them as unsigned
        // values.
        assertTrue(b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8);
    }
}

package com.draderio;

import android.widget.EditText;

import com.dalvoza.ink.SigningActivity;
import com.draderio.core.UserData;
import com.draderio.core.api.CopyDocumentsCommand;
import com.draderio.core.api.SignIn;
import com.draderio.core.entity.DestinationType;
import com.draderio.core.entity.UserEntity;
import com.draderio.dialog.ConfirmationTwoButtonDialog;
import com.draderio.dialog.LinkDocuSignDialog;
import com.draderio.fragments.DocumentMainFragment;
import com.draderio.fragments.SettingsDocusignFragment;
import com.draderio.fragments.TransactionDocumentsFragment;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.draderio.EnvelopeJobsTest.alertText;
import static com.draderio.EnvelopeJobsTest.dialog;
import static com.draderio.EnvelopeJobsTest.fragment;
import static com.draderio.EnvelopeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J66–J69: e-signing on the device and the e-sign account (shared/jobs.md J; dalvoza.md). */
@Config(qualifiers = "large")
public class SigningJobsTest extends JobTestBase {

    @Test
    public void j66_signingStartsFromInboxDocument() throws Exception {
        MainActivity main = signIn();
        new CopyDocumentsCommand("21", "10", DestinationType.Inbox, false).execute();
        main.findViewById(R.id.inbox).performClick();
        TransactionDocumentsFragment inbox = fragment(main, TransactionDocumentsFragment.class);
        waitUntil("inbox row", () -> EnvelopeJobsTest.visibleList(inbox.getView()) != null
                && EnvelopeJobsTest.visibleList(inbox.getView()).getAdapter().getCount() > 0);
        android.widget.AdapterView<?> list = EnvelopeJobsTest.visibleList(inbox.getView());
        Object doc = null;
        for (int i = 0; i < list.getAdapter().getCount() && doc == null; i++)
            if (list.getAdapter().getItem(i) instanceof com.draderio.core.entity.DocumentEntity)
                doc = list.getAdapter().getItem(i);
        EnvelopeJobsTest.clickItem(inbox.getView(), doc);
        DocumentMainFragment viewer = fragment(main, DocumentMainFragment.class);
        EnvelopeJobsTest.click(viewer.getView(), R.id.document_sign);
        LinkDocuSignDialog link = dialog(main, LinkDocuSignDialog.class);
        ((EditText) link.getView().findViewById(R.id.email)).setText("signer@example.com");
        ((EditText) link.getView().findViewById(R.id.password)).setText("signer-pass");
        EnvelopeJobsTest.click(link.getView(), R.id.ok_btn);
        SigningActivity signing = follow(main, SigningActivity.class);
        assertEquals("Listing agreement", ((android.widget.TextView) signing.findViewById(R.id.title)).getText().toString());
        // the envelope is made on the e-sign service and its signing page opens for me
        waitUntil("signing page", () -> signingPage(signing) != null && signingPage(signing).contains("/signing/page?token="));
    }

    /** The URL the signing fragment's web view was told to load. */
    private static String signingPage(SigningActivity signing) {
        View content = signing.findViewById(R.id.signing_content);
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(content));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof android.webkit.WebView)
                return org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    views.push(((ViewGroup) v).getChildAt(i));
        }
        return null;
    }

    @Test
    public void j69_linkAndUnlinkESignAccount() throws Exception {
        MainActivity main = signIn();
        main.findViewById(R.id.settings_new).performClick();
        waitUntil("settings", () -> main.findViewById(R.id.rb_docusign) != null);
        main.findViewById(R.id.rb_docusign).performClick();
        SettingsDocusignFragment pane = fragment(main, SettingsDocusignFragment.class);
        EnvelopeJobsTest.click(pane.getView(), R.id.link_button);
        assertEquals(main.getString(R.string.all_fields_are_required), alertText());
        ((EditText) pane.getView().findViewById(R.id.user_name)).setText("signer@example.com");
        ((EditText) pane.getView().findViewById(R.id.password)).setText("signer-pass");
        EnvelopeJobsTest.click(pane.getView(), R.id.link_button);
        EditText email = (EditText) pane.getView().findViewById(R.id.user_name);
        waitUntil("linked", () -> !email.isEnabled());
        assertEquals("signer@example.com", email.getText().toString());
        assertEquals(main.getString(R.string.unlink_docusign_account), text(pane.getView(), R.id.link_button));
        UserEntity held = readBack();
        assertTrue(held.isHasDocuSignLogin());
        assertEquals("signer@example.com", held.getDocuSignInfo().getEmail());

        EnvelopeJobsTest.click(pane.getView(), R.id.link_button);
        ConfirmationTwoButtonDialog confirm = dialog(main, ConfirmationTwoButtonDialog.class);
        View unlink = ((ViewGroup) ((ViewGroup) confirm.getView().findViewById(R.id.buttons)).getChildAt(0)).getChildAt(0);
        assertTrue(unlink.performClick());
        waitUntil("unlinked", email::isEnabled);
        assertEquals("", email.getText().toString());
        assertFalse(readBack().isHasDocuSignLogin());
    }

    /** The user as the backend now holds it (a fresh sign-in's user info). */
    private static UserEntity readBack() throws Exception {
        return new SignIn(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD, com.draderio.core.entity.LoginType.USER_INTERFACE).execute();
    }
}

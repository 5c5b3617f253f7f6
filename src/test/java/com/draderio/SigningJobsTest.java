package com.draderio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.forklift.Forklift;
import com.dalvoza.ink.DrawSignatureFragment;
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
import org.robolectric.shadows.ShadowDialog;

import static com.draderio.EnvelopeJobsTest.alertText;
import static com.draderio.EnvelopeJobsTest.dialog;
import static com.draderio.EnvelopeJobsTest.fragment;
import static com.draderio.EnvelopeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        waitUntil("signing page", () -> web(signing) != null && shadowOf(web(signing)).getLastLoadedUrl() != null);
        WebView web = web(signing);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost/signing/page?token="));
        pageReady(web);
        String guid = adoptDrawn(signing, web);
        // the page shows the adopted image, fetched from the e-sign service by its id
        assertTrue(EnvelopeJobsTest.fetch("http://localhost/signing/image/" + guid).contains("PNG"));
        page(web, "canFinishChanged", "{\"canFinish\":true}");
        pageGo(web, "complete"); // the page's own Finish button (one signer: no native sign button)
        Dialog done = waitDialog(main.getString(R.string.signing_complete_title));
        assertEquals(main.getString(R.string.signing_complete_text_inbox), EnvelopeJobsTest.text(done.getWindow().getDecorView(), R.id.message_textview));
        assertEquals("completed", envelopeStatus(signing));
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("signing closes", signing::isFinishing);
        shadowOf(main).receiveResult(signing.getIntent(), shadowOf(signing).getResultCode(), null);
        // the viewer closes and the inbox lists the signed copy
        waitUntil("signed copy", () -> signedRows(inbox) == 1);
    }

    /** The WebView of the signing fragment. */
    private static WebView web(SigningActivity signing) {
        ViewGroup content = (ViewGroup) signing.findViewById(R.id.signing_content);
        ViewGroup frame = content.getChildCount() == 0 ? null : (ViewGroup) content.getChildAt(0);
        return frame == null || frame.getChildCount() == 0 ? null : (WebView) frame.getChildAt(0);
    }

    /** Answers the newest script the app evaluated, as the page would. */
    private static void answer(WebView web, String value) {
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    /** The page's sendMessage: calls the app's bridge. */
    private static void page(WebView web, String id, String data) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("DSSigningApplication");
        java.lang.reflect.Method m = bridge.getClass().getMethod("receiveMessage", String.class, String.class);
        m.setAccessible(true);
        m.invoke(bridge, id, data);
    }

    /** The page loads, the app connects to DSSigning, the page asks for the disclosure, which the app accepts. */
    private static void pageReady(WebView web) throws Exception {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("window.DSSigning != null", shadowOf(web).getLastEvaluatedJavascript());
        answer(web, "true");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("DSSigning.init("));
        page(web, "acceptConsumerDisclosureRequested", "{}");
        assertEquals("DSSigning.getConsumerDisclosure()", shadowOf(web).getLastEvaluatedJavascript());
        answer(web, "{\"senderName\":\"Signer\",\"senderCompany\":\"\",\"esignAgreement\":\"\"}");
        assertEquals("DSSigning.getDeclineOptions()", shadowOf(web).getLastEvaluatedJavascript());
        answer(web, "{}");
        assertEquals("DSSigning.setConsumerDisclosureAccepted(true)", shadowOf(web).getLastEvaluatedJavascript());
        page(web, "canFinishChanged", "{\"canFinish\":false}");
    }

    /** A tap on the page's tab; the user picks "draw", draws a stroke and adopts it; returns the image id the page gets. */
    private static String adoptDrawn(SigningActivity signing, WebView web) throws Exception {
        page(web, "adoptSignatureRequested", "{}");
        assertEquals("DSSigning.getAdoptSignatureTabDetails()", shadowOf(web).getLastEvaluatedJavascript());
        answer(web, "{\"type\":\"SignHere\",\"top\":600,\"left\":400,\"height\":60,\"width\":250}");
        android.widget.PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(choose.isShowing());
        ((ViewGroup) choose.getContentView()).getChildAt(0).performClick();
        DrawSignatureFragment draw = dialog(signing, DrawSignatureFragment.class);
        View pad = draw.getView().findViewById(R.id.draw_signature_view);
        waitUntil("pad laid out", () -> pad.getWidth() > 0);
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20, 30}, {MotionEvent.ACTION_MOVE, 120, 60}, {MotionEvent.ACTION_UP, 200, 40}})
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
        EnvelopeJobsTest.click(draw.getView(), R.id.ok_btn);
        waitUntil("adopted", () -> shadowOf(web).getLastEvaluatedJavascript().startsWith("DSSigning.adoptSignature({ signatureGuid:"));
        return shadowOf(web).getLastEvaluatedJavascript().replaceAll(".*'(.*)'.*", "$1");
    }

    /** The page goes to its complete or decline route; the server's redirect carries the event to the web view client. */
    private static void pageGo(WebView web, String route) throws Exception {
        String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("token");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost/signing/" + route + "?token=" + token).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
    }

    /** The newest alert, once it shows the given title. */
    private static Dialog waitDialog(String title) {
        waitUntil(title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View t = d == null || !d.isShowing() ? null : d.getWindow().getDecorView().findViewById(R.id.title_textview);
            return t instanceof TextView && title.equals(((TextView) t).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The envelope's status as the e-sign service now holds it (through the app's own REST code). */
    private static String envelopeStatus(SigningActivity signing) throws Exception {
        java.lang.reflect.Field held = SigningActivity.class.getDeclaredField("m_Envelope");
        held.setAccessible(true);
        Envelope e = Forklift.getSync(DataAccessFactory.getFactory().envelopeManager(false)
                .loadEnvelope(((Envelope) held.get(signing)).getID(), UserData.getInstance().getDsUser())).get();
        return e.getStatus().toString().toLowerCase();
    }

    private static int signedRows(TransactionDocumentsFragment inbox) {
        android.widget.AdapterView<?> list = EnvelopeJobsTest.visibleList(inbox.getView());
        int n = 0;
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof com.draderio.core.entity.DocumentEntity
                    && ((com.draderio.core.entity.DocumentEntity) list.getAdapter().getItem(i)).isESigned())
                n++;
        return n;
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

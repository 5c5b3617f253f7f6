/*
 * Robolectric tests drive the app's signing flows end to end: signing an inbox document, in-person
 * signing that passes the device between two signers, declining and then cancelling, and linking
 * and unlinking the e-sign account in settings. The signing web page is played by the test. It
 * answers whatever script the app last evaluated on its WebView and calls the app's JavaScript
 * bridge by reflection. A page's complete or decline route is requested from the localhost server,
 * and its redirect is handed to the WebViewClient. Each step asserts the exact next script the app
 * evaluates, so these helpers must run in protocol order: pageReady before adoptDrawn, then
 * canFinish, then finish.
 */
package com.draderio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.forklift.Forklift;
import com.dalvoza.ink.DrawSignatureFragment;
import com.dalvoza.ink.SignerListFragment;
import com.dalvoza.ink.SigningActivity;
import com.draderio.core.UserData;
import com.draderio.core.api.CopyDocumentsCommand;
import com.draderio.core.api.SignIn;
import com.draderio.core.entity.DestinationType;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.api.GetAccessibleDocumentsCommand;
import com.draderio.dialog.ConfirmationTwoButtonDialog;
import com.draderio.dialog.DSCancelSigning;
import com.draderio.dialog.DSEnvelopePeopleDialog;
import com.draderio.dialog.DSLoginDialog;
import com.draderio.dialog.LinkDocuSignDialog;
import com.draderio.fragments.DocumentMainFragment;
import com.draderio.fragments.SettingsDocusignFragment;
import com.draderio.fragments.TransactionDocumentsFragment;
import com.draderio.fragments.TransactionsRoomsGridFragment;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J66–J69: e-signing on the device and the e-sign account (shared/jobs.md J; dalvoza.md). */
@Config(qualifiers = "large")
public class SigningJobsTest extends JobTestBase {

    /** Signing and the e-sign account are for paid accounts. */
    @Before
    public void paidAccount() throws ReflectiveOperationException {
        paid(EMAIL);
    }

    /**
     * One signer, one document: copy to the inbox, open it, Sign, link the account, run the page
     * handshake, rotate, adopt a drawn signature, finish on the page, and see the signed copy
     * listed in the inbox.
     */
    @Test
    public void j66_signInboxDocumentWithDrawnSignature() throws Exception {
        MainActivity main = signIn();
        TransactionDocumentsFragment inbox = openInbox(main);
        DocumentMainFragment viewer = openDocument(main, inbox);
        EnvelopeJobsTest.click(viewer.getView(), R.id.document_sign);
        // On this first Sign the account is not linked yet, so the link dialog must be filled
        // before the signing activity appears.
        link(main);
        SigningActivity signing = signingPage(main);
        assertEquals("Listing agreement", ((android.widget.TextView) signing.findViewById(R.id.title)).getText().toString());
        // the envelope is made on the e-sign service and its signing page opens for me
        WebView web = web(signing);
        // The URL carries a token query parameter that pageGo reads back to call the server's
        // complete and decline routes.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost/signing/page?token="));
        pageReady(web);
        // turning the device keeps this signing page and its envelope
        android.content.res.Configuration turned = new android.content.res.Configuration(signing.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        followed.configurationChange(turned);
        // assertSame requires followed to still hold this very activity object after the change,
        // so the loaded page and its envelope are kept.
        assertSame(signing, followed.get());
        String guid = adoptDrawn(signing, web);
        // the page shows the adopted image, fetched from the e-sign service by its id
        assertTrue(EnvelopeJobsTest.fetch("http://localhost/signing/image/" + guid).contains("PNG"));
        page(web, "canFinishChanged", "{\"canFinish\":true}");
        pageGo(web, "complete"); // the page's own Finish button (one signer: no native sign button)
        Dialog done = waitDialog(main.getString(R.string.signing_complete_title));
        assertEquals(main.getString(R.string.signing_complete_text_inbox), EnvelopeJobsTest.text(done.getWindow().getDecorView(), R.id.message_textview));
        assertEquals("completed", envelopeStatus(signing));
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The completion dialog's positive button has to finish the activity before its result
        // code is read.
        waitUntil("signing closes", signing::isFinishing);
        // Robolectric does not pass results between activities on its own. receiveResult matches
        // the request by the started intent, so signing's own intent is passed, with no data.
        shadowOf(main).receiveResult(signing.getIntent(), shadowOf(signing).getResultCode(), null);
        // the viewer closes and the inbox lists the signed copy
        waitUntil("signed copy", () -> signedRows(inbox) == 1);
    }

    /** The WebView of the signing fragment. */
    private static WebView web(SigningActivity signing) {
        // The WebView sits as the first child of the first child of signing_content. Any empty
        // level gives null, so callers can poll this inside waitUntil until the fragment has built
        // its views.
        ViewGroup content = (ViewGroup) signing.findViewById(R.id.signing_content);
        ViewGroup frame = content.getChildCount() == 0 ? null : (ViewGroup) content.getChildAt(0);
        return frame == null || frame.getChildCount() == 0 ? null : (WebView) frame.getChildAt(0);
    }

    /** Answers the newest script the app evaluated, as the page would. */
    private static void answer(WebView web, String value) {
        // Only the callback of the most recently evaluated script is reachable, so each answer
        // must follow its script before the app evaluates another.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    /** The page's sendMessage: calls the app's bridge. */
    private static void page(WebView web, String id, String data) throws Exception {
        // This is the object the app registered under that name with addJavascriptInterface.
        // receiveMessage(String, String) is invoked on it just as the page's script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("DSSigningApplication");
        java.lang.reflect.Method m = bridge.getClass().getMethod("receiveMessage", String.class, String.class);
        // This lets the reflective call through even when the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, id, data);
    }

    /** The page loads, the app connects to DSSigning, the page asks for the disclosure, which the app accepts. */
    private static void pageReady(WebView web) throws Exception {
        // Firing onPageFinished starts the app's handshake. Each assertion below checks the next
        // script the app evaluates, and each answer releases the following step: probe for
        // DSSigning, init, disclosure, decline options, accept disclosure.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("window.DSSigning != null", shadowOf(web).getLastEvaluatedJavascript());
        answer(web, "true");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("DSSigning.init("));
        page(web, "acceptConsumerDisclosureRequested", "{}");
        assertEquals("DSSigning.getConsumerDisclosure()", shadowOf(web).getLastEvaluatedJavascript());
        // The disclosure reply has a sender name and an empty company and agreement. Accepting it
        // is what leads the app on to ask for decline options.
        answer(web, "{\"senderName\":\"Signer\",\"senderCompany\":\"\",\"esignAgreement\":\"\"}");
        assertEquals("DSSigning.getDeclineOptions()", shadowOf(web).getLastEvaluatedJavascript());
        answer(web, "{}");
        assertEquals("DSSigning.setConsumerDisclosureAccepted(true)", shadowOf(web).getLastEvaluatedJavascript());
        // The page reports it cannot finish yet, as it would before any signature has been
        // adopted.
        page(web, "canFinishChanged", "{\"canFinish\":false}");
    }

    /** A tap on the page's tab; the user picks "draw", draws a stroke and adopts it; returns the image id the page gets. */
    private static String adoptDrawn(SigningActivity signing, WebView web) throws Exception {
        page(web, "adoptSignatureRequested", "{}");
        assertEquals("DSSigning.getAdoptSignatureTabDetails()", shadowOf(web).getLastEvaluatedJavascript());
        // The tab details describe a SignHere tab rectangle: top 600, left 400, height 60, width
        // 250. The app answers by showing the choice popup checked next.
        answer(web, "{\"type\":\"SignHere\",\"top\":600,\"left\":400,\"height\":60,\"width\":250}");
        android.widget.PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(choose.isShowing());
        ((ViewGroup) choose.getContentView()).getChildAt(0).performClick();
        DrawSignatureFragment draw = dialog(signing, DrawSignatureFragment.class);
        View pad = draw.getView().findViewById(R.id.draw_signature_view);
        // The pad must have a size before the touches are sent, so the test waits for layout.
        waitUntil("pad laid out", () -> pad.getWidth() > 0);
        // Three events share one time t and form a single stroke: down at (20,30), move to
        // (120,60), up at (200,40). The arguments are downTime, eventTime, action, x, y and
        // metaState.
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20, 30}, {MotionEvent.ACTION_MOVE, 120, 60}, {MotionEvent.ACTION_UP, 200, 40}})
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
        EnvelopeJobsTest.click(draw.getView(), R.id.ok_btn);
        // Pressing OK leads to an adoptSignature script carrying the new image id, possibly after
        // other posted work, hence the wait.
        waitUntil("adopted", () -> shadowOf(web).getLastEvaluatedJavascript().startsWith("DSSigning.adoptSignature({ signatureGuid:"));
        // The greedy regex keeps the text between the last two quotes. For example,
        // "...signatureGuid: 'abc' })" yields abc.
        return shadowOf(web).getLastEvaluatedJavascript().replaceAll(".*'(.*)'.*", "$1");
    }

    /** The page goes to its complete or decline route; the server's redirect carries the event to the web view client. */
    private static void pageGo(WebView web, String route) throws Exception {
        // The token is the one the app's signing URL carried, so the route acts on the same
        // envelope.
        String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("token");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost/signing/" + route + "?token=" + token).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay visible and can be
        // given to the app instead of being fetched.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // The redirect target goes to the app's WebViewClient, as if the WebView itself had been
        // sent there by the page's button.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
    }

    /** The newest alert, once it shows the given title (or message). */
    private static Dialog waitDialog(String title) {
        // The newest dialog counts only once it is showing and has a title_textview TextView. Then
        // either its title or its message text must equal the argument, which lets press and
        // waitDialog target message-only alerts too.
        waitUntil(title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View v = d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
            return v != null && v.findViewById(R.id.title_textview) instanceof TextView && (title.equals(EnvelopeJobsTest.text(v, R.id.title_textview))
                    || title.equals(EnvelopeJobsTest.text(v, R.id.message_textview)));
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The envelope's status as the e-sign service now holds it (through the app's own REST code). */
    private static String envelopeStatus(SigningActivity signing) throws Exception {
        // The activity keeps its envelope in a private field, so reflection is the only way to
        // read its id.
        java.lang.reflect.Field held = SigningActivity.class.getDeclaredField("m_Envelope");
        held.setAccessible(true);
        // The envelope is reloaded from the e-sign service with the linked user. This reports the
        // service's status, not the activity's own copy.
        Envelope e = Forklift.getSync(DataAccessFactory.getFactory().envelopeManager(false)
                .loadEnvelope(((Envelope) held.get(signing)).getID(), UserData.getInstance().getDsUser())).get();
        // Lower-casing the status name lets the tests compare with "completed", "declined" and
        // "deleted".
        return e.getStatus().toString().toLowerCase();
    }

    private static int signedRows(TransactionDocumentsFragment inbox) {
        android.widget.AdapterView<?> list = EnvelopeJobsTest.visibleList(inbox.getView());
        int n = 0;
        // A missing list gives 0 because the loop stops at once. Rows that are not DocumentEntity,
        // or not e-signed, are skipped.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof com.draderio.core.entity.DocumentEntity
                    && ((com.draderio.core.entity.DocumentEntity) list.getAdapter().getItem(i)).isESigned())
                n++;
        return n;
    }

    /**
     * In-person signing: the owner picks signers in a room, takes the second signer's photo ID,
     * signs first, then hands the device over. The second signer logs in with another e-sign
     * account and signs, and the signed copy is filed in the room.
     */
    @Test
    public void j67_inPersonSigningPassesTheDevice() throws Exception {
        MainActivity main = signIn();
        // This copies document 21 into room 60, which is the room later searched for the signed
        // copy.
        new CopyDocumentsCommand("21", "60", DestinationType.Room, false).execute();
        // The rooms grid adapter is a static field, so it is polled until the grid has loaded at
        // least one room.
        waitUntil("rooms", () -> TransactionsRoomsGridFragment.roomsGridAdapter != null && TransactionsRoomsGridFragment.roomsGridAdapter.getCount() > 0);
        EnvelopeJobsTest.clickItem(fragment(main, TransactionsRoomsGridFragment.class).getView(), TransactionsRoomsGridFragment.roomsGridAdapter.getItem(0));
        waitUntil("room", () -> main.findViewById(R.id.tr_documents_button) != null);
        main.findViewById(R.id.tr_documents_button).performClick();
        DocumentMainFragment viewer = openDocument(main, fragment(main, TransactionDocumentsFragment.class));
        EnvelopeJobsTest.click(viewer.getView(), R.id.document_sign);
        link(main);
        // Answering yes to the all-signers-present question takes the in-person path, with the
        // people dialog instead of a remote send.
        press(main.getString(R.string.all_signers_present), DialogInterface.BUTTON_POSITIVE);
        // I pick myself and Bob, then take Bob's photo ID on the confirm page
        DSEnvelopePeopleDialog people = dialog(main, DSEnvelopePeopleDialog.class);
        // docusign_user adds the current user as a signer. The first room person then adds the
        // second signer.
        people.getView().findViewById(R.id.docusign_user).performClick();
        ListView room = (ListView) people.getView().findViewById(R.id.people_listview);
        assertTrue(room.performItemClick(null, 0, 0));
        EnvelopeJobsTest.click(people.getView(), R.id.ok_btn);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new android.content.pm.ActivityInfo();
        crop.activityInfo.packageName = "com.example.crop";
        crop.activityInfo.name = "com.example.crop.CropActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
        ListView confirm = (ListView) people.getView().findViewById(R.id.confirm_people_list_view);
        // The confirm list's order is not assumed. The second signer's row is 0 if the first row
        // has that email, otherwise 1.
        int bob = ((UserEntity) confirm.getAdapter().getItem(0)).getEmail().equals("bob@example.net") ? 0 : 1;
        // getView builds a fresh row from the adapter, and its photo area is clicked there.
        assertTrue(confirm.getAdapter().getView(bob, null, confirm).findViewById(R.id.take_signer_photo_layout).performClick());
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera given EXTRA_OUTPUT writes a JPEG there and returns no data. Without it, the
        // bitmap comes back in the data extra, so both app behaviours are covered.
        if (out != null) // the camera app writes the file it was given, else answers with the bitmap
            try (java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath())) {
                picture().compress(Bitmap.CompressFormat.JPEG, 90, f);
            }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, out != null ? null : new Intent().putExtra("data", picture()));
        // After the photo, the app starts the registered crop activity, whose result also carries
        // the bitmap in data.
        Intent cropping = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.crop", cropping.getComponent().getPackageName());
        shadowOf(main).receiveResult(cropping, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        // A fresh row for the second signer must now show the taken photo.
        assertEquals(View.VISIBLE, confirm.getAdapter().getView(bob, null, confirm).findViewById(R.id.take_signer_photo_image_btn).getVisibility());
        assertFalse(((UserEntity) confirm.getAdapter().getItem(bob)).getUserPhotoId().getIpAddress().contains(":")); // an IPv4 address
        EnvelopeJobsTest.click(people.getView(), R.id.ok_btn);
        // Confirming the people dialog starts the signing activity, with both signers in the
        // envelope.
        SigningActivity signing = follow(main, SigningActivity.class);
        // two signers at once: I pick myself from the signer list, sign, and confirm with the sign button
        SignerListFragment pick = dialog(signing, SignerListFragment.class);
        // With two signers present, the signer list picks whose page loads. The row whose email is
        // the linked account's is clicked.
        ListView need = (ListView) pick.getView().findViewById(R.id.need_sign);
        for (int i = 0; i < need.getAdapter().getCount(); i++)
            if (((Recipient) need.getAdapter().getItem(i)).getEmail().equals("signer@example.com"))
                assertTrue(need.performItemClick(null, i, i));
        waitUntil("my page", () -> web(signing) != null && shadowOf(web(signing)).getLastLoadedUrl() != null);
        WebView mine = web(signing);
        signAndFinish(signing, mine);
        // the device passes to Bob, who logs in with his own e-sign account
        press(signing.getString(R.string.pass_to_next_signer), DialogInterface.BUTTON_POSITIVE);
        press(signing.getString(R.string.existing_ds_acc), DialogInterface.BUTTON_POSITIVE);
        DSLoginDialog login = dialog(signing, DSLoginDialog.class);
        ((EditText) login.getView().findViewById(R.id.email)).setText("cosigner@example.com");
        ((EditText) login.getView().findViewById(R.id.password)).setText("cosigner-pass");
        ((EditText) login.getView().findViewById(R.id.ds_account_user_name)).setText("Casey");
        EnvelopeJobsTest.click(login.getView(), R.id.ok_btn);
        waitDialog(signing.getString(R.string.login_failed_try_again)).dismiss(); // no signature of that name
        ((EditText) login.getView().findViewById(R.id.ds_account_user_name)).setText("Casey Cosigner");
        EnvelopeJobsTest.click(login.getView(), R.id.ok_btn);
        // The second signer's page loads in a new WebView, so the wait requires one different from
        // the first signer's.
        waitUntil("Bob's page", () -> web(signing) != mine && web(signing) != null && shadowOf(web(signing)).getLastLoadedUrl() != null);
        // The label shows the recipient name followed by the logged-in account's name in
        // parentheses.
        assertEquals("Bob Baker(Casey Cosigner)", ((TextView) signing.findViewById(R.id.current_signer)).getText().toString());
        signAndFinish(signing, web(signing));
        press(signing.getString(R.string.pass_to_owner), DialogInterface.BUTTON_POSITIVE);
        Dialog done = waitDialog(signing.getString(R.string.signing_complete_title));
        // A room document gets a different completion text than an inbox one.
        assertEquals(signing.getString(R.string.signing_complete_text_tr), EnvelopeJobsTest.text(done.getWindow().getDecorView(), R.id.message_textview));
        assertEquals("completed", envelopeStatus(signing));
        String filed = null;
        // The room's documents are read through the backend command. The id of the last e-signed
        // one is kept, and null means none was filed.
        for (com.draderio.core.entity.DocumentEntity d : new GetAccessibleDocumentsCommand("60").execute())
            filed = d.isESigned() ? d.getId() : filed;
        assertNotNull("signed copy in the room", filed);
    }

    /** The signer adopts a drawn signature, then the sign button's "complete"; the page finishes and goes to its complete route. */
    private static void signAndFinish(SigningActivity signing, WebView web) throws Exception {
        pageReady(web);
        adoptDrawn(signing, web);
        page(web, "canFinishChanged", "{\"canFinish\":true}");
        click(signing, R.id.sign_button);
        press(signing.getString(R.string.confirm_signing_complete), DialogInterface.BUTTON_NEGATIVE);
        // Confirming makes the app call finish on the page. The answer reports it finished, and
        // then the complete route is taken.
        assertEquals("DSSigning.finish()", shadowOf(web).getLastEvaluatedJavascript());
        answer(web, "{\"finished\":true}");
        pageGo(web, "complete");
    }

    /**
     * First decline on the page, which ends signing and marks the envelope declined. Then Sign
     * again and leave with Back and confirm, which deletes the envelope and leaves the viewer open
     * with nothing filed.
     */
    @Test
    public void j68_declineThenCancelSigning() throws Exception {
        MainActivity main = signIn();
        TransactionDocumentsFragment inbox = openInbox(main);
        DocumentMainFragment viewer = openDocument(main, inbox);
        EnvelopeJobsTest.click(viewer.getView(), R.id.document_sign);
        link(main);
        SigningActivity signing = signingPage(main);
        pageReady(web(signing));
        // Decline is requested only after the handshake, as the page allows it.
        pageGo(web(signing), "decline"); // the page's Decline button
        waitUntil("declined", signing::isFinishing);
        assertEquals("declined", envelopeStatus(signing));
        // again, then Back: the envelope goes to the recycle bin
        EnvelopeJobsTest.click(viewer.getView(), R.id.document_sign);
        SigningActivity again = signingPage(main);
        click(again, R.id.back_btn);
        DSCancelSigning ask = dialog(again, DSCancelSigning.class);
        // The first button in the first row of the cancel dialog's buttons is the one that leads
        // to the cancellation confirmation.
        assertTrue(((ViewGroup) ((ViewGroup) ask.getView().findViewById(R.id.buttons)).getChildAt(0)).getChildAt(0).performClick());
        press(again.getString(R.string.confirm_cancellation), DialogInterface.BUTTON_POSITIVE);
        waitUntil("cancelled", again::isFinishing);
        assertEquals("deleted", envelopeStatus(again));
        assertSame(viewer, fragment(main, DocumentMainFragment.class));
        assertEquals("nothing filed", 0, signedRows(inbox));
    }

    /** J66's start: a company document copied to my inbox, which lists it. */
    private static TransactionDocumentsFragment openInbox(MainActivity main) throws Exception {
        // This copies company document 21 into folder 10 as the inbox destination.
        new CopyDocumentsCommand("21", "10", DestinationType.Inbox, false).execute();
        main.findViewById(R.id.inbox).performClick();
        TransactionDocumentsFragment inbox = fragment(main, TransactionDocumentsFragment.class);
        // The visible list may not exist yet, so it is checked before its row count.
        waitUntil("inbox row", () -> EnvelopeJobsTest.visibleList(inbox.getView()) != null
                && EnvelopeJobsTest.visibleList(inbox.getView()).getAdapter().getCount() > 0);
        return inbox;
    }

    /** The list's first document, opened in the viewer. */
    private static DocumentMainFragment openDocument(MainActivity main, TransactionDocumentsFragment docs) {
        waitUntil("document row", () -> first(docs) != null);
        EnvelopeJobsTest.clickItem(docs.getView(), first(docs));
        return fragment(main, DocumentMainFragment.class);
    }

    private static Object first(TransactionDocumentsFragment docs) {
        android.widget.AdapterView<?> list = EnvelopeJobsTest.visibleList(docs.getView());
        // A null list or a list without a real document gives null, which the caller's wait keeps
        // polling.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof com.draderio.core.entity.DocumentEntity
                    && !((com.draderio.core.entity.DocumentEntity) list.getAdapter().getItem(i)).getId().startsWith("-")) // not an empty folder's header
                return list.getAdapter().getItem(i);
        return null;
    }

    /** The first Sign asks to link the e-sign account. */
    private static void link(MainActivity main) {
        // The fixed test account's email and password are entered. Later steps use that account's
        // email to find this user as a signer.
        LinkDocuSignDialog link = dialog(main, LinkDocuSignDialog.class);
        ((EditText) link.getView().findViewById(R.id.email)).setText("signer@example.com");
        ((EditText) link.getView().findViewById(R.id.password)).setText("signer-pass");
        EnvelopeJobsTest.click(link.getView(), R.id.ok_btn);
    }

    /** The signing screen the viewer starts, once its web view is told to load a signing page. */
    private static SigningActivity signingPage(MainActivity main) {
        SigningActivity signing = follow(main, SigningActivity.class);
        // The activity exists before its fragment has built a WebView and loaded a URL, so both
        // are waited for.
        waitUntil("signing page", () -> web(signing) != null && shadowOf(web(signing)).getLastLoadedUrl() != null);
        return signing;
    }

    /** Presses a button of the alert with this title. */
    private static void press(String title, int which) {
        ((AlertDialog) waitDialog(title)).getButton(which).performClick();
        // Running the main looper's pending work lets the click's effects happen before the next
        // step looks for a dialog or script.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap picture() {
        // A fixed gray 60×40 bitmap serves as both the camera photo and the crop result.
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.GRAY);
        return b;
    }

    /**
     * Settings e-sign pane: linking with empty fields is refused. Linking with credentials locks
     * the email field and flips the button to unlink, and the backend records the login. A second
     * tap unlinks through a confirmation and clears it again.
     */
    @Test
    public void j69_linkAndUnlinkESignAccount() throws Exception {
        MainActivity main = signIn();
        main.findViewById(R.id.settings_new).performClick();
        waitUntil("settings", () -> main.findViewById(R.id.rb_docusign) != null);
        main.findViewById(R.id.rb_docusign).performClick();
        SettingsDocusignFragment pane = fragment(main, SettingsDocusignFragment.class);
        EnvelopeJobsTest.click(pane.getView(), R.id.link_button);
        // The link button with both fields empty only raises the required-fields alert.
        assertEquals(main.getString(R.string.all_fields_are_required), alertText());
        ((EditText) pane.getView().findViewById(R.id.user_name)).setText("signer@example.com");
        ((EditText) pane.getView().findViewById(R.id.password)).setText("signer-pass");
        EnvelopeJobsTest.click(pane.getView(), R.id.link_button);
        EditText email = (EditText) pane.getView().findViewById(R.id.user_name);
        // A linked account is shown by the email field becoming disabled, so that is what the test
        // waits for.
        waitUntil("linked", () -> !email.isEnabled());
        assertEquals("signer@example.com", email.getText().toString());
        assertEquals(main.getString(R.string.unlink_docusign_account), text(pane.getView(), R.id.link_button));
        UserEntity held = readBack();
        assertTrue(held.isHasDocuSignLogin());
        assertEquals("signer@example.com", held.getDocuSignInfo().getEmail());

        // The same button now unlinks, and it asks first with a two-button confirmation.
        EnvelopeJobsTest.click(pane.getView(), R.id.link_button);
        ConfirmationTwoButtonDialog confirm = dialog(main, ConfirmationTwoButtonDialog.class);
        // The first button in the first row of the confirmation's buttons is the unlink choice.
        View unlink = ((ViewGroup) ((ViewGroup) confirm.getView().findViewById(R.id.buttons)).getChildAt(0)).getChildAt(0);
        assertTrue(unlink.performClick());
        waitUntil("unlinked", email::isEnabled);
        assertEquals("", email.getText().toString());
        assertFalse(readBack().isHasDocuSignLogin());
    }

    /** The user as the backend now holds it (a fresh sign-in's user info). */
    private static UserEntity readBack() throws Exception {
        // A new sign-in with the test credentials returns the user info as the backend now stores
        // it, independent of the app's in-memory state.
        return new SignIn(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD, com.draderio.core.entity.LoginType.USER_INTERFACE).execute();
    }
}

package com.dalvoza.ink.signing;

import android.os.Bundle;

import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.common.DSFragment;

/**
 * Abstract signing API. Its owner must implement DSSigningApiFragmentDelegate, and the factories
 * always return a DSSigningApiFragmentImpl.
 */
public abstract class DSSigningApiFragment extends DSFragment<DSSigningApiFragment.DSSigningApiFragmentDelegate> {

    //region Members
    public static final String TAG = DSSigningApiFragment.class.getSimpleName();
    //endregion Members


    //region Lifecycle
    public DSSigningApiFragment() {
        super(DSSigningApiFragmentDelegate.class);
    }

    /**
     * This overload sets no arguments, so none of the PARAM_ keys are present.
     */
    public static DSSigningApiFragment newInstance() {
        return new DSSigningApiFragmentImpl();
    }

    /**
     * The keys are prefixed with TAG, so for example PARAM_USER is "DSSigningApiFragmentUser".
     * They are package-private so that code in this package can read them back.
     */
    static final String PARAM_USER = TAG + "User";
    static final String PARAM_ENVELOPE_ID = TAG + "EnvelopeId";
    static final String PARAM_RECIPIENT = TAG + "Recipient";

    // Factory method
    public static DSSigningApiFragment newInstance(User user, String currentEnvelopeId, Recipient currentRecipient) {
        // The values go into the fragment arguments, which Android keeps when the fragment is
        // recreated.
        DSSigningApiFragmentImpl dsf = new DSSigningApiFragmentImpl();
        Bundle b = new Bundle();
        b.putParcelable(DSSigningApiFragment.PARAM_USER,      user);
        b.putString(DSSigningApiFragment.PARAM_ENVELOPE_ID,   currentEnvelopeId);
        b.putParcelable(DSSigningApiFragment.PARAM_RECIPIENT, currentRecipient);
        dsf.setArguments(b);
        return dsf;
    }
    //endregion Lifecycle

    //region Public Methods
    public interface SigningValueCallback <T> {
        /**
         * Results of asynchronous queries come back through this callback instead of as return
         * values.
         */
        public void onReceiveValue(T value);
    }


    // ------------------------------------------------------------------------------------------
    // Methods

    public abstract void startSigning(User user, String envelopeId, Recipient recipient);

    public abstract void startSigning(String envelopeId);
    /*
        startSigning() starts the signing of the Envelope with the given Recipient.
     */

    public abstract boolean isSigningReady();

    /*
        isSigningReady() determines if UI is ready in order to call other methods.
     */

    public abstract void acceptConsumerDisclosure();
    /*
        acceptConsumerDisclosure() is used to accept the consumer disclosure and continue to present the envelope.
    */

    public abstract void setInPersonSignerEmail(String inPersonSignerEmail);
    /*
        setInPersonSignerEmail(String inPersonSignerEmail) collects an in-person signer email address.
        Should only be called in response to the signingInPersonSignerEmailRequested delegate.
  */

    public abstract void applyFormFields(boolean applyFields);
    /*
        applyFormFields(boolean applyFields) determines if Form Fields should be applied
        for the envelope or not.
  */

    public abstract void navigateToNextPage();
    /*
        navigateToNextPage() changes the UI to show the next page.
    */

    public abstract void navigateToPreviousPage();
    /*
        navigateToPreviousPage() changes the UI to show the previous page.
    */

    public abstract void rotatePageLeft();
    /*
        rotatePageLeft() rotates the current page in the UI to the left.
    */

    public abstract void rotatePageRight();
    /*
        rotatePageRight() rotates the current page in the UI to the right.
    */

    public abstract void setCurrentPage(int pageNumber);
    /*
        setCurrentPage(int pageNumber) changes the UI to show the page pageNumber.
    */

    public enum DSSigningApiTabType {
        /**
         * NONE means no tab is selected. SigningPaletteFragment sends it when a button is toggled
         * off.
         */
        NONE,
        SIGN_HERE,
        INITIAL_HERE,
        FULL_NAME,
        DATE_SIGNED,
        TEXT_MULTILINE,
        CHECKBOX,
        COMPANY,
        TITLE
    }

    /**
     * The details arrive through the callback, not as a return value.
     */
    public abstract void getCurrentSignatureTabDetails(SigningValueCallback<DSSigningApiAdoptSignatureTabDetails> signingApiAdoptSignatureTabSettingsCallback);
    /*
        getCurrentSignatureTabDetails(SigningValueCallback callback)
        provides the DSSigningApiAdoptSignatureTabDetails for the current SIGN_HERE or INITIAL_HERE
    */

    public abstract void adoptSignature(String signature);
    /**
     * Counterpart of adoptSignature for initials.
     */
    public abstract void adoptInitials(String initials);

    /*
        adoptSignature(String signature) passes the signature name to be applied on the envelope.
    */
    public abstract void cancelAdoptSignatureOrInitials();
    /*
        cancelAdoptSignatureOrInitials() causes the UI to remove the adoptSignature UI
    */

    public abstract void finishSigning(SigningValueCallback<Boolean> signingApiFinishedCallback);
    /*
        finishSigning(SigningValueCallback callback) finishes the signing.
    */


    public abstract void cancelSigning();
    /*
        cancelSigning() cancels the signing.
    */

    public abstract void autoNavigate();
    /*
        autoNavigates through any required fields in the envelope, so that the user will not have to manually go to those fields.
    */

    public abstract void getPageCount(SigningValueCallback<Integer> pageCountCallback);
    /*
        Calls the pageCountCallback when completed, which will pass the number of pages in the envelope.
    */

    public abstract boolean canFinish();
    /*
        Returns true if the user can click the Finish button.
    */

    public abstract boolean canDecline();
    /*
        This value determines if the decline button should be active or enabled.
    */

    public abstract void getDeclineOptions(SigningValueCallback<DSSigningApiDeclineOptions> getDeclineOptionsCallback);
    /*
        This is used to fetch the decline reason options to be presented
*/

    public abstract void declineSigning(String reason, boolean consentWithdrawn);

    /*
        Declines the signing with the given reason, optionally withdrawing consent.
    */

    public abstract void getConsumerDisclosure(SigningValueCallback<DSSigningApiConsumerDisclosure> consumerDisclosureCallback);
    /*
        getConsumerDisclosure(SigningValueCallback callback) provides the Consumer
        Disclosure information as a DSSigningApiConsumerDisclosure object.
    */

    public abstract void setSelectedFreeformTab(DSSigningApiTabType type);
    /* Changes the type of tab that will be on the page following a touch. */

    public abstract void isFreeform(SigningValueCallback<Boolean> isFreeformCallBack);
    /*
        Calls the isFreeformCallBack when completed, which will pass whether the signing is freeform.
    */

    public abstract void saveSigning();
    /*
        Performs a silent save of signed fields to the envelope, without moving to a different state in the envelope.
    */
    //endregion Public Methods

    //region Delegate
    public interface DSSigningApiFragmentDelegate {

        /// A page change takes place in the viewer
        void signingPageChanged(DSSigningApiFragment signingFragment, int page);

        /// Any signing failure - accepts a failure message string.
        void signingFailed(DSSigningApiFragment signingFragment, String failureMessage);

        /// Invalid access code
        void signingFailedAccessCode(DSSigningApiFragment signingFragment);

        /// Signing is ready.
        void signingIsReady(DSSigningApiFragment signingFragment);

        /// Customer is expected to show consumer disclosure.
        void signingConsumerDisclosureConsentRequested(DSSigningApiFragment signingFragment, DSSigningApiConsumerDisclosure consumerDisclosure);

        /**
         * Fires when a SignHere or InitialHere tab asks for adoption. The details give the tab's
         * type and frame.
         */
        void signingAdoptSignatureOrInitials(DSSigningApiFragment signingFragment, DSSigningApiAdoptSignatureTabDetails signingApiAdoptSignatureTabDetails);

        /// Occurs when form fields are detected
        void signingFoundFormFields(DSSigningApiFragment signingFragment);

        /// Occurs after finish, customer should hide signing.
        void signingFinished(DSSigningApiFragment signingFragment);

        /// Occurs when signing is canceled.
        /// Customer should hide signing view.
        void signingCanceled(DSSigningApiFragment signingFragment);

        /// Occurs if user completes with decline.
        void signingDeclined(DSSigningApiFragment signingFragment);

        /// Occurs when the status of whether finish button or OK button needs to be shown.
        void signingCanFinishChanged(DSSigningApiFragment signingFragment, boolean shouldUseFinishButton);

        /// Occurs when the status of whether the decline button needs to be shown.
        void signingCanDeclineChanged(DSSigningApiFragment signingFragment, boolean shouldUseDeclineButton);
        /**
         * The answer to this request goes through setInPersonSignerEmail.
         */
        void signingInPersonSignerEmailRequested(DSSigningApiFragment signingApiFragment);

        /// Occurs when a decline is requested.
        void signingDeclineRequested(DSSigningApiFragment signingApiFragment, DSSigningApiDeclineOptions dsSigningApiDeclineOptions);
    }
    //endregion Delegate

}

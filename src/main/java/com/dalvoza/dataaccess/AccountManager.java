package com.dalvoza.dataaccess;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Account;
import com.dalvoza.bizobj.BillingPlan;
import com.dalvoza.bizobj.Purchase;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.Result;

import java.util.List;

/**
 * Provides account manipulation capabilities.
 */
public interface AccountManager{
    /**
     * Loads a loader that will create a new user account and return the resulting user, or an
     * exception if an error occurred.
     */
    public Loader<Result<User>> createAccount(User tempUser, String pgp, String distCode, String distPassword);

    /**
     * Asynchronously deletes an account.
     */
    public Loader<Result<Void>> deleteAccount(User u);

    /**
     * Loads a loader that will query the account's billing plan data, and return a
     * BillingPlan object (or an exception) populated with the plan data.
     */
    public Loader<Result<BillingPlan>> getBillingPlan(User u, Account acct);

    /**
     * Loads a loader that will query the account information for a given user, and return
     * an account object (or an exception) populated with the account's data.
     */
    public Loader<Result<Account>> getAccount(User u);

    /**
     * Returns a list of users with this e-mail and password.
     */
    public Loader<Result<List<User>>> loginAccount(String email, String password);

    /**
     * Registers the device for receiving remote push notifications.
     */
    public Loader<Result<Void>> registerMobileNotifier(User u, String registrationId);

    /**
     * Unregisters the device from receiving remote push notifications.
     */
    public Loader<Result<Void>> unregisterMobileNotifier(User u, String registrationId);

    /**
     * Facilitates the purchase of envelopes for the given user.
     */
    public Loader<Result<Void>> purchaseEnvelopes(User u, Purchase purchase);

    /**
     * A generator for loader callbacks that will create an account, or error. Just specify the
     * success behavior as part of an inner class.
     */
    static abstract class CreateAccount extends DataAccessFactory.DAFLoaderCallback<User>{
        private String mDistCode;
        private String mDistPassword;
        private String mPgp;
        private User mTempUser;

        /**
         * @param tempUser The user to create an account for. This user is not used to verify
         *            credentials while creating an account (unlike most other data access objects).
         */
        public CreateAccount(User tempUser, String PGP, String distCode, String distPassword){
            // No user exists before the account is created, so m_User stays null. onCreateLoader
            // passes only the fields set below.
            super(null);
            mTempUser = tempUser;
            mPgp = PGP;
            mDistCode = distCode;
            mDistPassword = distPassword;
        }

        @Override
        public Loader<Result<User>> onCreateLoader(int id, Bundle arg){
            // The factory is looked up when the loader is created, not at construction, so the
            // factory must be set by then. Passing false always requests live data for account
            // creation.
            return DataAccessFactory.getFactory().accountManager(false).createAccount(mTempUser, mPgp, mDistCode, mDistPassword);
        }
    }

    /**
     * Returns the account information.
     */
    static abstract class GetAccount extends DataAccessFactory.DAFLoaderCallback<Account>{
        /**
         * This flag is fixed at construction and passed to the factory each time a loader is
         * created.
         */
        private boolean m_AllowReadCached;

        /**
         * @param u The user whose account information is to be loaded.
         * @param allowReadCached Whether or not cached information may be returned if it is
         *            available.
         */
        public GetAccount(User u, boolean allowReadCached){
            super(u);
            m_AllowReadCached = allowReadCached;
        }

        @Override
        public Loader<Result<Account>> onCreateLoader(int id, Bundle args){
            // The manager is chosen per loader creation, so a factory replaced after construction
            // is still picked up.
            return DataAccessFactory.getFactory()
                .accountManager(m_AllowReadCached).getAccount(m_User);
        }
    }

    /**
     * A LoaderCallback that arranges getting the account's billing plan.
     */
    static abstract class GetBillingPlan extends DataAccessFactory.DAFLoaderCallback<BillingPlan>{
        private boolean mAllowReadCached;
        /**
         * The account whose plan is queried. It is passed through with m_User, which is the
         * requesting user.
         */
        private Account mAccount;

        /**
         * Load the billing plan for the specified account.
         * 
         * @param u The user requesting the billing plan.
         * @param account The account whose billing plan is to be loaded.
         * @param allowReadCached Whether cached data may be returned.
         */
        public GetBillingPlan(User u, Account account, boolean allowReadCached){
            super(u);
            mAllowReadCached = allowReadCached;
            mAccount = account;
        }

        @Override
        public Loader<Result<BillingPlan>> onCreateLoader(int id, Bundle args){
            // The cached-read choice given at construction selects which manager serves the plan.
            return DataAccessFactory.getFactory().accountManager(mAllowReadCached)
                .getBillingPlan(m_User, mAccount);
        }
    }

    /**
     * Logs in with the given credentials.
     */
    static abstract class LoginAccount extends DataAccessFactory.DAFLoaderCallback<List<User>>{
        private String mEmail;
        private String mPassword;

        /**
         * The constructor taking the argument data, used in
         * {@link AccountManager#loginAccount(String, String)}.
         */
        public LoginAccount(String email, String password){
            // There is no user before login, so m_User is null. Only the credentials below are
            // used.
            super(null);
            mEmail = email;
            mPassword = password;
        }

        @Override
        public Loader<Result<List<User>>> onCreateLoader(int id, Bundle args){
            // Passing false means login always asks for live data, never cached data.
            return DataAccessFactory.getFactory().accountManager(false).loginAccount(mEmail, mPassword);
        }
    }

    /**
     * Purchases envelopes.
     */
    static abstract class PurchaseEnvelopes extends DataAccessFactory.DAFLoaderCallback<Void>{
        /**
         * This field is final, so one callback always purchases the same data.
         */
        private final Purchase m_Purchase;

        /**
         * Builds a data acquisition object for asynchronously paying for envelopes.
         * 
         * @param u The user who is requesting envelope purchase.
         * @param purchaseData The purchase info.
         */
        public PurchaseEnvelopes(User u, Purchase purchaseData){
            super(u);
            m_Purchase = purchaseData;
        }

        @Override
        public Loader<Result<Void>> onCreateLoader(int id, Bundle args){
            // A purchase is never served from cache.
            return DataAccessFactory.getFactory().accountManager(false).purchaseEnvelopes(m_User, m_Purchase);
        }
    }
}

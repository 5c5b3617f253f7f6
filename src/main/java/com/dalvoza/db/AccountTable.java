/*
 * Serves account data from the local database where it can and otherwise delegates to a fallback
 * AccountManager. For getAccount and getBillingPlan, each loader pairs a local read in doLoad with
 * the fallback's loader. doLoad throws NO_RESULT when no row exists, and onFallbackDelivered
 * writes the fallback's answer into the user's DaoSession. purchaseEnvelopes never answers locally
 * and only adjusts the stored allowance after the fallback delivers. The remaining operations
 * return the fallback's loader unchanged.
 */
package com.dalvoza.db;

import android.content.Context;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Account;
import com.dalvoza.bizobj.BillingPlan;
import com.dalvoza.bizobj.Purchase;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.AccountManager;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;

import java.util.List;

public class AccountTable extends BaseTable<AccountManager> implements AccountManager
{
    /**
     * All three arguments go to BaseTable, which keeps the application context rather than the
     * given one.
     */
    public AccountTable(Context ctx, AccountManager fallback, boolean allowReadCached)
    {
        super(ctx, fallback, allowReadCached);
    }


    @Override
    public Loader<Result<Account>> getAccount(final User user)
    {
        return new DatabaseAsyncChainLoader<Account>(m_Context, m_Fallback.getAccount(user)) {

            @Override
            public Account doLoad() throws ChainLoaderException {

                // Finds the account row by the user's account UUID string in that user's own
                // session; unique yields null when no row is stored yet.
                final AccountModel am = user.getDBSession().getAccountModelDao().queryBuilder().where(
                                              AccountModelDao.Properties.AccountIdGuid.eq(user.getAccountID().toString())).unique();
                if (am == null) {
                    // NO_RESULT is the signal that nothing is stored locally, as opposed to a
                    // failed load.
                    throw NO_RESULT;
                }
                return am.getAccount();
            }

            @Override
            protected Account onFallbackDelivered(Account data, com.dalvoza.forklift.Result.Type result_type) throws ChainLoaderException {
                // Saves what the fallback fetched, then returns the view of the stored model
                // rather than the fallback's object.
                return AccountModel.createAndInsert(user.getDBSession(), data).getAccount();
            }
        };
    }

    @Override
    public Loader<Result<User>> createAccount(User user, final String PGP, final String distCode, final String distPassword)
    {
        // Account creation, login and deletion keep nothing locally, so the fallback's loader is
        // returned as is.
        return m_Fallback.createAccount(user, PGP, distCode, distPassword);
    }

    @Override
    public Loader<Result<List<User>>> loginAccount(final String email, final String password)
    {
        return m_Fallback.loginAccount(email, password);
    }

    @Override
    public Loader<Result<Void>> deleteAccount(final User user)
    {
        return m_Fallback.deleteAccount(user);
    }

    @Override
    public Loader<Result<Void>> purchaseEnvelopes(final User user, final Purchase purchaseData)
    {
        return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.purchaseEnvelopes(user, purchaseData)) {

            @Override
            public Void doLoad() throws ChainLoaderException {

                // There is nothing to read locally for a purchase; the result comes only from the
                // fallback.
                throw NO_RESULT;
            }

            @Override
            protected Void onFallbackDelivered(Void data, com.dalvoza.forklift.Result.Type result_type) throws ChainLoaderException {

                final AccountModel am = user.getDBSession().getAccountModelDao().queryBuilder().where(
                                              AccountModelDao.Properties.AccountIdGuid.eq(user.getAccountID().toString())).unique();
                if (am != null) {
                    // Adds the purchased quantity to the stored allowance. For example, an
                    // allowance of 100 and a product quantity of 50 leave 150, which is then
                    // written back with update. When no account row exists, nothing is changed.
                    am.setBillingPeriodEnvelopesAllowed(am.getBillingPeriodEnvelopesAllowed().intValue() + purchaseData.getProduct().getQuantity());
                    user.getDBSession().update(am);
                }
                return null;
            }
        };
    }

    @Override
    public Loader<Result<BillingPlan>> getBillingPlan(final User user, final Account account)
    {
        return new DatabaseAsyncChainLoader<BillingPlan>(m_Context, m_Fallback.getBillingPlan(user,account)) {

            @Override
            public BillingPlan doLoad() throws ChainLoaderException {

                // Matches the plan row whose PlanId equals the account's current billing plan id.
                BillingPlanModel bpm = user.getDBSession().getBillingPlanModelDao().queryBuilder().where(
                                           BillingPlanModelDao.Properties.PlanId.eq(account.getCurrentBillingPlanId())).unique();
                if (bpm == null) {
                    throw NO_RESULT;
                }

                return bpm.getBillingPlan();
            }

            @Override
            protected BillingPlan onFallbackDelivered(BillingPlan data, com.dalvoza.forklift.Result.Type result_type) throws ChainLoaderException {
                // Passes the account as well, so the stored plan row is tied to that account's id
                // for later lookups.
                return BillingPlanModel.createAndInsert(user.getDBSession(), data, account).getBillingPlan();
            }
        };
    }

    @Override
    public Loader<Result<Void>> registerMobileNotifier(User user, String gcmId)
    {
        // Notifier registration is delegated unchanged in both directions.
        return m_Fallback.registerMobileNotifier(user, gcmId);
    }

    @Override
    public Loader<Result<Void>> unregisterMobileNotifier(User user, String gcmId)
    {
        return m_Fallback.unregisterMobileNotifier(user, gcmId);
    }

}

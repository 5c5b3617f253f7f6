/*
 * Implements the account operations of AccountManager against a REST service by wrapping each
 * request in an AsyncChainLoader. Each loader's doLoad builds a Call from a relative path,
 * optionally overrides its body or headers, and hands it to processJson or request from RESTBase.
 * Private model classes mirror the JSON bodies. Request models are filled from User or Purchase
 * objects and serialized with getGson. Response models are turned back into User, Account or
 * BillingPlan objects through inner-class views that read the model's fields when they are called.
 * No request is issued when a public method returns, because every call sits inside doLoad.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.draderio.core.UserData;
import com.dalvoza.bizobj.Account;
import com.dalvoza.bizobj.Billing;
import com.dalvoza.bizobj.BillingPlan;
import com.dalvoza.bizobj.Product;
import com.dalvoza.bizobj.Purchase;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.AccountManager;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.restapi.models.ErrorDetailsModel;

import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountManagerImpl extends RESTBase implements AccountManager
{

///////////////////////////////////////////////////////////////////////////////////////////
// Constants
    private static final String PLATFORM = "Android";
    /**
     * STORE_NAME and APP_NAME are copied into each envelope purchase body, and PLATFORM labels
     * both that body and the mobile notifier entry.
     */
    private static final String STORE_NAME = "play";
    private static final String REFERRER_NAME = "Android";
    /**
     * REFERRER_NAME and REFERRAL_CODE fill the referral block of every account-creation request,
     * whatever the user.
     */
    private static final String REFERRAL_CODE = "Android";
    private static final String APP_NAME = "DocuSignIt";

///////////////////////////////////////////////////////////////////////////////////////////
// Inner classes - Models
    private static class UserModel
    {
        String email;
        String userName;
        String password;
        String activationAccessCode;
        String firstName;
        String lastName;
        String middleName;
        String title;
        String suffixName;
        GroupModel[] groupList;
        boolean enableConnectForUser;
        boolean sendActivationOnInvalidLogin;
        ForgottenPassowrdModel forgottenPasswordInfo;
        AccountSettingsModel[] userSettings;


        public UserModel()
        { }

        /**
         * Copies email and user name from the User and switches off connect and
         * activation-on-invalid-login; names, groups, settings and forgotten-password info stay
         * null.
         */
        public UserModel(User user)
        {
            email = user.getEmail();
            userName = user.getUserName();

            enableConnectForUser = false;
            sendActivationOnInvalidLogin = false;

            if (user.getSocialInfo() != null)
            {
                // if this is a social account we generate a random 12 character password
                Random r = new SecureRandom();

                // Social sign-ups carry no typed password, so one is generated with SecureRandom
                // for the new login.
                final int cPasswordSize = 12;

                char[] Passwordchar = new char[cPasswordSize];
                for (int i = 0;i<cPasswordSize;i++)
                {
                    // nextInt(62) yields 0 to 61, so each character code falls between 65 and 126
                    // inclusive; a draw of 0 gives code 65 and a draw of 61 gives 126.
                    Passwordchar[i] = (char)(r.nextInt(62) + 65);
                }

                // The three-argument valueOf takes exactly cPasswordSize characters, producing a
                // 12-character string.
                password = String.valueOf(Passwordchar, 0, cPasswordSize);
            }
            else // We use the password the user inserted if it's a regular login + password registration
            {
                password = user.getPassword();
            }
        }
    }

    private static class AccountSettingsModel
    { String name; String value; }

    private static class GroupModel
    {
        ErrorDetailsModel errorDetails;
        String groupId;
        String groupName;
        String groupType;
        String permissionProfileId;
    }

    private static class ForgottenPassowrdModel
    {
        String forgottenPasswordAnswer1;
        String forgottenPasswordAnswer2;
        String forgottenPasswordAnswer3;
        String forgottenPasswordAnswer4;
        String forgottenPasswordQuestion1;
        String forgottenPasswordQuestion2;
        String forgottenPasswordQuestion3;
        String forgottenPasswordQuestion4;
    }

    private static class PlanModel
    {
        String currencyCode;
        String planId;

        public PlanModel()
        {}

        /**
         * Only planId is set from the argument; currencyCode is left null.
         */
        public PlanModel(String pgp)
        { planId = pgp;
        }
    }

    private static class ReferralModel
    {
        String advertisementId;
        String enableSupport;
        String groupMemberId;
        String idType;
        String includedSeats;
        String industry;
        String planStartMonth;
        String promoCode;
        String publisherId;
        String referralCode;
        String referrerName;
        String saleDiscountPercent;
        String shopperId;
    }

    private static class AddressModel
    {
        String address1;
        String address2;
        String city;
        String country;
        String fax;
        String phone;
        String postalCode;
        String state;
    }

    private static class SocialAccountModel
    {
        ErrorDetailsModel errorDetails;
        String email;
        String userName;
        String provider;
        String socialId;

        public SocialAccountModel()
        {}

        /**
         * Dereferences getSocialInfo, so this must only be built for users that have social info,
         * which CreateAccountRequestModel checks before calling it.
         */
        public SocialAccountModel(User user)
        {
            email = user.getEmail();
            userName = user.getUserName();
            provider = user.getSocialInfo().getSocialProvider();
            socialId = user.getSocialInfo().getSocialIdentifier();
        }
    }

    private static class CreditCardModel
    {
        String cardNumber;
        String cardType;
        String experationYear;
        String expirationMonth;
        String nameOnCard;
    }

    private static class CreateAccountRequestModel
    {
        List<AccountSettingsModel> accountSettings;
        AddressModel addressInformation;
        String accountName;
        CreditCardModel creditCardInformation;
        String distributorCode;
        String distributorPassword;
        UserModel initialUser;
        ReferralModel referralInformation;
        PlanModel planInformation;
        SocialAccountModel socialAccountInformation;

        public CreateAccountRequestModel()
        {}

        /**
         * Assembles the create-account body from the account name, distributor credentials, plan
         * id, initial user and a fixed referral block; address, credit card and account settings
         * are left null.
         */
        public CreateAccountRequestModel(User user, String PGP, String distCode, String distPassword)
        {
            accountName = user.getAccountName();
            distributorPassword = distPassword;
            distributorCode = distCode;

            planInformation = new PlanModel(PGP);
            initialUser = new UserModel(user);
            referralInformation = new ReferralModel();
            referralInformation.referralCode = REFERRAL_CODE;
            referralInformation.referrerName = REFERRER_NAME;

            // The social block is attached only for social users, the same condition that makes
            // UserModel generate a password.
            if (user.getSocialInfo() != null)
            {
                socialAccountInformation = new SocialAccountModel(user);
            }

        }

    }

    private static class CreateAccountResponseModel
    {
        String accountId;
        UUID accountIdGuid;
        String apiPassword;
        String baseUrl;
        UUID userId;

        /**
         * Mutates and returns the same User instance, copying the GUID and string account ids and
         * the user id, and replacing whatever password the user typed with the returned API
         * password.
         */
        public User getUpdatedUser(User original)
        {
            original.setAccountID(accountIdGuid);
            original.setAccountIDInt(accountId);
            original.setUserID(userId);
            original.setPassword(apiPassword);

            if (baseUrl.indexOf("restapi") > 0)
            {
                original.setBaseUrl(baseUrl.substring(0, baseUrl.indexOf("restapi")));
            }

            return original;
        }
    }

    private static class BillingModel
    {
        BillingPlanModel billingPlan;
        BillingPlanModel[] successorPlans;

        /**
         * Returns a fresh view over this model; BillingImpl reads billingPlan and successorPlans
         * when its methods are called, not when it is created.
         */
        public Billing getBilling()
        {
            return new BillingImpl();
        }

        private class BillingImpl extends Billing
        {
            @Override
            public BillingPlan getCurrentPlan()
            {
                return billingPlan.getBillingPlan();
            }

            @Override
            public List<? extends BillingPlan> getSuccessorPlans()
            {
                // Each successor model is wrapped in its own BillingPlan view, keeping the order
                // of the array.
                List<BillingPlan> plans = new ArrayList<BillingPlan>(successorPlans.length);
                for (BillingPlanModel plan : successorPlans) {
                    plans.add(plan.getBillingPlan());
                }
                return plans;
            }
        }

    }

    private static class BillingPlanModel
    {
        BillingPlan.PaymentCycle paymentCycle;
        BillingPlan.PaymentMethod paymentMethod;
        String planId;
        String planName;

        /**
         * The returned BillingPlan reads this model's four fields live, so later changes to the
         * model show through it.
         */
        public BillingPlan getBillingPlan()
        {
            return new BillingPlanImpl();
        }

        private class BillingPlanImpl extends BillingPlan
        {
            @Override
            public String getName()
            {
                return planName;
            }

            @Override
            public String getPlanId()
            {
                return planId;
            }

            @Override
            public PaymentMethod getPaymentMethod()
            {
                return paymentMethod;
            }

            @Override
            public PaymentCycle getPaymentCycle()
            {
                return paymentCycle;
            }
        }
    }

    private static class PlanFeatureSetModel
    {
        CurrencyFeatureSetModel[] currencyFeatureSetPrices;
        String envelopeFee;
        String featureSetId;
        String fixedFee;
        String isActive;
        String isEnabled;
        String name;
        String seatFee;
    }

    private static class CurrencyFeatureSetModel
    {
        String currencyCode;
        String currencySymbol;
        String envelopeFee;
        String fixedFee;
        String seatFee;
    }

    private static class PurchasedEnvelopesModel
    {
        String amount;
        String appName;
        String currencyCode;
        String platform;
        String productId;
        String quantity;
        String receiptData;
        String storeName;
        String transactionId;

        public PurchasedEnvelopesModel()
        {}

        public PurchasedEnvelopesModel(Purchase purchase)
        {
            Product product = purchase.getProduct();
            // The total charge is unit price times quantity, rendered with Float.toString; a price
            // of 2.5 and a quantity of 4 give the string 10.0.
            amount = Float.toString(product.getPrice() * product.getQuantity());
            appName = APP_NAME;
            currencyCode = product.getCurrency().getCurrencyCode();
            platform = PLATFORM;
            productId = product.getProductId();
            quantity = Integer.toString(product.getQuantity());
            // The purchase signature is sent as the receipt and the order id as the transaction
            // id.
            receiptData = purchase.getSignature();
            storeName = STORE_NAME;
            transactionId = purchase.getOrderId();
        }
    }

    private static class MobileNotifierModel
    {
        String platform;
        String deviceId;
    }

    private static class MobileNotifierConfigurationsModel
    {
        MobileNotifierModel[] mobileNotifierConfigurations;
    }

    private static class GetAccountModel
    {
        UUID accountIdGuid;
        String accountName;
        Date billingPeriodEndDate;
        String billingPeriodEnvelopesAllowed;
        String billingPeriodEnvelopesSent;
        Date billingPeriodStartDate;
        String connectPermission;
        String currencyCode;
        UUID currentPlanId;
        String distributorCode;
        String docuSignLandingUrl;
        String forgottenPasswordQuestionsCount;

        /**
         * Cache for getAccount; it stays null until the first request for the account view.
         */
        private AccountImpl m_Account;
        Date planEndDate;
        String planName;
        Date planStartDate;
        Date suspensionDate;
        String suspensionStatus;

        public GetAccountModel()
        {}

        /**
         * Creates the Account view on the first call and returns that same instance afterwards, so
         * all callers share one object per parsed model.
         */
        public AccountImpl getAccount()
        {
            if (m_Account==null)
            {
                m_Account = new AccountImpl();
            }
            return m_Account;
        }

        private class AccountImpl extends Account
        {

            @Override
            public UUID getAccountId()
            {
                return accountIdGuid;
            }

            @Override
            public String getName()
            {
                return accountName;
            }

            @Override
            public BillingPeriod getBillingPeriod()
            {
                // A new period view is built on each call, but every one reads the same model
                // dates and counts.
                return new BillingPeriodImpl();
            }

            @Override
            public UUID getCurrentBillingPlanId()
            {
                return currentPlanId;
            }

            private class BillingPeriodImpl extends BillingPeriod
            {
                @Override
                public Date getStart()
                {
                    return billingPeriodStartDate;
                }

                @Override
                public Date getEnd()
                {
                    return billingPeriodEndDate;
                }

                @Override
                public int getEnvelopesAllowed()
                {
                    // -1 marks a missing or non-numeric allowance: null or a value such as abc
                    // gives -1, while 25 gives 25. The sent count below follows the same rule.
                    int retVal = -1;
                    if (billingPeriodEnvelopesAllowed!=null) {
                        try
                        {
                            retVal = Integer.parseInt(billingPeriodEnvelopesAllowed);
                        }
                        catch(NumberFormatException e)
                        {
                            //  Unparsable value, keep -1
                        }
                    }
                    return retVal;

                }

                @Override
                public int getEnvelopesSent()
                {
                    int retVal = -1;
                    if (billingPeriodEnvelopesSent!=null)
                    {
                        try
                        {
                            retVal = Integer.parseInt(billingPeriodEnvelopesSent);
                        }
                        catch(NumberFormatException e)
                        {
                            //  Unparsable value, keep -1
                        }

                    }
                    return retVal;
                }
            }

            @Override
            public int getForgottenPasswordQuestionCount() {
                int retVal = 0;

                // A null or empty count yields 0; any other value goes straight to parseInt with
                // no catch, so a non-numeric count raises NumberFormatException to the caller.
                if (forgottenPasswordQuestionsCount!=null && forgottenPasswordQuestionsCount.length()>0)
                {
                    retVal = Integer.parseInt(forgottenPasswordQuestionsCount);
                }

                return retVal;
            }
        }
    }

    private static class LoginResponseModel
    {
        String apiPassword;
        LoginAccountsModel[] loginAccounts;

        /**
         * Builds one User per login account, in the order of the reply.
         */
        public List<User> getAccounts(String password)
        {
            List<User> users = new ArrayList<User>();

            for (LoginAccountsModel item : loginAccounts)
            {
                User user = new User(item.email, password, item.name, item.accountIdGuid, item.userName, item.userId, false);

                Uri uri = Uri.parse(item.baseUrl);

                String URL = uri.getScheme() + "://" + uri.getHost() + "/";

                user.setBaseUrl(URL);

                user.setAccountIDInt(item.accountId);
                // The password given to the constructor is replaced here by the single API
                // password of the reply, which every returned user shares.
                user.setPassword(apiPassword);
                users.add(user);
            }

            return users;
        }

        private static class LoginAccountsModel
        {
            String accountId;
            UUID accountIdGuid;
            String baseUrl;
            String email;
            String name;
            UUID userId;
            String userName;
        }
    }


    public AccountManagerImpl(Context ctx, URL baseURL, String integratorKey)
    {
        super(ctx, baseURL, integratorKey);
    }

///////////////////////////////////////////////////////////////////////////////////////////
// Implementation of AccountManager Programming Interface



    /***
     * On Get Account
     * GET {basepath}/accounts/{accountId}
     *      : Retrieves the account information for the user.
     * @param user The user whose account is being queried
     * @return Loader containing Account instance
     */
    @Override
    public Loader<com.dalvoza.forklift.Result<com.dalvoza.bizobj.Account>> getAccount(final User user)
    {
       // Every public method follows this pattern: an AsyncChainLoader whose doLoad issues one
       // request, usually on a path holding the user's getAccountID, and converts the reply.
       return new AsyncChainLoader<Account>(getContext(), null)
       {
           @Override
           public Account doLoad() throws DataProviderException
           {
               // The user is passed to the Call, and the JSON reply is parsed into
               // GetAccountModel, whose cached Account view is returned.
               GetAccountModel model = processJson(new Call(buildURL("accounts/%s", user.getAccountID()), RequestType.GET, user), GetAccountModel.class);
               return model.getAccount();
           }
       };
    }

    /***
     * On Purchase Envelopes
     * PUT {basepath}/accounts/{accountId}/billing_plan/purchased_envelopes
     * Purchases envelopes
     * @param user User whose account is being updated.
     * @param purchaseData The signed purchase data
     */
    @Override
    public Loader<com.dalvoza.forklift.Result<Void>> purchaseEnvelopes(final User user, final Purchase purchaseData)
    {
        return new AsyncChainLoader<Void>(getContext(), null)
        {
            @Override
            public Void doLoad() throws DataProviderException
            {
                // request is used here and nothing from the reply is read, so the Void loader
                // yields null.
                request(new Call(buildURL("accounts/%s/billing_plan/purchased_envelopes", user.getAccountID())
							, RequestType.PUT, user)
				{
						@Override
						public String getMessage()
						{
							// The body is built from the Purchase only when the Call asks for its
							// message, through PurchasedEnvelopesModel.
							return getGson().toJson(new PurchasedEnvelopesModel(purchaseData));
						}
					});

                return null;
            }
        };
    }

    /***
     * On Get Billing Plan
     * GET {basepath}/accounts/{accountId}/billing_plan
     * Retrieves the current billing plan of an account.
     */
    @Override
    public Loader<com.dalvoza.forklift.Result<BillingPlan>> getBillingPlan(final User user, Account account)
    {
        return new AsyncChainLoader<BillingPlan>(getContext(), null)
        {
            @Override
            public BillingPlan doLoad() throws DataProviderException
            {
                // Only the current plan is returned; the successor plans in the reply are not
                // exposed by this method.
                BillingModel billingModel = processJson(new Call(buildURL("accounts/%s/billing_plan", user.getAccountID()), RequestType.GET, user), BillingModel.class);
                return billingModel.getBilling().getCurrentPlan();
            }
        };
    }

    /***
     * On Create Account
     * POST {basepath}/accounts
     *  Creates a new user account.
     *
     * @return The full user data
     */
    @Override
    public Loader<com.dalvoza.forklift.Result<User>> createAccount(final User user, final String PGP, final String distCode, final String distPassword)
    {
        return new AsyncChainLoader<User>(getContext(), null)
        {
            @Override
            public User doLoad() throws DataProviderException
            {
                // POST the new user
                CreateAccountResponseModel car = processJson(new Call(buildURL("accounts"), RequestType.POST, null)
                {
                    @Override
                    public String getMessage()
                    {
                        // The Call carries no user, since the account does not exist yet; the body
                        // is the serialized CreateAccountRequestModel built from the loader's
                        // arguments.
                        return getGson().toJson(new CreateAccountRequestModel(user, PGP, distCode, distPassword));
                    }
                }, CreateAccountResponseModel.class);

                // The caller's own User object is updated in place with the new ids, API password
                // and trimmed base URL, and then returned.
                return car.getUpdatedUser(user);
            }
        };
    }

    /***
     * On Delete Account
     * DELETE {basepath}/accounts/{accountId}
     */
    @Override
    public Loader<com.dalvoza.forklift.Result<Void>> deleteAccount(final User user)
    {
        return new AsyncChainLoader<Void>(getContext(), null)
        {
            @Override
            public Void doLoad() throws DataProviderException
            {
                // DELETE on the account path; nothing from the reply is read.
                request(new Call(buildURL("accounts/%s", user.getAccountID()), RequestType.DELETE, user));
                return null;
            }
        };
    }

    /***
     * Login Account
     * GET {basepath}/login_information
     */
    @Override
    public Loader<com.dalvoza.forklift.Result<List<User>>> loginAccount( final String email
                                                  , final String password
												  )
    {
        return new AsyncChainLoader<List<User>>(getContext(), null)
        {
            @Override
            public List<User> doLoad() throws DataProviderException
            {
                // The Call is issued without a user, so the request relies on the headers built in
                // getRequestProperties.
                LoginResponseModel lrm = processJson(new Call(buildURL("/login_information?include_account_id_guid=true&api_password=true"), RequestType.GET, null)
				{
					@Override
					public Map<String, String> getRequestProperties()
					{
					    HashMap<String, String> props = new HashMap<String, String>();
					    // The headers come from the info object of the user currently held by
					    // UserData, so a user must already be set there. That object is applied to
					    // a temporary User made from the typed email and password, together with
					    // mIntegratorKey.
					    props = UserData.getInstance().getUser().getDocuSignInfo().getHeaders(props,
                                                                                              new User(email, password, null, null, null, null, false),
                                                                                              mIntegratorKey);
						// Accept is put after the generated headers, so it replaces any Accept
						// value they set.
						props.put("Accept", "application/json");
						return props;
					}
				}
				, LoginResponseModel.class);
                // The typed password is passed on, but getAccounts overwrites each user's password
                // with the API password from the reply.
                return lrm.getAccounts(password);
            }
        };
    }

    /***
     * Sends a request to the server to register for push notifications.
     */
    @Override
    public Loader<com.dalvoza.forklift.Result<Void>> registerMobileNotifier(User user, String gcmId)
    {
        // Registration and removal share one body and path and differ only in the HTTP method: PUT
        // here, DELETE below.
        return updateMobileNotifier(user, gcmId, RequestType.PUT);
    }

    @Override
    public Loader<com.dalvoza.forklift.Result<Void>> unregisterMobileNotifier(User user, String gcmId)
    {
        return updateMobileNotifier(user, gcmId, RequestType.DELETE);
    }

    /**
     * Sends a notifier configuration holding PLATFORM and the given device id to the account's
     * mobile_notifiers path.
     */
    private Loader<com.dalvoza.forklift.Result<Void>> updateMobileNotifier(final User user, final String gcmId, final RequestType reqType)
    {
        return new AsyncChainLoader<Void>(getContext(), null)
        {
            @Override
            public Void doLoad() throws DataProviderException
            {
                // Unlike the other calls, the path uses getAccountIdInt, the string account id,
                // instead of the GUID; the parsed reply is discarded.
                processJson(new Call(buildURL("/accounts/%s/connect/mobile_notifiers", user.getAccountIdInt()), reqType, user)
                {
                    @Override
                    public String getMessage()
                    {
                        MobileNotifierConfigurationsModel mncm = new MobileNotifierConfigurationsModel();
                        // Exactly one configuration entry is sent per call.
                        mncm.mobileNotifierConfigurations = new MobileNotifierModel[1];
                        mncm.mobileNotifierConfigurations[0] = new MobileNotifierModel();
                        mncm.mobileNotifierConfigurations[0].platform = PLATFORM;
                        mncm.mobileNotifierConfigurations[0].deviceId = gcmId;
                        return getGson().toJson(mncm);
                    }
                }, MobileNotifierConfigurationsModel.class);
                return null;
            }
        };
    }

}

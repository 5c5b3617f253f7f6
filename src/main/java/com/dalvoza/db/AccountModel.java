/*
 * Stores one account row through greenDAO and lets the rest of the app read it as a business
 * Account. __setDaoSession links an instance to a session and its DAO. The delete, update and
 * refresh methods need that link, and writeToParcel checks it to choose between writing a
 * reference to the stored row and writing a full copy of the fields. CREATOR reads the parcel back
 * in the same order, and for a reference it reloads the row by database name and id. getAccount
 * wraps the live fields in a lazily built inner view, while createAndInsert goes the other way,
 * writing a business Account into a new or existing row matched by its GUID string.
 */
package com.dalvoza.db;

import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

/**
 * Database entity for one account, also exposed as a com.dalvoza.bizobj.Account through
 * getAccount. It is Parcelable in two forms: a reference to a stored row, or a full copy of the
 * fields.
 */
public class AccountModel implements android.os.Parcelable {

    /**
     * Row key. createAndInsert treats a null id as a row not yet stored and inserts it; a non-null
     * id makes it update instead.
     */
    private Long id;
    /**
     * String form of the account UUID. It is the column that createAndInsert and AccountTable
     * match on, and AccountImpl.getAccountId parses it back with UUID.fromString.
     */
    private String accountIdGuid;
    private String accountName;
    /**
     * The Integer and Date fields below may be null; writeToParcel writes a presence byte before
     * each so that null survives the round trip.
     */
    private Integer billingPeriodEnvelopesAllowed;
    private Integer billingPeriodEnvelopesSent;
    private java.util.Date billingPeriodStartDate;
    private java.util.Date billingPeriodEndDate;
    private String connectPermission;
    private String currencyCode;
    private String currentBillingPlanId;
    private String distributorCode;
    private String docuSignLandingUrl;
    private java.util.Date suspensionDate;
    private String suspensionStatus;
    private Integer forgottenPasswordQuestionCount;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AccountModelDao myDao;


    /**
     * Leaves every field null; CREATOR's copy branch and createAndInsert start from this and fill
     * fields one by one.
     */
    public AccountModel() {
    }

    public AccountModel(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order, from id through forgottenPasswordQuestionCount.
     */
    public AccountModel(Long id, String accountIdGuid, String accountName, Integer billingPeriodEnvelopesAllowed, Integer billingPeriodEnvelopesSent, java.util.Date billingPeriodStartDate, java.util.Date billingPeriodEndDate, String connectPermission, String currencyCode, String currentBillingPlanId, String distributorCode, String docuSignLandingUrl, java.util.Date suspensionDate, String suspensionStatus, Integer forgottenPasswordQuestionCount) {
        this.id = id;
        this.accountIdGuid = accountIdGuid;
        this.accountName = accountName;
        this.billingPeriodEnvelopesAllowed = billingPeriodEnvelopesAllowed;
        this.billingPeriodEnvelopesSent = billingPeriodEnvelopesSent;
        this.billingPeriodStartDate = billingPeriodStartDate;
        this.billingPeriodEndDate = billingPeriodEndDate;
        this.connectPermission = connectPermission;
        this.currencyCode = currencyCode;
        this.currentBillingPlanId = currentBillingPlanId;
        this.distributorCode = distributorCode;
        this.docuSignLandingUrl = docuSignLandingUrl;
        this.suspensionDate = suspensionDate;
        this.suspensionStatus = suspensionStatus;
        this.forgottenPasswordQuestionCount = forgottenPasswordQuestionCount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing both the session and the DAO.
        myDao = daoSession != null ? daoSession.getAccountModelDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountIdGuid() {
        return accountIdGuid;
    }

    public void setAccountIdGuid(String accountIdGuid) {
        this.accountIdGuid = accountIdGuid;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Integer getBillingPeriodEnvelopesAllowed() {
        return billingPeriodEnvelopesAllowed;
    }

    public void setBillingPeriodEnvelopesAllowed(Integer billingPeriodEnvelopesAllowed) {
        this.billingPeriodEnvelopesAllowed = billingPeriodEnvelopesAllowed;
    }

    public Integer getBillingPeriodEnvelopesSent() {
        return billingPeriodEnvelopesSent;
    }

    public void setBillingPeriodEnvelopesSent(Integer billingPeriodEnvelopesSent) {
        this.billingPeriodEnvelopesSent = billingPeriodEnvelopesSent;
    }

    public java.util.Date getBillingPeriodStartDate() {
        return billingPeriodStartDate;
    }

    public void setBillingPeriodStartDate(java.util.Date billingPeriodStartDate) {
        this.billingPeriodStartDate = billingPeriodStartDate;
    }

    public java.util.Date getBillingPeriodEndDate() {
        return billingPeriodEndDate;
    }

    public void setBillingPeriodEndDate(java.util.Date billingPeriodEndDate) {
        this.billingPeriodEndDate = billingPeriodEndDate;
    }

    public String getConnectPermission() {
        return connectPermission;
    }

    public void setConnectPermission(String connectPermission) {
        this.connectPermission = connectPermission;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrentBillingPlanId() {
        return currentBillingPlanId;
    }

    public void setCurrentBillingPlanId(String currentBillingPlanId) {
        this.currentBillingPlanId = currentBillingPlanId;
    }

    public String getDistributorCode() {
        return distributorCode;
    }

    public void setDistributorCode(String distributorCode) {
        this.distributorCode = distributorCode;
    }

    public String getDocuSignLandingUrl() {
        return docuSignLandingUrl;
    }

    public void setDocuSignLandingUrl(String docuSignLandingUrl) {
        this.docuSignLandingUrl = docuSignLandingUrl;
    }

    public java.util.Date getSuspensionDate() {
        return suspensionDate;
    }

    public void setSuspensionDate(java.util.Date suspensionDate) {
        this.suspensionDate = suspensionDate;
    }

    public String getSuspensionStatus() {
        return suspensionStatus;
    }

    public void setSuspensionStatus(String suspensionStatus) {
        this.suspensionStatus = suspensionStatus;
    }

    public Integer getForgottenPasswordQuestionCount() {
        return forgottenPasswordQuestionCount;
    }

    public void setForgottenPasswordQuestionCount(Integer forgottenPasswordQuestionCount) {
        this.forgottenPasswordQuestionCount = forgottenPasswordQuestionCount;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The check runs before any DAO call, so an entity built by a constructor or by the copy
        // branch of CREATOR fails here rather than part way through.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    DaoSession getDaoSession() {
        return this.daoSession;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Entities attached to a named database are parcelled by database name and row id only.
        if (daoSession != null && DocuSignDB.getDBName(daoSession.getDatabase()) != null) {
            // Tag byte 1 marks the reference form; createFromParcel reads this byte first to pick
            // its branch.
            dest.writeByte((byte) 1);
            dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
            // Only the row id follows the name, so the receiving side must be able to open the
            // same named database to rebuild the entity.
            dest.writeLong(id);
        } else {
            // Tag byte 0 marks the full copy. Every write from here on must stay in the same order
            // as the reads in createFromParcel, because the parcel carries no field names.
            dest.writeByte((byte) 0);

            dest.writeString(accountIdGuid);
            dest.writeString(accountName);
            // A presence byte convention is used: 0 means null and nothing follows, 1 means an int
            // follows. For example, an allowance of 50 is written as byte 1 followed by int 50,
            // and null is written as a lone byte 0.
            dest.writeByte((byte) (billingPeriodEnvelopesAllowed == null ? 0 : 1));
            if (billingPeriodEnvelopesAllowed != null) {
                dest.writeInt(billingPeriodEnvelopesAllowed);
            }
            dest.writeByte((byte) (billingPeriodEnvelopesSent == null ? 0 : 1));
            if (billingPeriodEnvelopesSent != null) {
                dest.writeInt(billingPeriodEnvelopesSent);
            }
            dest.writeByte((byte) (billingPeriodStartDate == null ? 0 : 1));
            if (billingPeriodStartDate != null) {
                // Dates travel as epoch milliseconds from getTime and are rebuilt with new
                // Date(long).
                dest.writeLong(billingPeriodStartDate.getTime());
            }
            dest.writeByte((byte) (billingPeriodEndDate == null ? 0 : 1));
            if (billingPeriodEndDate != null) {
                dest.writeLong(billingPeriodEndDate.getTime());
            }
            // Strings need no presence byte because Parcel.writeString and readString carry null
            // themselves.
            dest.writeString(connectPermission);
            dest.writeString(currencyCode);
            dest.writeString(currentBillingPlanId);
            dest.writeString(distributorCode);
            dest.writeString(docuSignLandingUrl);
            dest.writeByte((byte) (suspensionDate == null ? 0 : 1));
            if (suspensionDate != null) {
                dest.writeLong(suspensionDate.getTime());
            }
            dest.writeString(suspensionStatus);
            // The condition is written the other way round here, but it yields the same
            // 1-for-present byte as the fields above.
            dest.writeByte((byte) (forgottenPasswordQuestionCount != null ? 1 : 0));
            if (forgottenPasswordQuestionCount != null) {
                dest.writeInt(forgottenPasswordQuestionCount);
            }
        }
    }

    /**
     * Android finds the Parcelable factory through this static field named CREATOR.
     */
    public static final Creator<AccountModel> CREATOR = new Creator<AccountModel>() {
        @Override
        public AccountModel createFromParcel(android.os.Parcel source) {
            AccountModel dbEntity;

            // Reads the tag byte written first by writeToParcel: 1 selects the reference branch
            // and anything else selects the field copy.
            if (source.readByte() == 1) {
                String schemaName = source.readString();
                Long localId = source.readLong();

                try {
                    // Looks up the database by the parcelled name and loads the row whose Id
                    // equals the parcelled id. A DataProviderException from the lookup is rethrown
                    // as BadParcelableException, and greenDAO's uniqueOrThrow raises an exception
                    // when no row has that id.
                    DocuSignDB db = DocuSignDB.get(schemaName);
                    dbEntity = db.getSession().getAccountModelDao().queryBuilder().
                        where(AccountModelDao.Properties.Id.eq(localId)).uniqueOrThrow();
                } catch (DataProviderException e) {
                    throw new android.os.BadParcelableException(e);
                }
            } else {
                // The copy branch yields a detached entity with a null id, so it is not linked to
                // any database row.
                dbEntity = new AccountModel();

                dbEntity.setAccountIdGuid(source.readString());
                dbEntity.setAccountName(source.readString());

                // When the presence byte is not 1, no int is read and the field stays null, which
                // keeps the stream aligned with the writer.
                if (source.readByte() == 1) {
                    dbEntity.setBillingPeriodEnvelopesAllowed(source.readInt());
                }

                if (source.readByte() == 1) {
                    dbEntity.setBillingPeriodEnvelopesSent(source.readInt());
                }

                if (source.readByte() == 1) {
                    dbEntity.setBillingPeriodStartDate(new java.util.Date(source.readLong()));
                }

                if (source.readByte() == 1) {
                    dbEntity.setBillingPeriodEndDate(new java.util.Date(source.readLong()));
                }

                dbEntity.setConnectPermission(source.readString());
                dbEntity.setCurrencyCode(source.readString());
                dbEntity.setCurrentBillingPlanId(source.readString());
                dbEntity.setDistributorCode(source.readString());
                dbEntity.setDocuSignLandingUrl(source.readString());

                if (source.readByte() == 1) {
                    dbEntity.setSuspensionDate(new java.util.Date(source.readLong()));
                }

                dbEntity.setSuspensionStatus(source.readString());

                if (source.readByte() == 1) {
                    dbEntity.setForgottenPasswordQuestionCount(source.readInt());
                }
            }

            return dbEntity;
        }

        @Override
        public AccountModel[] newArray(int size) {
            return new AccountModel[size];
        }
    };

    /**
     * Built on first call and then reused, so every caller shares one view per model. The view
     * reads the model's fields on each call, so later setter calls show through it.
     */
    public AccountImpl getAccount()
    {
        if (m_Account == null) {
            m_Account = new AccountImpl();
        }
        return m_Account;
    }
    private AccountImpl m_Account;

    /**
     * Non-static inner class, so every getter reads the enclosing model's current fields rather
     * than a copy.
     */
    class AccountImpl extends com.dalvoza.bizobj.Account
    {
        private AccountImpl() {}

        @Override
        public java.util.UUID getAccountId() {
            // UUID.fromString throws when the field is null or not in UUID form.
            return java.util.UUID.fromString(accountIdGuid);
        }

        @Override
        public String getName() {
            return accountName;
        }

        @Override
        public BillingPeriod getBillingPeriod() {
            // Built lazily like the account view itself, and backed by the same four
            // billing-period fields.
            if (m_BillingPeriod == null) {
                m_BillingPeriod = new BillingPeriodImpl();
            }
            return m_BillingPeriod;
        }
        private BillingPeriodImpl m_BillingPeriod;

        /**
         * Each getter returns the matching billingPeriod field of the enclosing model.
         */
        private class BillingPeriodImpl extends BillingPeriod
        {
            @Override
            public java.util.Date getStart() {
                return billingPeriodStartDate;
            }

            @Override
            public java.util.Date getEnd() { return billingPeriodEndDate; }

            @Override
            public int getEnvelopesAllowed() { return billingPeriodEnvelopesAllowed; }

            @Override
            public int getEnvelopesSent() { return billingPeriodEnvelopesSent; }
        }

        @Override
        public java.util.UUID getCurrentBillingPlanId() { return java.util.UUID.fromString(currentBillingPlanId); }

        @Override
        public int getForgottenPasswordQuestionCount() { return forgottenPasswordQuestionCount; }
    }

    /**
     * Upserts a business Account into the session and returns the stored model. For example, if an
     * account whose GUID already has a row comes in with a new name, that row is found, its name
     * and billing fields are overwritten, and it is updated in place.
     */
    public static AccountModel createAndInsert(DaoSession sesh, com.dalvoza.bizobj.Account acc)
    {
        // The GUID is the match key, so an account without one is refused with
        // IllegalArgumentException before any query runs.
        if (acc.getAccountId() == null) {
            throw new IllegalArgumentException("Account must have an ID.");
        }

        // greenDAO's unique returns null when no row matches, which leads to a fresh entity below.
        AccountModel am =
            sesh.getAccountModelDao().queryBuilder().where(
                                  AccountModelDao.Properties.AccountIdGuid.eq(acc.getAccountId().toString())).unique();

        if (am == null) {
            am = new AccountModel();
        }

        am.accountIdGuid = acc.getAccountId().toString();

        final com.dalvoza.bizobj.Account.BillingPeriod billingPeriod = acc.getBillingPeriod();

        // A null billing period clears all four billing fields rather than keeping the old values.
        am.billingPeriodEndDate = billingPeriod != null ? billingPeriod.getEnd() : null;
        am.billingPeriodEnvelopesAllowed = billingPeriod != null ? billingPeriod.getEnvelopesAllowed() : null;
        am.billingPeriodEnvelopesSent = billingPeriod != null ? billingPeriod.getEnvelopesSent() : null;
        am.billingPeriodStartDate = billingPeriod != null ? billingPeriod.getStart() : null;
        am.currentBillingPlanId = acc.getCurrentBillingPlanId() != null ? acc.getCurrentBillingPlanId().toString() : null;
        // Only the fields assigned here change. For an existing row, connectPermission,
        // currencyCode, distributorCode, docuSignLandingUrl, suspensionDate and suspensionStatus
        // keep their stored values; for a new row they stay null.
        am.forgottenPasswordQuestionCount = acc.getForgottenPasswordQuestionCount();
        am.accountName = acc.getName();

        // A non-null id can only come from the row found above, so it is updated. A fresh entity
        // goes through insertOrReplace, which writes it and gives it its key.
        if (am.id != null) {
            sesh.update(am);
        } else {
            sesh.insertOrReplace(am);
        }

        return am;
    }
}

/*
 * Stores one billing plan row through greenDAO and exposes it as a business BillingPlan. It
 * follows the same pattern as AccountModel. __setDaoSession attaches the entity, delete, update
 * and refresh need that attachment, and the Parcelable code writes either the database name and id
 * or every field, behind a leading tag byte that CREATOR reads back. getBillingPlan returns a
 * fresh view over the live fields on each call. createAndInsert writes a business plan into the
 * row owned by the given account, or into a new row when no such row exists.
 */
package com.dalvoza.db;

import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

/**
 * Database entity for one account's billing plan, exposed as a com.dalvoza.bizobj.BillingPlan
 * through getBillingPlan. It is parcelled like AccountModel: by database name and row id when
 * attached, otherwise as a full field copy.
 */
public class BillingPlanModel implements android.os.Parcelable {

    private Long id;
    /**
     * UUID string of the owning account. createAndInsert looks rows up by it, so an account's
     * existing row is reused rather than duplicated.
     */
    private String accountId;
    private String planName;
    private String planId;
    /**
     * paymentMethod and paymentCycle hold Integer codes that the view turns into enums;
     * createAndInsert writes paymentMethod from ordinal().
     */
    private Integer paymentMethod;
    private Integer paymentCycle;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BillingPlanModelDao myDao;


    public BillingPlanModel() {
    }

    public BillingPlanModel(Long id) {
        this.id = id;
    }

    public BillingPlanModel(Long id, String accountId, String planName, String planId, Integer paymentMethod, Integer paymentCycle) {
        this.id = id;
        this.accountId = accountId;
        this.planName = planName;
        this.planId = planId;
        this.paymentMethod = paymentMethod;
        this.paymentCycle = paymentCycle;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getBillingPlanModelDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public Integer getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Integer paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Integer getPaymentCycle() {
        return paymentCycle;
    }

    public void setPaymentCycle(Integer paymentCycle) {
        this.paymentCycle = paymentCycle;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Fails fast when the entity was never attached to a session or came from the copy branch
        // of CREATOR.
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
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Entities attached to a named database are parcelled by database name and row id only.
        if (daoSession != null && DocuSignDB.getDBName(daoSession.getDatabase()) != null) {
            // Tag 1 is followed by only the database name and the row id.
            dest.writeByte((byte) 1);
            dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
            dest.writeLong(id);
        } else {
            dest.writeByte((byte) 0);

            // Tag 0 is followed by the fields, in the exact order createFromParcel reads them.
            dest.writeString(accountId);
            dest.writeString(planName);
            dest.writeString(planId);
            // Presence byte then value: a method code of 2 becomes byte 1 and int 2, while null
            // becomes a lone byte 0.
            dest.writeByte((byte) (paymentMethod == null ? 0 : 1));
            if (paymentMethod != null) {
                dest.writeInt(paymentMethod);
            }
            dest.writeByte((byte) (paymentCycle != null ? 1 : 0));
            if (paymentCycle != null) {
                dest.writeInt(paymentCycle);
            }
        }
    }

    public static final Creator<BillingPlanModel> CREATOR = new Creator<BillingPlanModel>() {
        @Override
        public BillingPlanModel createFromParcel(android.os.Parcel source) {
            BillingPlanModel dbEntity;

            if (source.readByte() == 1) {
                String schemaName = source.readString();
                Long localId = source.readLong();

                try {
                    DocuSignDB db = DocuSignDB.get(schemaName);
                    // Reloads the row by id from the named database; a lookup failure surfaces as
                    // BadParcelableException.
                    dbEntity = db.getSession().getBillingPlanModelDao().queryBuilder().
                                        where(BillingPlanModelDao.Properties.Id.eq(localId)).uniqueOrThrow();
                } catch (DataProviderException e) {
                    throw new android.os.BadParcelableException(e);
                }
            } else {
                // The copied entity has no id and no session, so it stays detached.
                dbEntity = new BillingPlanModel();

                dbEntity.setAccountId(source.readString());
                dbEntity.setPlanName(source.readString());
                dbEntity.setPlanId(source.readString());

                if (source.readByte() == 1) {
                    dbEntity.setPaymentMethod(source.readInt());
                }

                if (source.readByte() == 1) {
                    dbEntity.setPaymentCycle(source.readInt());
                }
            }

            return dbEntity;
        }

        @Override
        public BillingPlanModel[] newArray(int size) {
            return new BillingPlanModel[size];
        }
    };

    /**
     * Unlike AccountModel.getAccount, each call builds a new view, though every view still reads
     * this model's current fields.
     */
    public com.dalvoza.bizobj.BillingPlan getBillingPlan()
    {
        return new BillingPlanImpl();
    }

    private class BillingPlanImpl extends com.dalvoza.bizobj.BillingPlan
    {
        @Override
        public String getName() {
            return planName;
        }

        @Override
        public String getPlanId() {
            return planId;
        }

        @Override
        public PaymentMethod getPaymentMethod() {
            // Hands the stored Integer and the enum class to EnumDaoHelper to get the enum value.
            return EnumDaoHelper.getEnum(PaymentMethod.class, paymentMethod);
        }

        @Override
        public PaymentCycle getPaymentCycle() {
            return EnumDaoHelper.getEnum(PaymentCycle.class, paymentCycle);
        }
    }

    /**
     * Upserts a business plan as the plan of the given account and returns the stored model. With
     * a null account, or an account with no id, nothing is looked up or linked, so each call
     * inserts a new row with a null accountId.
     */
    public static BillingPlanModel createAndInsert(DaoSession sesh, com.dalvoza.bizobj.BillingPlan billingPlan, com.dalvoza.bizobj.Account account)
    {
        BillingPlanModel bpm = null;

        if (account != null && account.getAccountId() != null) {
           bpm = sesh.getBillingPlanModelDao().queryBuilder().where(
                                BillingPlanModelDao.Properties.AccountId.eq(account.getAccountId().toString())).unique();
        }

        // No existing row for the account, or no account to match on, leads to a fresh entity with
        // a null id.
        if (bpm == null) {
            bpm = new BillingPlanModel();
        }

        // Store the owning account so the lookup above finds this row next time.
        if (account != null && account.getAccountId() != null) {
            bpm.accountId = account.getAccountId().toString();
        }

        bpm.planName = billingPlan.getName();
        // planId is stored as a string and compared against the account's plan id by
        // AccountTable.getBillingPlan.
        bpm.planId = billingPlan.getPlanId() != null ? billingPlan.getPlanId().toString() : null;
        // Stores the enum's ordinal, or null when the plan has no payment method. paymentCycle is
        // not assigned here, so it keeps an existing row's value or stays null for a new row.
        bpm.paymentMethod = billingPlan.getPaymentMethod() != null ? billingPlan.getPaymentMethod().ordinal() : null;

        // A non-null id means the row was found above and is updated in place; otherwise
        // insertOrReplace stores the new row.
        if (bpm.id != null) {
            sesh.update(bpm);
        } else {
            sesh.insertOrReplace(bpm);
        }

        return bpm;
    }
}

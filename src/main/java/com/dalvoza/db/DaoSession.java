/*
 * Holds one DAO per entity for a single greenDAO session. The constructor copies each DAO config
 * from the master's map, gives each copy its own identity scope of the requested type, builds the
 * DAO on that copy and registers it under its entity class. That registration lets generic session
 * methods such as insertOrReplace find the right DAO. clear empties every identity scope at once,
 * and the getters hand out the DAOs built once in the constructor.
 */
package com.dalvoza.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each owns the identity scope that clear empties.
     */
    private final DaoConfig customFieldModelDaoConfig;
    private final DaoConfig documentModelDaoConfig;
    private final DaoConfig recipientModelDaoConfig;
    private final DaoConfig envelopeModelDaoConfig;
    private final DaoConfig folderModelDaoConfig;
    private final DaoConfig envelopeFolderJoinDaoConfig;
    private final DaoConfig accountModelDaoConfig;
    private final DaoConfig billingPlanModelDaoConfig;
    private final DaoConfig profileModelDaoConfig;
    private final DaoConfig profileImageModelDaoConfig;
    private final DaoConfig signatureModelDaoConfig;

    /**
     * Built once in the constructor and returned by the getters, so all callers of one session
     * share the same DAO objects.
     */
    private final CustomFieldModelDao customFieldModelDao;
    private final DocumentModelDao documentModelDao;
    private final RecipientModelDao recipientModelDao;
    private final EnvelopeModelDao envelopeModelDao;
    private final FolderModelDao folderModelDao;
    private final EnvelopeFolderJoinDao envelopeFolderJoinDao;
    private final AccountModelDao accountModelDao;
    private final BillingPlanModelDao billingPlanModelDao;
    private final ProfileModelDao profileModelDao;
    private final ProfileImageModelDao profileImageModelDao;
    private final SignatureModelDao signatureModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map, so entities cached here are not seen by another session. A class missing from
        // daoConfigMap makes get return null and clone throw NullPointerException.
        customFieldModelDaoConfig = daoConfigMap.get(CustomFieldModelDao.class).clone();
        // The scope type decides caching: with Session each row id maps to one cached object,
        // while None caches nothing.
        customFieldModelDaoConfig.initIdentityScope(type);

        documentModelDaoConfig = daoConfigMap.get(DocumentModelDao.class).clone();
        documentModelDaoConfig.initIdentityScope(type);

        recipientModelDaoConfig = daoConfigMap.get(RecipientModelDao.class).clone();
        recipientModelDaoConfig.initIdentityScope(type);

        envelopeModelDaoConfig = daoConfigMap.get(EnvelopeModelDao.class).clone();
        envelopeModelDaoConfig.initIdentityScope(type);

        folderModelDaoConfig = daoConfigMap.get(FolderModelDao.class).clone();
        folderModelDaoConfig.initIdentityScope(type);

        envelopeFolderJoinDaoConfig = daoConfigMap.get(EnvelopeFolderJoinDao.class).clone();
        envelopeFolderJoinDaoConfig.initIdentityScope(type);

        accountModelDaoConfig = daoConfigMap.get(AccountModelDao.class).clone();
        accountModelDaoConfig.initIdentityScope(type);

        billingPlanModelDaoConfig = daoConfigMap.get(BillingPlanModelDao.class).clone();
        billingPlanModelDaoConfig.initIdentityScope(type);

        profileModelDaoConfig = daoConfigMap.get(ProfileModelDao.class).clone();
        profileModelDaoConfig.initIdentityScope(type);

        profileImageModelDaoConfig = daoConfigMap.get(ProfileImageModelDao.class).clone();
        profileImageModelDaoConfig.initIdentityScope(type);

        signatureModelDaoConfig = daoConfigMap.get(SignatureModelDao.class).clone();
        signatureModelDaoConfig.initIdentityScope(type);

        // Each DAO reads its identity scope from its config when constructed, so initIdentityScope
        // has to run above first for the DAOs to use the cache.
        customFieldModelDao = new CustomFieldModelDao(customFieldModelDaoConfig, this);
        documentModelDao = new DocumentModelDao(documentModelDaoConfig, this);
        recipientModelDao = new RecipientModelDao(recipientModelDaoConfig, this);
        envelopeModelDao = new EnvelopeModelDao(envelopeModelDaoConfig, this);
        folderModelDao = new FolderModelDao(folderModelDaoConfig, this);
        envelopeFolderJoinDao = new EnvelopeFolderJoinDao(envelopeFolderJoinDaoConfig, this);
        accountModelDao = new AccountModelDao(accountModelDaoConfig, this);
        billingPlanModelDao = new BillingPlanModelDao(billingPlanModelDaoConfig, this);
        profileModelDao = new ProfileModelDao(profileModelDaoConfig, this);
        profileImageModelDao = new ProfileImageModelDao(profileImageModelDaoConfig, this);
        signatureModelDao = new SignatureModelDao(signatureModelDaoConfig, this);

        // Maps each entity class to its DAO; session-level calls such as insertOrReplace(entity)
        // pick the DAO by the entity's class, and an unregistered class raises DaoException there.
        registerDao(CustomFieldModel.class, customFieldModelDao);
        registerDao(DocumentModel.class, documentModelDao);
        registerDao(RecipientModel.class, recipientModelDao);
        registerDao(EnvelopeModel.class, envelopeModelDao);
        registerDao(FolderModel.class, folderModelDao);
        registerDao(EnvelopeFolderJoin.class, envelopeFolderJoinDao);
        registerDao(AccountModel.class, accountModelDao);
        registerDao(BillingPlanModel.class, billingPlanModelDao);
        registerDao(ProfileModel.class, profileModelDao);
        registerDao(ProfileImageModel.class, profileImageModelDao);
        registerDao(SignatureModel.class, signatureModelDao);
    }
    
    /**
     * Forgets every cached entity in all scopes; objects already handed out stay usable, but later
     * loads build fresh instances from the database rather than returning cached ones.
     */
    public void clear() {
        customFieldModelDaoConfig.getIdentityScope().clear();
        documentModelDaoConfig.getIdentityScope().clear();
        recipientModelDaoConfig.getIdentityScope().clear();
        envelopeModelDaoConfig.getIdentityScope().clear();
        folderModelDaoConfig.getIdentityScope().clear();
        envelopeFolderJoinDaoConfig.getIdentityScope().clear();
        accountModelDaoConfig.getIdentityScope().clear();
        billingPlanModelDaoConfig.getIdentityScope().clear();
        profileModelDaoConfig.getIdentityScope().clear();
        profileImageModelDaoConfig.getIdentityScope().clear();
        signatureModelDaoConfig.getIdentityScope().clear();
    }

    public CustomFieldModelDao getCustomFieldModelDao() {
        return customFieldModelDao;
    }

    public DocumentModelDao getDocumentModelDao() {
        return documentModelDao;
    }

    public RecipientModelDao getRecipientModelDao() {
        return recipientModelDao;
    }

    public EnvelopeModelDao getEnvelopeModelDao() {
        return envelopeModelDao;
    }

    public FolderModelDao getFolderModelDao() {
        return folderModelDao;
    }

    public EnvelopeFolderJoinDao getEnvelopeFolderJoinDao() {
        return envelopeFolderJoinDao;
    }

    public AccountModelDao getAccountModelDao() {
        return accountModelDao;
    }

    public BillingPlanModelDao getBillingPlanModelDao() {
        return billingPlanModelDao;
    }

    public ProfileModelDao getProfileModelDao() {
        return profileModelDao;
    }

    public ProfileImageModelDao getProfileImageModelDao() {
        return profileImageModelDao;
    }

    public SignatureModelDao getSignatureModelDao() {
        return signatureModelDao;
    }

}

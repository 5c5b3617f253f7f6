/*
 * Keeps the app's user profile in static fields shared across the process: sign-in values read
 * from a database cursor, a list/grid/map view choice, and a map of named filter and sort settings
 * backed by SharedPreferences. The constructor seeds default filters. load() then overwrites the
 * scalar fields from the cursor and rebuilds every filter from the "profile_prefs" store, so
 * setContext must be called first. The pass-code and view-type mutators write back through the
 * DBAdapter given to setDbAdapter, while setFilterValue persists to preferences. A second
 * preferences store keeps, per transaction id, a comma-joined list of hidden task-list folder ids.
 */
package com.draderio.core.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import com.draderio.core.TransactionDataStorage;
import com.draderio.core.dao.DBAdapter;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

/**
 * Every field is static, so all instances share one state; constructing a new instance resets the
 * scalar fields and the seeded filter defaults for everyone.
 */
public class ProfileEntity extends BaseEntity {

    /**
     * Each of these string constants is used twice: as a key in the filters map and as the key
     * under which setFilterValue stores the value in the profile preferences, so renaming one
     * orphans any value already saved.
     */
    public static final String TRANSACTION_STATUS_FILTER = "TransactionStatusFilter";
    public static final String TRANSACTION_CONTRACT_FILTER = "TransactionContractFilter";
    public static final String TRANSACTION_OWNED_ONLY_FILTER = "TransactionOwnerFilter";
    public static final String TRANSACTION_SIDE_FILTER = "TransactionSideFilter";
    public static final String TRANSACTION_CLOSED_TYPE_CLOSED_FILTER = "TransactionClosedTypeClosedFilter";
    public static final String TRANSACTION_CLOSED_TYPE_REVIEW_FILTER = "TransactionClosedTypeReviewFilter";
    public static final String TRANSACTION_CLOSED_DATE_FILTER = "TransactionClosedDateFilter";
    public static final String TRANSACTION_REGION_FILTER = "TransactionRegionFilter";
    public static final String TRANSACTION_CREATOR_FILTER = "TransactionCreatorFilter";
    public static final String TRANSACTION_CREATOR_FILTER_Active = "TransactionCreatorFilterActive";
    public static final String TRANSACTION_CREATOR_FILTER_UnderReview = "TransactionCreatorFilterUnderReview";
    public static final String TRANSACTION_CREATOR_FILTER_Closed = "TransactionCreatorFilterClosed";
    public static final String TRANSACTION_OFFICE_FILTER = "TransactionOfficeFilter";
    public static final String TRANSACTION_MEMBER_FILTER = "TransactionMemberFilter";
    public static final String TRANSACTION_SORT_BY = "TransactionSortBy";
    public static final String NETWORK_SORT_BY = "NetworkSortBy";
    public static final String NETWORK_STATUS_FILTER = "NetworkStatusFilter";
    public static final String NETWORK_LEVEL_FILTER = "NetworkLevelFilter";
    public static final String TRANSACTION_PEOPLE_SORT_BY = "TransactionPeopleSortBy";
    public static final String TRANSACTION_DOCUMENT_SORT_BY = "TransactionDocumentSortBy";
    public static final String TRANSACTION_ENVELOPE_SORT_BY = "TransactionEnvelopeSortBy";
    public static final String INBOX_SORT_BY = "InboxSortBy";
    public static final String FOLDER_SORT_BY = "FolderSortBy";
    public static final String FOLDER_DOCUMENTS_SORT_BY = "FolderDocumentsSortBy";
    public static final String TRANSACTION_TASKS_SORT_BY = "TransactionTasksSortBy";
    public static final String GOOGLE_DRIVE_ACCOUNT_NAME = "google_drive_account";

    /**
     * Codes accepted by setViewType; only the list and grid codes are ever stored in viewType,
     * while the map code only raises transactionViewTypeMap.
     */
    public static final int VIEW_TYPE_LIST = 10;
    public static final int VIEW_TYPE_GRID = 20;
    public static final int VIEW_TYPE_MAP = 30;
    public static final String TASKS_DASHBOARD_SORT_BY = "TasksDashboardSortBy";
    public static final String TASKS_DASHBOARD_STATUS_FILTER = "TasksDashboardStatusFilter";
    public static final String TASKS_DASHBOARD_TYPE_FILTER = "TasksDashboardTypeFilter";
    public static final String TASKS_DASHBOARD_DUE_DATE_FILTER = "TasksDashboardDueDateFilter";
    public static final String TASKS_DASHBOARD_TASK_FILTER = "TasksDashboardTaskFilter";
    public static final String TRANSACTION_TASKS_FILTER = "TransactionTasksFilter";
    /**
     * Capitalised, unlike the lowercase "all" default used by most transaction filters and
     * returned by getFilterValue for unknown keys, so a comparison must use the spelling of the
     * filter in question.
     */
    public static final String ALL = "All";
    /**
     * Read by isNotPhoneList to treat every view type as non-list on tablets.
     */
    public static boolean isTablet = false;

    private static boolean cloudDropBox;
    private static boolean cloudSkyDrive;
    private static boolean cloudBox;
    private static boolean cloudGoogleDrive;
    private static boolean cloudZipForm;

    /**
     * Created once when the class loads and never replaced; the constructor and load only
     * overwrite entries, so keys put by other code survive both.
     */
    private static HashMap<String, ProfileFilterEntity> filters = new HashMap<String, ProfileFilterEntity>();
    private static int skipMainScreen;
    private static String rememberEmail;
    private static String passCode;
    /**
     * Boxed, but the constructor and load both assign a number, so increasePassCodeTries can unbox
     * it.
     */
    private static Integer passCodeTries;
    private static int viewType;
    private static boolean transactionViewTypeMap;

    private static String transactionFilter;
    /**
     * Must be set before load, clearPrefs, the preference helpers or the folder-visibility
     * methods, since each dereferences it.
     */
    private static Context context;
    /**
     * Must be set before any mutator that calls updateProfile or before clearPrefs.
     */
    private static DBAdapter dbAdapter;
    private static View popupView;
    public static final String PROFILE_PREFS_NAME = "profile_prefs";
    /**
     * Separate store for hidden task-list folders; clearPrefs wipes it along with the profile
     * store.
     */
    private static final String TRANSACTIONS_TASKLIST_FOLDERS_VISIBILITY_PREFS_NAME = "transactions_prefs";


    /**
     * Seeds one filter per key with a built-in default, which load later replaces with saved
     * values when a preference exists.
     */
    public ProfileEntity() {
        skipMainScreen = 0;
        rememberEmail = "";
        passCode = null;
        passCodeTries = 0;
        viewType = VIEW_TYPE_GRID;
        transactionViewTypeMap = false;
        // Enum-valued filters hold the constant itself, not its name; only the persisted copy is a
        // string.
        filters.put(TRANSACTION_STATUS_FILTER, new ProfileFilterEntity<RoomStatus>(TRANSACTION_STATUS_FILTER, RoomStatus.Active));
        filters.put(TRANSACTION_CONTRACT_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CONTRACT_FILTER, "all"));
        filters.put(TRANSACTION_SIDE_FILTER, new ProfileFilterEntity<Side>(TRANSACTION_SIDE_FILTER, Side.all));
        filters.put(TRANSACTION_CLOSED_DATE_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CLOSED_DATE_FILTER, "all"));
        filters.put(TRANSACTION_CLOSED_TYPE_REVIEW_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CLOSED_TYPE_REVIEW_FILTER, "all"));
        filters.put(TRANSACTION_CLOSED_TYPE_CLOSED_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CLOSED_TYPE_CLOSED_FILTER, "all"));
        filters.put(TRANSACTION_OWNED_ONLY_FILTER, new ProfileFilterEntity<String>(TRANSACTION_OWNED_ONLY_FILTER, "false"));
        filters.put(TRANSACTION_REGION_FILTER, new ProfileFilterEntity<String>(TRANSACTION_REGION_FILTER, "all"));
        filters.put(TRANSACTION_CREATOR_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CREATOR_FILTER, "all"));
        filters.put(TRANSACTION_CREATOR_FILTER_Active, new ProfileFilterEntity<String>(TRANSACTION_CREATOR_FILTER_Active, "all"));
        filters.put(TRANSACTION_CREATOR_FILTER_UnderReview, new ProfileFilterEntity<String>(TRANSACTION_CREATOR_FILTER_UnderReview, "all"));
        filters.put(TRANSACTION_CREATOR_FILTER_Closed, new ProfileFilterEntity<String>(TRANSACTION_CREATOR_FILTER_Closed, "all"));
        filters.put(TRANSACTION_OFFICE_FILTER, new ProfileFilterEntity<String>(TRANSACTION_OFFICE_FILTER, "all"));
        filters.put(TRANSACTION_MEMBER_FILTER, new ProfileFilterEntity<String>(TRANSACTION_MEMBER_FILTER, "all"));
        filters.put(TRANSACTION_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_SORT_BY, "Date desc"));
        filters.put(NETWORK_SORT_BY, new ProfileFilterEntity<String>(NETWORK_SORT_BY, UserArrayList.ORDER_BY_FIRST_NAME_ASC));
        // Starts as null here, whereas load falls back to "All" when no preference is saved, so
        // the value differs depending on whether load has run.
        filters.put(NETWORK_LEVEL_FILTER, new ProfileFilterEntity<String>(NETWORK_LEVEL_FILTER, null));
        filters.put(NETWORK_STATUS_FILTER, new ProfileFilterEntity<String>(NETWORK_STATUS_FILTER, UserArrayList.NETWORK_STATUS_ALL));
        filters.put(TRANSACTION_PEOPLE_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_PEOPLE_SORT_BY, UserArrayList.ORDER_BY_FIRST_NAME_ASC));
        filters.put(TRANSACTION_DOCUMENT_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_DOCUMENT_SORT_BY, DocumentArrayList.ORDER_BY_NAME_ASC));
        filters.put(TRANSACTION_ENVELOPE_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_ENVELOPE_SORT_BY, EnvelopeArrayList.ORDER_BY_STATUS_ASC));
        filters.put(INBOX_SORT_BY, new ProfileFilterEntity<String>(INBOX_SORT_BY, DocumentArrayList.ORDER_BY_NAME_ASC));
        filters.put(FOLDER_SORT_BY, new ProfileFilterEntity<String>(FOLDER_SORT_BY, FolderArrayList.ORDER_BY_NAME_ASC));
        filters.put(FOLDER_DOCUMENTS_SORT_BY, new ProfileFilterEntity<String>(FOLDER_DOCUMENTS_SORT_BY, DocumentArrayList.ORDER_BY_NAME_ASC));
        filters.put(TRANSACTION_TASKS_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_TASKS_SORT_BY, TasksList.ORDER_BY_DUE_DATE_DESC));
        filters.put(TRANSACTION_TASKS_FILTER, new ProfileFilterEntity<String>(TRANSACTION_TASKS_FILTER, ALL));
        filters.put(TASKS_DASHBOARD_SORT_BY, new ProfileFilterEntity<String>(TASKS_DASHBOARD_SORT_BY, ItemRequiringAttentionList.ORDER_BY_DUE_DATE_DESC));
        filters.put(TASKS_DASHBOARD_STATUS_FILTER, new ProfileFilterEntity<String>(TASKS_DASHBOARD_STATUS_FILTER, ALL));
        filters.put(TASKS_DASHBOARD_TYPE_FILTER, new ProfileFilterEntity<String>(TASKS_DASHBOARD_TYPE_FILTER, ALL));
        filters.put(TASKS_DASHBOARD_DUE_DATE_FILTER, new ProfileFilterEntity<String>(TASKS_DASHBOARD_DUE_DATE_FILTER, ALL));
        filters.put(TASKS_DASHBOARD_TASK_FILTER, new ProfileFilterEntity<String>(TASKS_DASHBOARD_TASK_FILTER, ALL));
    }

    public static DBAdapter getDbAdapter() {
        return dbAdapter;
    }

    public static void setDbAdapter(DBAdapter adapter) {
        dbAdapter = adapter;
    }

    public static int getSkipMainScreen() {
        return skipMainScreen;
    }

    public static String getRememberEmail() {
        return rememberEmail;
    }

    public static void setRememberEmail(String rememberEmailT) {
        rememberEmail = rememberEmailT;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must have moved it to the profile
     * row; the cursor is not moved or closed here.
     */
    public static void load(Cursor cursor) {
        int skipMainScreenIndex = cursor.getColumnIndex("skip_main_screen");
        int rememberEmailIndex = cursor.getColumnIndex("remember_email");
        int passCodeIndex = cursor.getColumnIndex("pass_code");
        int passCodeTriesIndex = cursor.getColumnIndex("pass_code_tries");
        int viewTypeIndex = cursor.getColumnIndex("view_type");
        int transactionViewTypeMapIndex = cursor.getColumnIndex("transaction_view_type_map");

        skipMainScreen = cursor.getInt(skipMainScreenIndex);
        rememberEmail = cursor.getString(rememberEmailIndex);
        passCode = cursor.getString(passCodeIndex);
        passCodeTries = cursor.getInt(passCodeTriesIndex);
        viewType = cursor.getInt(viewTypeIndex);
        // The flag is stored as an integer; only 1 counts as true, so 0 or any other value gives
        // false.
        transactionViewTypeMap = cursor.getInt(transactionViewTypeMapIndex) == 1;

        // Needs context to be set; without it this line throws after the scalar fields have
        // already been overwritten.
        SharedPreferences settings = context.getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE);
        // Saved enum filters are stored by name() and restored with valueOf, which throws for a
        // name that is not a constant. Example: setFilterValue with RoomStatus.Active saves
        // "Active", and valueOf("Active") returns the same constant here.
        filters.put(TRANSACTION_STATUS_FILTER, new ProfileFilterEntity<RoomStatus>(TRANSACTION_STATUS_FILTER, RoomStatus.valueOf(settings.getString(TRANSACTION_STATUS_FILTER, RoomStatus.Active.name()))));
        filters.put(TRANSACTION_CONTRACT_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CONTRACT_FILTER, settings.getString(TRANSACTION_CONTRACT_FILTER, "all")));
        filters.put(TRANSACTION_OWNED_ONLY_FILTER, new ProfileFilterEntity<String>(TRANSACTION_OWNED_ONLY_FILTER, settings.getString(TRANSACTION_OWNED_ONLY_FILTER, "false")));
        // Same name round trip as the status filter, with Side.all as the fallback when nothing is
        // saved.
        filters.put(TRANSACTION_SIDE_FILTER, new ProfileFilterEntity<Side>(TRANSACTION_SIDE_FILTER, Side.valueOf(settings.getString(TRANSACTION_SIDE_FILTER, Side.all.name()))));
        filters.put(TRANSACTION_CLOSED_TYPE_CLOSED_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CLOSED_TYPE_CLOSED_FILTER, settings.getString(TRANSACTION_CLOSED_TYPE_CLOSED_FILTER, "all")));
        filters.put(TRANSACTION_CLOSED_TYPE_REVIEW_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CLOSED_TYPE_REVIEW_FILTER, settings.getString(TRANSACTION_CLOSED_TYPE_REVIEW_FILTER, "all")));
        filters.put(TRANSACTION_CLOSED_DATE_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CLOSED_DATE_FILTER, settings.getString(TRANSACTION_CLOSED_DATE_FILTER, "all")));
        filters.put(TRANSACTION_REGION_FILTER, new ProfileFilterEntity<String>(TRANSACTION_REGION_FILTER, settings.getString(TRANSACTION_REGION_FILTER, "all")));
        filters.put(TRANSACTION_CREATOR_FILTER, new ProfileFilterEntity<String>(TRANSACTION_CREATOR_FILTER, settings.getString(TRANSACTION_CREATOR_FILTER, "all")));
        filters.put(TRANSACTION_CREATOR_FILTER_Active, new ProfileFilterEntity<String>(TRANSACTION_CREATOR_FILTER_Active, settings.getString(TRANSACTION_CREATOR_FILTER_Active, "all")));
        filters.put(TRANSACTION_CREATOR_FILTER_UnderReview, new ProfileFilterEntity<String>(TRANSACTION_CREATOR_FILTER_UnderReview, settings.getString(TRANSACTION_CREATOR_FILTER_UnderReview, "all")));
        filters.put(TRANSACTION_CREATOR_FILTER_Closed, new ProfileFilterEntity<String>(TRANSACTION_CREATOR_FILTER_Closed, settings.getString(TRANSACTION_CREATOR_FILTER_Closed, "all")));
        filters.put(TRANSACTION_OFFICE_FILTER, new ProfileFilterEntity<String>(TRANSACTION_OFFICE_FILTER, settings.getString(TRANSACTION_OFFICE_FILTER, "all")));
        filters.put(TRANSACTION_MEMBER_FILTER, new ProfileFilterEntity<String>(TRANSACTION_MEMBER_FILTER, settings.getString(TRANSACTION_MEMBER_FILTER, "all")));
        filters.put(TRANSACTION_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_SORT_BY, settings.getString(TRANSACTION_SORT_BY, "Date desc")));
        filters.put(NETWORK_SORT_BY, new ProfileFilterEntity<String>(NETWORK_SORT_BY, settings.getString(NETWORK_SORT_BY, UserArrayList.ORDER_BY_FIRST_NAME_ASC)));
        filters.put(NETWORK_STATUS_FILTER, new ProfileFilterEntity<String>(NETWORK_STATUS_FILTER, settings.getString(NETWORK_STATUS_FILTER, UserArrayList.NETWORK_STATUS_ALL)));
        // Absent preference yields "All" here, not the null the constructor seeds.
        filters.put(NETWORK_LEVEL_FILTER, new ProfileFilterEntity<String>(NETWORK_LEVEL_FILTER, settings.getString(NETWORK_LEVEL_FILTER, "All")));
        filters.put(TRANSACTION_PEOPLE_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_PEOPLE_SORT_BY, settings.getString(TRANSACTION_PEOPLE_SORT_BY, UserArrayList.ORDER_BY_FIRST_NAME_ASC)));
        filters.put(TRANSACTION_DOCUMENT_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_DOCUMENT_SORT_BY, settings.getString(TRANSACTION_DOCUMENT_SORT_BY, DocumentArrayList.ORDER_BY_NAME_ASC)));
        filters.put(TRANSACTION_ENVELOPE_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_ENVELOPE_SORT_BY, settings.getString(TRANSACTION_ENVELOPE_SORT_BY, EnvelopeArrayList.ORDER_BY_STATUS_ASC)));
        filters.put(INBOX_SORT_BY, new ProfileFilterEntity<String>(INBOX_SORT_BY, settings.getString(INBOX_SORT_BY, DocumentArrayList.ORDER_BY_NAME_ASC)));
        filters.put(FOLDER_SORT_BY, new ProfileFilterEntity<String>(FOLDER_SORT_BY, settings.getString(FOLDER_SORT_BY, FolderArrayList.ORDER_BY_NAME_ASC)));
        filters.put(FOLDER_DOCUMENTS_SORT_BY, new ProfileFilterEntity<String>(FOLDER_DOCUMENTS_SORT_BY, settings.getString(FOLDER_DOCUMENTS_SORT_BY, DocumentArrayList.ORDER_BY_NAME_ASC)));
        filters.put(TRANSACTION_TASKS_SORT_BY, new ProfileFilterEntity<String>(TRANSACTION_TASKS_SORT_BY, settings.getString(TRANSACTION_TASKS_SORT_BY, TasksList.ORDER_BY_DUE_DATE_DESC)));
        filters.put(TRANSACTION_TASKS_FILTER, new ProfileFilterEntity<String>(TRANSACTION_TASKS_FILTER, settings.getString(TRANSACTION_TASKS_FILTER, ALL)));
        filters.put(TASKS_DASHBOARD_SORT_BY, new ProfileFilterEntity<String>(TASKS_DASHBOARD_SORT_BY, settings.getString(TASKS_DASHBOARD_SORT_BY, ItemRequiringAttentionList.ORDER_BY_DUE_DATE_DESC)));
        filters.put(TASKS_DASHBOARD_STATUS_FILTER, new ProfileFilterEntity<String>(TASKS_DASHBOARD_STATUS_FILTER, settings.getString(TASKS_DASHBOARD_STATUS_FILTER, ALL)));
        filters.put(TASKS_DASHBOARD_TYPE_FILTER, new ProfileFilterEntity<String>(TASKS_DASHBOARD_TYPE_FILTER, settings.getString(TASKS_DASHBOARD_TYPE_FILTER, ALL)));
        filters.put(TASKS_DASHBOARD_DUE_DATE_FILTER, new ProfileFilterEntity<String>(TASKS_DASHBOARD_DUE_DATE_FILTER, settings.getString(TASKS_DASHBOARD_DUE_DATE_FILTER, ALL)));
        filters.put(TASKS_DASHBOARD_TASK_FILTER, new ProfileFilterEntity<String>(TASKS_DASHBOARD_TASK_FILTER, settings.getString(TASKS_DASHBOARD_TASK_FILTER, ALL)));
    }


    public static String getPassCode() {
        return passCode;
    }

    /**
     * Takes effect in memory, then asks the DB adapter to update the profile right away; a null
     * dbAdapter makes the call throw after the field has changed.
     */
    public static void setPassCode(String passCodeT) {
        passCode = passCodeT;
        dbAdapter.updateProfile();
    }

    public static Integer getPassCodeTries() {
        return passCodeTries;
    }

    /**
     * Unboxes, adds one and reboxes the counter, then persists through the adapter so repeated
     * failures accumulate across restarts.
     */
    public static void increasePassCodeTries(){
        passCodeTries++;
        dbAdapter.updateProfile();
    }

    public static void clearPassCodeTries(){
        passCodeTries = 0;
        dbAdapter.updateProfile();
    }

    public static int getViewType() {
        return viewType;
    }

    /**
     * Choosing map only raises the map flag and keeps the previous list or grid code. Example:
     * viewType 20, setViewType(30) gives flag true and viewType still 20; a later setViewType(10)
     * clears the flag and stores 10.
     */
    public static void setViewType(int v) {
        if (v == VIEW_TYPE_MAP) {
            transactionViewTypeMap = true;
        } else {
            transactionViewTypeMap = false;
            viewType = v;
        }

        dbAdapter.updateProfile();
    }

    public static boolean isTransactionViewTypeMap() {
        return transactionViewTypeMap;
    }

    /**
     * Ignores the map flag, so it can be true while map view is showing.
     */
    public static boolean isList() {
        return viewType == VIEW_TYPE_LIST;
    }

    /**
     * Held only in memory; neither load nor clearPrefs touches it.
     */
    public static String getTransactionFilter() {
        return transactionFilter;
    }

    public static void setTransactionFilter(String tf) {
        transactionFilter = tf;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static void saveBooleanToPreference(String prefsName, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * apply() changes the in-memory preferences at once and writes to disk in the background, so
     * later reads in this process see the value straight away.
     */
    public static void saveStringToPreference(String prefsName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void removeStringFromPreference(String prefsName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns null when the key was never saved or has been removed.
     */
    public static String getStringFromPreference(String prefsName, String key) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    /**
     * False only on a phone in list mode. Example: isTablet false and viewType 10 gives false;
     * viewType 20 gives true; isTablet true gives true for any view type.
     */
    public static boolean isNotPhoneList() {
        if (isTablet || viewType != VIEW_TYPE_LIST) {
            return true;
        }
        return false;
    }

    /**
     * The key must already be in filters (seeded by the constructor or load), otherwise get
     * returns null and this line throws before anything is saved. The in-memory value changes
     * first, then the preference.
     */
    public static void setFilterValue(String key, Object value) {
        filters.get(key).setFilterValue(value);

        String valueStr;
        // Side and RoomStatus values are saved by name so load can rebuild them with valueOf. Any
        // other value is cast to String, so a non-string object throws ClassCastException; a null
        // value passes through as null, which putString treats as removing the key, so load falls
        // back to the default.
        if (value instanceof com.draderio.core.entity.Side) {
            valueStr = ((Side) value).name();
        } else if (value instanceof com.draderio.core.entity.RoomStatus) {
            valueStr = ((RoomStatus) value).name();
        } else {
            valueStr = (String) value;
        }

        saveStringToPreference(PROFILE_PREFS_NAME, key, valueStr);
    }

    /**
     * Returns the string "all" rather than null for an unknown key; for known keys the result may
     * be a RoomStatus, a Side or a String, and callers must cast to match the key.
     */
    public static Object getFilterValue(String key) {
        ProfileFilterEntity profileFilterEntity = filters.get(key);
        if (profileFilterEntity == null) {
            return "all";
        }
        return filters.get(key).getFilterValue();
    }

    public static View getPopupView() {
        return popupView;
    }

    public static void setPopupView(View popupView) {
        ProfileEntity.popupView = popupView;
    }

    /**
     * Wipes both preference stores and then has the adapter reload the profile; because apply
     * updates the in-memory preferences immediately, reads made during that reload already see the
     * cleared stores and fall back to defaults.
     */
    public static void clearPrefs() {
        SharedPreferences.Editor profileEditor = context.getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE).edit();
        profileEditor.clear();
        profileEditor.apply();

        SharedPreferences.Editor foldersVisibilityEditor = context.getSharedPreferences(TRANSACTIONS_TASKLIST_FOLDERS_VISIBILITY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        foldersVisibilityEditor.clear();
        foldersVisibilityEditor.apply();

        dbAdapter.loadProfile();
    }

    /**
     * Parses the comma-joined ids saved for this transaction. A missing key gives "", which
     * StringUtils.split turns into an empty array and so an empty set. Example: "3,7" gives {3,
     * 7}; split also skips empty tokens, so "3,,7" gives the same set. A non-numeric token throws
     * NumberFormatException.
     */
    public static HashSet<Long> getTransactionTaskListFoldersHidden(String transactionId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TRANSACTIONS_TASKLIST_FOLDERS_VISIBILITY_PREFS_NAME, Context.MODE_PRIVATE);
        String visibilityStr = sharedPreferences.getString(transactionId, "");

        String[] visibilityArr = StringUtils.split(visibilityStr, ",");

        HashSet<Long> result = new HashSet<Long>();
        for (String item : visibilityArr) {
            result.add(Long.parseLong(item));
        }

        return result;
    }

    /**
     * Stores the hidden folder ids under the transaction's room id, joined with commas in the
     * format the getter splits apart; an empty collection is saved as "" and read back as an empty
     * set.
     */
    public static void setTransactionTaskListFoldersHidden(TransactionDataStorage transactionDataStorage) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TRANSACTIONS_TASKLIST_FOLDERS_VISIBILITY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(transactionDataStorage.getRoomEntity().getId(), StringUtils.join(transactionDataStorage.getTaskListsFoldersHidden(), ","));
        editor.apply();
    }
}

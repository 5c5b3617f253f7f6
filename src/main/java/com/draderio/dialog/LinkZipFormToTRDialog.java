/*
 * Lets the user link a room to one transaction picked from a single-choice list. The adapter is
 * built from the list passed to newInstance, the OK button reads the checked position, and a link
 * command is sent for that transaction. When it succeeds, the room gets the transaction id and the
 * user's zipForm user name, this dialog closes, and a success dialog appears. The caller's
 * callback runs only when that success dialog's positive button is pressed, and it receives the
 * linked transaction.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.ZipFormRoomsAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.LinkZipFormTransactionCommand;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.ZipFormTransactionEntity;
import com.draderio.core.entity.ZipFormTransactionList;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.DialogUtils;

public class LinkZipFormToTRDialog extends SimpleDialogFragment {
    public static String TAG = LinkZipFormToTRDialog.class.getSimpleName();
    private RoomEntity roomEntity;
    private ZipFormTransactionList zipFormTransactionEntities;
    private ZipFormRoomsAdapter zipFormTransactionsAdapter;
    /**
     * This field is set in newInstance, and LinkZipFormToTRDialog.this.onCallBack below refers to
     * it.
     */
    private OnCallBackImpl onCallBack;
    /**
     * Assigned later in onCreateView and read by the OK click, which can only happen once the view
     * exists.
     */
    private ListView listView;

    public static LinkZipFormToTRDialog newInstance(RoomEntity roomEntity,
                                                    ZipFormTransactionList zipFormTransactionEntities, OnCallBackImpl onCallBack) {
        LinkZipFormToTRDialog linkZipFormToTRDialog = new LinkZipFormToTRDialog();
        linkZipFormToTRDialog.init(R.string.cancel, R.string.link, R.string.link_to_tr_zipform, onCallBack);
        linkZipFormToTRDialog.roomEntity = roomEntity;
        linkZipFormToTRDialog.zipFormTransactionEntities = zipFormTransactionEntities;
        linkZipFormToTRDialog.onCallBack = onCallBack;

        return linkZipFormToTRDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // A new adapter is made from the stored transaction list each time the view is created.
        zipFormTransactionsAdapter = new ZipFormRoomsAdapter(getActivity(), zipFormTransactionEntities);
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        final View mRoot = inflater.inflate(R.layout.dlg_select_from_list_view2, container, false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // A null array, an empty array or a first entry marked false all count as no
                // choice, and the user gets a warning instead.
                if (checked == null || checked.size() == 0 ||
                        !checked.valueAt(0)) {
                    SimpleDialog warning = DialogUtils.create(getActivity(), "", getString(R.string.select_transaction));
                    warning.show();
                } else {
                    final ZipFormTransactionEntity zipFormTransactionEntity = zipFormTransactionsAdapter
                            .getItem(checked.keyAt(0));
                    new CommonCommandTask<>(new LinkZipFormTransactionCommand(roomEntity.getId(),
                            zipFormTransactionEntity.getId()),
                            new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(RootEntity rootEntity) {
                                    roomEntity.setZipFormTransactionId(zipFormTransactionEntity.getId());
                                    // The user name comes from the signed-in user, not from the
                                    // transaction.
                                    roomEntity.setZipFormUserName(UserData.getInstance().getUser().getZipFormUserName());
                                    // This dialog is dismissed before the success dialog is built
                                    // and shown.
                                    dismiss();
                                    final SimpleDialog successDialog = DialogUtils.create(getActivity(),
                                            getResources().getString(R.string.transaction_link_successful),
                                            getResources().getString( R.string.transaction_link_successful_text,
                                                    zipFormTransactionEntity.getName()));
                                    successDialog.setPositiveButton(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            successDialog.cancel();
                                            // The caller hears of the link only after this button
                                            // is pressed, and it receives the transaction entity
                                            // rather than the command's RootEntity.
                                            LinkZipFormToTRDialog.this.onCallBack.onCallBack(zipFormTransactionEntity);
                                        }
                                    });
                                    successDialog.show();
                                }
                            }).execute();
                }
            }
        });

        ((TextView) mRoot.findViewById(R.id.spinner_text)).setText(R.string.link_to_tr_zipform_text);
        listView = (ListView) mRoot.findViewById(R.id.spinner_listview);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(zipFormTransactionsAdapter);
        TextView emptyTextView = (TextView) mRoot.findViewById(R.id.empty_list_item);
        emptyTextView.setText(R.string.no_zipform_transactions);
        listView.setEmptyView(emptyTextView);

        // With no transactions, only the empty text shows, and the OK button is hidden but keeps
        // its space.
        if (zipFormTransactionsAdapter.getCount() == 0) okButton.setVisibility(View.INVISIBLE);

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }
}

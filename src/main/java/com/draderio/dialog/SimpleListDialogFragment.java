/*
 * Shows a list from a caller-supplied adapter in a dialog and reports the tapped item. A factory
 * sets the adapter, title and callbacks directly on a new instance. The optional setters for
 * empty-list text, instruction text and title clicks must also run before onCreateView, which
 * reads them once. Tapping a row passes adapter.getItem(position) to the callback and dismisses;
 * cancel calls the cancel callback with null, then dismisses.
 */
package com.draderio.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.OnCallBackImpl;

public class SimpleListDialogFragment extends BaseDialogFragment {
    public static String TAG = SimpleListDialogFragment.class.getSimpleName();

    private ListAdapter listAdapter;

    private OnCallBackImpl cancelCallBack;
    private OnCallBackImpl onCallBack;

    private String title;
    private TextView titleTextView;
    private View.OnClickListener titleClickListener;

    private String spinnerText;

    /**
     * Shown in place of the list when the adapter has no items; defaults to an empty string.
     */
    private String emptyListText = "";


    /**
     * Resolves the title resource through the profile's context and sets no cancel callback.
     */
    public static SimpleListDialogFragment newInstance(ListAdapter listAdapter, int titleResource,
                                                       OnCallBackImpl onCallBack) {
        return newInstance(listAdapter
                , ProfileEntity.getContext().getString(titleResource)
                , onCallBack, null);
    }

    public static SimpleListDialogFragment newInstance(ListAdapter listAdapter, String title,
                                                       OnCallBackImpl onCallBack, OnCallBackImpl cancelCallBack) {
        SimpleListDialogFragment dialog = new SimpleListDialogFragment();
        dialog.listAdapter = listAdapter;
        dialog.onCallBack = onCallBack;
        dialog.cancelCallBack = cancelCallBack;

        dialog.title = title;
        return dialog;
    }

    public static SimpleListDialogFragment newInstance(ListAdapter listAdapter, String title,
                                                       OnCallBackImpl onCallBack) {
        return newInstance(listAdapter, title, onCallBack, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.dlg_select_from_list_view, container, false);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        Button cancelBtn = (Button) mRoot.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) mRoot.findViewById(R.id.ok_btn);
        // There is no OK step: a row tap both chooses and closes.
        okBtn.setVisibility(View.GONE);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelCallBack != null) {
                    cancelCallBack.onCallBack(null);
                }
                dismiss();
            }
        });

        titleTextView = (TextView) mRoot.findViewById(R.id.dialog_title);

        // Read at view creation, so setCancelable must be called before the dialog is shown for
        // the cancel button to be hidden.
        if (!isCancelable()) {
            cancelBtn.setVisibility(View.GONE);
        }

        titleTextView.setText(title);
        if (titleClickListener != null) {
            titleTextView.setOnClickListener(titleClickListener);
        }
        ListView listView = (ListView) mRoot.findViewById(R.id.spinner_listview);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Requires a non-null onCallBack; the adapter's item object, not its position, is
                // passed on.
                onCallBack.onCallBack(listAdapter.getItem(position));
                dismiss();
            }
        });

        // The instruction text view stays hidden unless setInstructionText gave a non-null value.
        if (spinnerText == null) {
            mRoot.findViewById(R.id.spinner_text).setVisibility(View.GONE);
        } else {
            ((TextView) mRoot.findViewById(R.id.spinner_text)).setText(spinnerText);
        }
        // The count is checked once here, so items added later do not hide the empty message.
        if (listAdapter.getCount() == 0) {
            ((TextView) mRoot.findViewById(R.id.empty_list_item)).setText(emptyListText);
            mRoot.findViewById(R.id.empty_list_item).setVisibility(View.VISIBLE);
        }
        return mRoot;
    }

    public void setEmptyListText(String emptyListText) {
        this.emptyListText = emptyListText;
    }


    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setOnTitleClickListener(View.OnClickListener onClickListener) {
        titleClickListener = onClickListener;
    }

    public void setInstructionText(String text) {
        spinnerText = text;
    }



}

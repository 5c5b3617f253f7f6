/*
 * Shows a read-only list of item comments in a dialog whose only button is Close.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.adapter.CommentsAdapter;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ItemCommentsEntity;

public class CommentsDialog extends SimpleDialogFragment {
    public static String TAG = CommentsDialog.class.getSimpleName();

    private ArrayListEntity<ItemCommentsEntity> comments;
    private CommentsAdapter commentsAdapter;

    public static CommentsDialog newInstance(ArrayListEntity<ItemCommentsEntity> comments) {
        CommentsDialog dialog = new CommentsDialog();

        // The only label is Close on the first button, the title is comments, and no callback is
        // set.
        dialog.init(
                R.string.close,
                null,
                R.string.comments,
                false,
                false,
                null
        );

        dialog.comments = comments;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        View mRoot = inflater.inflate(R.layout.dlg_comments_view, dialogContent);

        View roomView = mRoot.findViewById(R.id.room);
        View docView = mRoot.findViewById(R.id.doc);
        View checklistView = mRoot.findViewById(R.id.tasklist);

        ListView commentsListView = (ListView) mRoot.findViewById(R.id.comments_list_view);

        // The shared comments layout also holds room, document and task list sections. All three
        // are hidden, so only the list shows.
        roomView.setVisibility(View.GONE);
        docView.setVisibility(View.GONE);
        checklistView.setVisibility(View.GONE);

        // The adapter works directly on the comments list passed to newInstance.
        commentsAdapter = new CommentsAdapter(getActivity(), comments);

        commentsListView.setAdapter(commentsAdapter);

        return parentView;
    }
}

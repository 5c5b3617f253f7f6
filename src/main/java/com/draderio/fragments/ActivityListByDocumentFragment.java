/*
 * Shows the activity history of one document, either as a dialog or embedded in a layout. The
 * style and which header parts are visible depend on whether the device is a tablet and whether
 * the fragment is shown as a dialog. The list adapter lives in a static field. newInstance stores
 * a caller-supplied adapter there, or null. When that field is null, onCreateView builds a new
 * adapter and fetches the document's activities through GetDocumentActivityCommand. Because the
 * field is static, every instance shares it until the next newInstance call sets it again.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.DocumentActivityAdapter;
import com.draderio.core.api.GetDocumentActivityCommand;
import com.draderio.core.entity.ActivityList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.helper.DocumentHelper;
import com.draderio.widget.FButton;

import java.util.ArrayList;

public class ActivityListByDocumentFragment extends DialogFragment {
    public static String TAG = ActivityListByDocumentFragment.class.getSimpleName();
    /**
     * Static so newInstance can set it before the fragment shows. Each newInstance call overwrites
     * it, and the one-argument overload writes null, which forces a fresh fetch.
     */
    public static DocumentActivityAdapter documentActivityAdapter;
    /**
     * Set only by newInstance, not restored from arguments; onCreateView uses it without a null
     * check.
     */
    private DocumentEntity documentEntity;

    public static ActivityListByDocumentFragment newInstance(DocumentEntity documentEntity) {
        return newInstance(documentEntity, null);
    }

    public static ActivityListByDocumentFragment newInstance(DocumentEntity documentEntity, DocumentActivityAdapter listAdapter) {
        ActivityListByDocumentFragment activityListByDocument = new ActivityListByDocumentFragment();
        documentActivityAdapter = listAdapter;
        activityListByDocument.documentEntity = documentEntity;
        return activityListByDocument;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones get the full app theme and tablets a dialog style, both without a frame.
        if (!ProfileEntity.isTablet) {
            setStyle(STYLE_NO_FRAME, R.style.DraderioTheme);
        } else {
            setStyle(STYLE_NO_FRAME, R.style.DraderioDialog);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.document_activity_fragment, container, false);
        ImageView docIcon = (ImageView) mRoot.findViewById(R.id.doc_icon);
        TextView docName = (TextView) mRoot.findViewById(R.id.title);
        TextView docOwner = (TextView) mRoot.findViewById(R.id.doc_owner);
        TextView docSize = (TextView) mRoot.findViewById(R.id.doc_size);
        FButton closeBtn = (FButton) mRoot.findViewById(R.id.close_btn);
        FButton backBtn = (FButton) mRoot.findViewById(R.id.back_btn);
        docIcon.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));
        docName.setText(documentEntity.getName());
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityListByDocumentFragment.this.getDialog().dismiss();
            }
        });
        // On tablets the non-dialog block and the divider are hidden first. The phone dialog
        // branch below shows the divider again.
        if (ProfileEntity.isTablet) {
            mRoot.findViewById(R.id.not_dialog_content).setVisibility(View.GONE);
            mRoot.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        // getShowsDialog is true when the fragment is displayed through show(), and getDialog()
        // returns a dialog only then, so the window call stays inside this check.
        if (getShowsDialog()) {
            mRoot.findViewById(R.id.dialog_header).setVisibility(View.VISIBLE);
            getDialog().getWindow().setGravity(49);
            // Phone dialog: the size is hidden, the owner line is filled from the entity, and the
            // close button is swapped for a back button that dismisses the same way.
            if (!ProfileEntity.isTablet) {
                docSize.setVisibility(View.GONE);
                docOwner.setText(documentEntity.getString(3));
                closeBtn.setVisibility(View.GONE);
                backBtn.setVisibility(View.VISIBLE);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ActivityListByDocumentFragment.this.getDialog().dismiss();
                    }
                });
                mRoot.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
        ListView listView = (ListView) mRoot.findViewById(R.id.activity_listview);
        // The new adapter starts with an empty list. The task fills it asynchronously, and the
        // callback clears it, loads the result and notifies the list, which by then already has
        // this adapter set.
        if (documentActivityAdapter == null) {
            final DocumentActivityAdapter requestAdapter = new DocumentActivityAdapter(getActivity(), documentEntity, new ArrayList<>(), getFragmentManager());
            documentActivityAdapter = requestAdapter;
            // execute gets an empty String array because the command carries its own document id.
            new CommonCommandTask<>(new GetDocumentActivityCommand(documentEntity.getId()), new OnCallBackImpl<ActivityList>() {
                public void onCallBack(ActivityList activityEntityList) {
                    requestAdapter.clear();
                    requestAdapter.setActivityEntityList(activityEntityList);
                    requestAdapter.notifyDataSetChanged();
                }
            }).execute(new String[0]);
        }
        // Runs for a supplied adapter and a new one alike, so the adapter's dialog flag matches
        // how this instance is displayed.
        documentActivityAdapter.setDialog(getShowsDialog());
        listView.setAdapter(documentActivityAdapter);
        return mRoot;
    }
}

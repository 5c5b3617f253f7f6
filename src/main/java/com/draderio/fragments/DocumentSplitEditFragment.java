/*
 * Shows a document's page thumbnails in a draggable grid and lets the user either edit the pages
 * or split them into named new documents, depending on the mode given to newInstance. onCreateView
 * builds the toolbar and grid, then requests the thumbnails. When they arrive, processThumbnails
 * builds the adapter and attaches the listeners for the current mode, so every handler relies on
 * docThumbnailAdapter existing. A touch listener on the grid stores the touch point in
 * MainActivity's static fields, and the item-click handlers compare that point with the tapped
 * cell's check mark to tell a check-mark tap from a plain tap. Both save paths run an
 * EditPdfDocumentCommand with the document id, the adapter and a list of target names, then pop
 * this fragment and call the listener with 1.
 */
package com.draderio.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draderio.MainActivity;
import com.draderio.R;
import com.draderio.adapter.DocThumbnailAdapter;
import com.draderio.adapter.SimpleListAdapter;
import com.draderio.core.api.EditPdfDocumentCommand;
import com.draderio.core.api.GetDocumentThumbnailsCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.DocumentThumbnail;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.SplitDocumentName;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.SimpleDialogFragment;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.SortFilterPopup;
import com.draderio.widget.dynamicgrid.DynamicGridView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class DocumentSplitEditFragment extends BaseFragment {
    public static String TAG = DocumentSplitEditFragment.class.getSimpleName();
    DocThumbnailAdapter docThumbnailAdapter;
    DynamicGridView thumbnailView;
    /**
     * Called with the value 1 after either save succeeds, right after this fragment has been
     * popped off the back stack.
     */
    OnCallBackImpl documentListOnCallBack;
    LayoutInflater inflater;
    Button backButton;
    Button saveBtn;
    View bottomBarView;
    View selectAllBtn;
    View leftRotationBtn;
    View rightRotationBtn;
    View rotation180Btn;
    View removePageBtn;
    /**
     * Compared with DocThumbnailAdapter.EDIT_MODE and SPLIT_MODE. Any value other than EDIT_MODE
     * gets the split listeners in processThumbnails, while the title is set only for those two
     * values.
     */
    int mode;
    private DocumentEntity documentEntity;
    /**
     * Holds the most recent split-name popup so onConfigurationChanged can close it; each
     * check-mark tap in split mode replaces it with a new popup.
     */
    SortFilterPopup popUp;
    /**
     * Split targets created in this fragment, in order. Each entry's position equals its 1-based
     * index, which the add and remove handlers maintain. The list outlives individual popups, so a
     * name entered for one page can be picked for another.
     */
    ArrayList<SplitDocumentName> documentNames = new ArrayList<SplitDocumentName>();

    /**
     * Sets the fields directly rather than through an arguments Bundle, so the document, mode and
     * callback exist only on an instance made here. onCreateView reads documentEntity at once, and
     * the save handlers call documentListOnCallBack.
     */
    public static DocumentSplitEditFragment newInstance(DocumentEntity documentEntity, int mode, OnCallBackImpl documentListOnCallBack) {
        DocumentSplitEditFragment mainFragment = new DocumentSplitEditFragment();
        mainFragment.documentEntity = documentEntity;
        mainFragment.mode = mode;
        mainFragment.documentListOnCallBack = documentListOnCallBack;
        return mainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // mRoot is the inherited root reference; hideKeyboard and the popup placement reuse it
        // later, so it must be set before any handler runs.
        mRoot = inflater.inflate(R.layout.document_edit_split_layout, container, false);
        backButton = (Button)mRoot.findViewById(R.id.back_btn);
        saveBtn = (Button)mRoot.findViewById(R.id.save_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the editor without saving; unsaved page changes exist only in this
                // fragment's adapter and are dropped with it.
                getFragmentManager().popBackStackImmediate();
            }
        });

        TextView titleTextView = (TextView)mRoot.findViewById(R.id.title);

        // The title inserts the document name into a mode-specific string; a mode matching neither
        // constant keeps the layout's default title.
        if (mode == DocThumbnailAdapter.EDIT_MODE) {
            titleTextView.setText(getString(R.string.edit_documet, documentEntity.getName()));
        } else if (mode == DocThumbnailAdapter.SPLIT_MODE) {
            titleTextView.setText(getString(R.string.split_documet, documentEntity.getName()));
        }

        thumbnailView = (DynamicGridView)mRoot.findViewById(R.id.thumbnail_view);
        // The column count is applied before any adapter exists, so the grid already has its final
        // layout when processThumbnails fills it.
        thumbnailView.setNumColumns(getColumnsCount());
        bottomBarView = mRoot.findViewById(R.id.bottom_bar);

        // Each editor fetches its own thumbnails and keeps them off the entity, so unsaved page
        // edits and name assignments do not carry over. processThumbnails runs after the grid view
        // exists.
        new CommonCommandTask<ArrayListEntity<DocumentThumbnail>>(new GetDocumentThumbnailsCommand(documentEntity.getId()), new OnCallBackImpl<ArrayListEntity<DocumentThumbnail>>(){
            @Override
            public void onCallBack(ArrayListEntity<DocumentThumbnail> thumbnails) {
                processThumbnails(thumbnails);
            }
        }).execute();

        return mRoot;
    }

    public void hideKeyboard() {
        Helper.hideKeyboardTimer(getActivity(), mRoot);
    }

    /**
     * Phones use one fixed column count. Tablets choose between the portrait and landscape counts
     * by the current orientation, so the result can change after a rotation.
     */
    public int getColumnsCount() {
        if (!ProfileEntity.isTablet) {
            return DocumentThumbnail.THUMBNAILS_COUNT_PHONE;
        } else {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? DocumentThumbnail.THUMBNAILS_COUNT_PORTRAIT : DocumentThumbnail.THUMBNAILS_COUNT_LANDSCAPE;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skips the update until thumbnails are loaded, since docThumbnailAdapter is still null
        // before then. The adapter and the grid both get the new count so the cell sizing and the
        // grid layout agree.
        if (docThumbnailAdapter != null && docThumbnailAdapter.getCount() > 0) {
            docThumbnailAdapter.setColumnCount(getColumnsCount());
            thumbnailView.setNumColumns(getColumnsCount());
            // An open name popup is closed rather than left positioned for the old layout.
            if (popUp != null && popUp.isShowing()) {
                popUp.dismiss();
            }
        }
    }

    /**
     * Runs from the thumbnail task callback after onCreateView has set thumbnailView, saveBtn and
     * bottomBarView. The adapter built here is the one that every later handler and both save
     * commands read.
     */
    public void processThumbnails(ArrayListEntity<DocumentThumbnail> thumbnails) {
        docThumbnailAdapter = new DocThumbnailAdapter(getActivity(), thumbnails, getColumnsCount(), mode);
        thumbnailView.setAdapter(docThumbnailAdapter);

        thumbnailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);

                // X is kept relative to the grid, while Y is shifted by the grid's top on screen:
                // a touch 50 px down a grid whose top is at screen y 200 gives touchY 250.
                // Returning false leaves the event to the grid, so its click and long-click
                // listeners still fire and read these values.
                MainActivity.touchX = (int) event.getX();
                MainActivity.touchY = (int) event.getY() + location[1];
                return false;
            }
        });

        if (mode == DocThumbnailAdapter.EDIT_MODE) {

            thumbnailView.setOnDropListener(new DynamicGridView.OnDropListener() {
                @Override
                public void onActionDrop() {
                    // After a drag ends, this leaves drag mode so the next tap is handled as an
                    // ordinary click again.
                    thumbnailView.stopEditMode();
                }
            });

            thumbnailView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Starts dragging from the pressed cell. Returning true consumes the long
                    // press so no item click follows it.
                    thumbnailView.startEditMode(position);
                    return true;
                }
            });

            thumbnailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ImageView checkMark = ((DocThumbnailAdapter.Cache)view.getTag()).checkMark;
                    Rect rect = new Rect();
                    checkMark.getGlobalVisibleRect(rect);

                    // The check mark's visible bounds decide the tap type. A touch inside them
                    // toggles the page's mark, and a touch anywhere else in the cell goes to
                    // selectItem.
                    boolean isCheckMark = rect.contains(MainActivity.touchX, MainActivity.touchY);

                    if (!isCheckMark) {
                        docThumbnailAdapter.selectItem(position);
                    } else {
                        DocumentThumbnail documentThumbnail = docThumbnailAdapter.getItem(position);
                        // A page marked removed is restored by its check mark instead of being
                        // selected. Otherwise the tap adds the page to the adapter's selected list
                        // or drops it from that list, and the grid is refreshed to show the
                        // change.
                        if (documentThumbnail.isRemoved()){
                            documentThumbnail.setIsRemoved(false);
                            docThumbnailAdapter.notifyDataSetChanged();
                        } else{
                            if (docThumbnailAdapter.getSelected().contains(documentThumbnail)) {
                                docThumbnailAdapter.getSelected().remove(documentThumbnail);
                                docThumbnailAdapter.notifyDataSetChanged();
                            } else {
                                docThumbnailAdapter.getSelected().add(documentThumbnail);
                                docThumbnailAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks saving when every page is marked removed, for example a three-page
                    // document with all three removed; a single kept page is enough to continue.
                    boolean atLeastOnePage = false;
                    for (DocumentThumbnail documentThumbnail : docThumbnailAdapter.getItems()) {
                        if (!documentThumbnail.isRemoved()) {
                            atLeastOnePage = true;
                            break;
                        }
                    }

                    if (!atLeastOnePage) {
                        DialogUtils.create(getActivity(), R.string.validation_message, R.string.at_least_one_page_required)
                                .show();
                    } else {
                        final SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
                        dialogFragment.setOnCreateViewAdditional(new OnCallBackImpl<ViewGroup>() {
                            @Override
                            public void onCallBack(ViewGroup dialogView) {
                                // The extra name field is added when the dialog view is created.
                                // It proposes the current document name followed by " - " and the
                                // localized copy word.
                                View addView = inflater.inflate(R.layout.save_document_edits_layout, null);
                                ((ViewGroup) dialogView.findViewById(R.id.dialog_content)).addView(addView);

                                ((EditText) dialogView.findViewById(R.id.new_document_name)).setText(documentEntity.getName() + " - " + getString(R.string.copy));
                            }
                        });

                        dialogFragment.init(R.string.cancel, R.string.save, R.string.save_document_edits, R.string.save_document_edits_text, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                ArrayList<SplitDocumentName> documents = new ArrayList<SplitDocumentName>();
                                // The typed name is trimmed, so a name made only of spaces becomes
                                // empty and is rejected with a validation dialog.
                                String newDocument = StringUtils.trim(((EditText)dialogFragment.getDialogContent().findViewById(R.id.new_document_name)).getText().toString());
                                if (StringUtils.isEmpty(newDocument)) {
                                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.document_name_is_required)
                                            .show();
                                } else {
                                    // Edit mode always saves to a single new document at position
                                    // 1. The adapter is handed to the command as it is, with
                                    // whatever order, rotations and removal marks it holds at this
                                    // moment.
                                    documents.add(new SplitDocumentName(newDocument, 1));
                                    new CommonCommandTask<DocumentArrayList>(new EditPdfDocumentCommand(documentEntity.getId(), docThumbnailAdapter, documents), new OnCallBackImpl<DocumentArrayList>() {
                                        @Override
                                        public void onCallBack(DocumentArrayList documentEntities) {
                                            // On success the dialog closes, this editor leaves the
                                            // back stack, and the list screen is notified with 1.
                                            dialogFragment.dismiss();
                                            getFragmentManager().popBackStackImmediate();
                                            documentListOnCallBack.onCallBack(1);
                                        }
                                    }).execute();
                                }
                            }
                        });

                        dialogFragment.show(getFragmentManager(), null);
                    }
                }
            });

            // The bottom toolbar with selection, rotation and removal actions is shown only in
            // edit mode.
            bottomBarView.setVisibility(View.VISIBLE);

            selectAllBtn = mRoot.findViewById(R.id.select_all_btn);
            leftRotationBtn = mRoot.findViewById(R.id.left_rotation);
            rightRotationBtn = mRoot.findViewById(R.id.right_rotation);
            rotation180Btn = mRoot.findViewById(R.id.rotation180);
            removePageBtn = mRoot.findViewById(R.id.remove_page);

            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection, rotation and removal all act through the adapter, which refreshes
                    // the grid itself.
                    docThumbnailAdapter.selectAll();
                }
            });
            leftRotationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three rotation buttons pass -90, 90 and 180 to the same adapter call.
                    docThumbnailAdapter.rotateSelected(-90);
                }
            });
            rightRotationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    docThumbnailAdapter.rotateSelected(90);
                }
            });
            rotation180Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    docThumbnailAdapter.rotateSelected(180);
                }
            });
            removePageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    docThumbnailAdapter.removePage();
                }
            });

        } else {

            // In split mode a plain tap goes to selectItem, while a check-mark tap opens a popup
            // for choosing this page's target document.
            thumbnailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int gridPosition, long id) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);

                    ImageView checkMark = ((DocThumbnailAdapter.Cache)view.getTag()).checkMark;
                    Rect rect = new Rect();
                    checkMark.getGlobalVisibleRect(rect);

                    boolean isCheckMark = rect.contains(MainActivity.touchX, MainActivity.touchY);

                    if (!isCheckMark) {
                        docThumbnailAdapter.selectItem(gridPosition);
                    } else {
                        // The tapped page is passed to selectItem with false before the popup is
                        // built.
                        docThumbnailAdapter.selectItem(gridPosition, false);

                        final View popupView = inflater.inflate(R.layout.split_document_popup, null, false);
                        final View footer = inflater.inflate(R.layout.split_document_popup_footer, null, false);
                        // A new popup, list and adapter are built on every check-mark tap. Only
                        // documentNames carries state between taps.
                        popUp = new SortFilterPopup(popupView, R.string.empty);

                        ListView namesList = (ListView)popupView.findViewById(R.id.document_names_listview);
                        final EditText editText = (EditText)footer.findViewById(R.id.new_document);
                        namesList.addFooterView(footer);
                        final SimpleListAdapter adapter = new SimpleListAdapter(getActivity(), R.layout.removable_simple_list_item,
                                R.id.text_view, documentNames) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View viewT = super.getView(position, convertView, parent);
                                TextView textView = (TextView) viewT.findViewById(R.id.text_view);
                                // Rows read as numbered entries, so the second name shows as "2.
                                // Name". The number comes from the row index, not the stored
                                // position; the remove handler keeps the two equal.
                                textView.setText(String.format("%s. %s", position + 1, textView.getText()));

                                return viewT;
                            }
                        };
                        namesList.setAdapter(adapter);
                        // Tags the list with the name currently assigned to this page, which may
                        // be null.
                        namesList.setTag(docThumbnailAdapter.getItem(gridPosition).getDocumentName());
                        adapter.setRemovable(true, new OnCallBackImpl<Integer>() {
                            @Override
                            public void onCallBack(int position) {
                                // Removing a name also clears it from every page that pointed at
                                // it, then renumbers the rest from 1. With A(1), B(2), C(3),
                                // removing B leaves A(1), C(2). Both adapters refresh so the grid
                                // labels and the popup rows match.
                                Object removableObject = adapter.getItem(position);
                                ArrayList<Object> lists = adapter.getItems();
                                lists.remove(removableObject);
                                documentNames.remove(removableObject);

                                for (DocumentThumbnail documentThumbnail : docThumbnailAdapter.getItems()) {
                                    if (removableObject.equals(documentThumbnail.getDocumentName())) {
                                        documentThumbnail.setDocumentName(null);
                                    }
                                }

                                int i = 1;
                                for (SplitDocumentName documentName : documentNames) {
                                    documentName.setPosition(i);
                                    i++;
                                }

                                docThumbnailAdapter.notifyDataSetChanged();
                                adapter.notifyDataSetChanged();
                            }
                        }, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object viewHolder) {
                                // The second callback casts what it receives to SplitDocumentName,
                                // assigns it to the tapped page and closes the popup.
                                SplitDocumentName object = (SplitDocumentName)viewHolder;
                                docThumbnailAdapter.setDocumentName(gridPosition, object);
                                hideKeyboard();
                                popUp.dismiss();
                            }
                        });
                        namesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Takes the name at the clicked row's index in documentNames,
                                // assigns it to the tapped page and closes the popup.
                                docThumbnailAdapter.setDocumentName(gridPosition, documentNames.get(position));
                                hideKeyboard();
                                popUp.dismiss();
                            }
                        });

                        final TextView noneTextView = (TextView)footer.findViewById(R.id.none_document);
                        noneTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noneTextView.clearFocus();
                                // Choosing none sets the page's name to null, so the split save
                                // step finds no name on that page.
                                docThumbnailAdapter.setDocumentName(gridPosition, null);
                                hideKeyboard();
                                editText.clearFocus();
                                popUp.dismiss();
                            }
                        });

                        TextView addTextView = (TextView)footer.findViewById(R.id.add_document);
                        addTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Blank input is ignored and the popup stays open. A new name gets
                                // the next position, so with two names already listed it gets 3;
                                // it is then appended to documentNames and assigned to the tapped
                                // page.
                                String newDocument = StringUtils.trim(editText.getText().toString());
                                if (!StringUtils.isEmpty(newDocument)) {
                                    SplitDocumentName splitDocumentName = new SplitDocumentName(newDocument, documentNames.size() + 1);
                                    documentNames.add(splitDocumentName);
                                    docThumbnailAdapter.setDocumentName(gridPosition, splitDocumentName);
                                    hideKeyboard();
                                    editText.clearFocus();
                                    popUp.dismiss();
                                }
                            }
                        });

                        // Runs on every dismissal, so the keyboard, TabsFragment's dark frame and
                        // the input focus are reset whichever way the popup closes.
                        popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                hideKeyboard();
                                TabsFragment.hideDarkFrame();
                                editText.clearFocus();
                            }
                        });

                        location = new int[2];

                        View anchor = view.findViewById(R.id.checkmark);
                        anchor.getLocationOnScreen(location);

                        // The width comes from a dimension resource and the height is a fixed 300
                        // dp converted to pixels. The popup is placed relative to the tapped
                        // cell's check mark.
                        popUp.setWidth(ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.sort_filter_popup_width));
                        popUp.setHeight(Helper.convertDpToPixel(300));
                        popUp.showAtLocationAnchor(mRoot, anchor);
                    }
                }
            });

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects each page's target name. A name shared by several pages appears
                    // once per page here.
                    ArrayList<SplitDocumentName> newDocuments = new ArrayList<SplitDocumentName>();
                    for (DocumentThumbnail documentThumbnail : docThumbnailAdapter.getItems()) {
                        if (documentThumbnail.getDocumentName() != null) {
                            newDocuments.add(documentThumbnail.getDocumentName());
                        }
                    }

                    // Keeps the order of documentNames but only names that some page still uses,
                    // once each. With names A, B, C and pages set to A, A, C, the dialog and the
                    // command get [A, C].
                    final ArrayList<SplitDocumentName> documentNamesFiltered = new ArrayList<SplitDocumentName>();
                    for (SplitDocumentName doc : documentNames) {
                        if (newDocuments.contains(doc)) {
                            documentNamesFiltered.add(doc);
                        }
                    }

                    final ListAdapter listAdapter = new SimpleListAdapter<SplitDocumentName>(getActivity(), R.layout.save_new_documents_item,
                            R.id.document_name, documentNamesFiltered);
                    final SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
                    dialogFragment.setOnResumeAdditional(new OnCallBackImpl() {
                        @Override
                        public void onCallBack() {
                            ViewGroup dialogContentView = dialogFragment.getDialogContent();
                            // The list is inflated into the dialog's content area in the dialog's
                            // resume step, when that content view can be looked up.
                            View viewAdd = inflater.inflate(R.layout.save_new_documents_layout, dialogContentView);
                            ListView listView = (ListView)viewAdd.findViewById(R.id.new_documents);
                            listView.setAdapter(listAdapter);
                        }
                    });

                    // With no named pages, the dialog gets null instead of a save label and shows
                    // the empty-case message.
                    boolean existNotEmptyDocuments = documentNamesFiltered.size() > 0;
                    dialogFragment.init(R.string.cancel, existNotEmptyDocuments ? R.string.save : null, R.string.save_new_documents,
                            existNotEmptyDocuments ? R.string.save_new_documents_text : R.string.save_new_documents_empty_text, new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            // Only the filtered names are passed to the command, and the success
                            // steps match edit mode.
                            new CommonCommandTask<DocumentArrayList>(new EditPdfDocumentCommand(documentEntity.getId(), docThumbnailAdapter, documentNamesFiltered),
                                    new OnCallBackImpl<DocumentArrayList>() {
                                @Override
                                public void onCallBack(DocumentArrayList documentEntities) {
                                    dialogFragment.dismiss();
                                    getFragmentManager().popBackStackImmediate();
                                    documentListOnCallBack.onCallBack(1);
                                }
                            }).execute();
                        }
                    });

                    dialogFragment.show(getFragmentManager(), null);
                }
            });

            // Split mode hides the edit toolbar, so pages can only be assigned to names, not
            // rotated or removed.
            bottomBarView.setVisibility(View.GONE);
        }
    }

}

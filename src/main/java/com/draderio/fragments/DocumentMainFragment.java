/*
 * Shows one document inside the document screen and drives everything that can be done to it from
 * there. The viewer depends on file type: bmp, png and gif are downloaded and decoded into an
 * ImageView; jpg is downloaded and loaded as a local file in the WebView; every other type goes
 * through the preview URL in the WebView, with virtual documents refreshed on the server first.
 * newInstance hands in the parent DocumentFragment, the shared TransactionDataStorage and a
 * callback into the document list. onCreateView builds all listeners and then calls
 * refreshDocumentFlags, which reloads the document and rebuilds both action menus in
 * updateButtons. Signing runs sign button, then getTempDocument (fills tempFile), then
 * prepareSigners, then startSignActivity, and onActivityResult updates cached counts and pops this
 * screen.
 */
package com.draderio.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draderio.BaseActivity;
import com.draderio.CopyDocumentFragment;
import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.DocThumbnailAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.GetDocumentDetailCommand;
import com.draderio.core.api.GetDocumentThumbnailsCommand;
import com.draderio.core.api.GetUsersInRoomCommand;
import com.draderio.core.api.UpdateVirtualDocumentCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.DocTaskEntity;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.DocumentSource;
import com.draderio.core.entity.DocumentThumbnail;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TasksList;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.core.task.SaveDocumentTask;
import com.draderio.dialog.ApproveRejectSubmitDialog;
import com.draderio.dialog.AssignDocumentDialog;
import com.draderio.dialog.DSEnvelopePeopleDialog;
import com.draderio.dialog.DeleteDocumentDialog;
import com.draderio.dialog.EmailDocumentDialog;
import com.draderio.dialog.FaxDocumentDialog;
import com.draderio.dialog.LinkDocuSignDialog;
import com.draderio.dialog.RenameDocumentDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.utils.IOUtils;
import com.draderio.utils.LogUtils;
import com.draderio.widget.dynamicgrid.DynamicGridView;
import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.TempRecipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.bizobj.UserProfile;
import com.dalvoza.dataaccess.AccountManager;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.dataaccess.ProfileManager;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;
import com.dalvoza.ink.SigningActivity;
import com.dalvoza.restapi.RESTServerFactory;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang.StringUtils;

public class DocumentMainFragment extends BaseFragment {

	/**
	 * Used as the back stack entry name for every transaction this screen adds, and passed to
	 * openRoomTab.
	 */
	public static String TAG = DocumentMainFragment.class.getSimpleName();

	/**
	 * Values for the tab argument; when the screen is created in portrait with ACCESS_TAB, the
	 * access dialog opens at once.
	 */
	public static Integer ACTIVITY_TAB = 0;
	public static Integer ACCESS_TAB = 1;

	/**
	 * Request code for SigningActivity; onActivityResult only reacts to results carrying it.
	 */
	public static int SIGN_REQUEST = 344;
	/**
	 * Progress dialog for the signing login chain; shown in startSignActivity and hidden from
	 * whichever loader callback finishes or fails.
	 */
	private ProgressDialog progressDialog;
	private View signButton;
	private TextView docNameTextView;
	private Button backButton;
	private DocumentEntity documentEntity;
	private DocumentSource source;
	private DocumentFragment documentFragment;
	WebView mWebView;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Local copy of the document, null until a SaveDocumentTask started by getTempDocument
	 * finishes. Image display, jpg loading, jpg open-in/share and the signing intent's FileUri all
	 * read it.
	 */
	private File tempFile;
	ImageView imageView;
	private View documentActivityButton;
	private View documentAccessButton;
	private View openInButton;
	/**
	 * Runs switchPage on the main thread, either right after a thumbnail tap or 500 ms after a
	 * page load.
	 */
	Handler delayedTaskHandler = new Handler();
	private TransactionDataStorage transactionDataStorage;
	/**
	 * True only when the source is a RoomEntity that reports it can be managed; it gates the sign
	 * and more buttons in room mode and is passed to the access dialog.
	 */
	private boolean canManage;
	private View.OnClickListener reviewClickListener;
	/**
	 * Read from the parent's storage in onCreateView; it stays null when the parent has no
	 * storage, and updateButtons then shows no checklist items.
	 */
	private TasksList tasksList;
	private View.OnClickListener removeFromTaskClickListener;
	private View.OnClickListener assignToTaskClickListener;
	private QuickAction checklistQuickAction;
	private View.OnClickListener faxClickListener;
	private View.OnClickListener emailClickListener;
	private View.OnClickListener copyClickListener;
	private View.OnClickListener moveClickListener;
	private View.OnClickListener renameClickListener;
	private View.OnClickListener deleteClickListener;
	private View.OnClickListener editClickListener;
	private View.OnClickListener splitClickListener;
	private View documentViewType;
	private RadioButton fullpageButton;
	private RadioButton thumbnailButton;
	private DynamicGridView thumbnailView;
	private ImageButton toggleButton;
	private DocThumbnailAdapter docThumbnailAdapter;
	/**
	 * Set when the virtual-document update reports the document unavailable; updateButtons then
	 * hides sign, open-in, thumbnails and the checklist, and leaves only rename and delete in the
	 * more menu.
	 */
	private boolean unavailableDocument = false;
	/**
	 * Set when the virtual document is reported stale; it adds the force flag to the preview URL
	 * and is passed to getDocumentUrl for every download.
	 */
	private boolean forceDocument = false;
	/**
	 * Error captured by overrideError of the virtual-document task and read back in its
	 * onCancelled.
	 */
	private ErrorMessage message;
	/**
	 * Codes sent to the list by this screen: 1 after copy, move or an assign with a null result, 2
	 * after rename, 3 with the entity after delete, 4 after a flag refresh or an assign with a
	 * result, and 5 after a move to a transaction folder.
	 */
	private OnCallBackImpl documentListOnCallBack;
	/**
	 * Zero-based index of the page picked in the thumbnail grid; -1 means no page was picked, and
	 * switchPage then does nothing.
	 */
	private int pageNumber = -1;
	private QuickAction documentQuickAction;
	/**
	 * Action ids of the share menu; showAppChooser compares its mode argument against these two
	 * values.
	 */
	private Integer OPEN_IN = 0;
	private Integer SHARE = 1;
	/**
	 * More-menu items keyed by action id. Insertion order in updateButtons is the display order,
	 * and removeQuickActionButton deletes entries by key before the menu is filled.
	 */
	private LinkedHashMap<Integer, ActionItem> actionItems;
	/**
	 * One of the DocumentFragment mode constants; tested with isRoomMode, isFolderMode and against
	 * SHARE_FOLDER_MODE.
	 */
	private int mode;
	private Integer tab;
	private String backButtonText;
	private View.OnClickListener moveToFolderClickListener;

	/**
	 * All state is assigned straight to fields of the new instance, so it lives only in this
	 * object and is not put in an arguments Bundle.
	 */
	public static DocumentMainFragment newInstance(
			DocumentFragment documentFragment,
			TransactionDataStorage transactionDataStorage,
			DocumentEntity documentEntity, int mode, DocumentSource source,
			String backButtonText, OnCallBackImpl documentListOnCallBack,
			Integer tab) {

		DocumentMainFragment fragment = new DocumentMainFragment();
		fragment.documentFragment = documentFragment;
		fragment.transactionDataStorage = transactionDataStorage;
		fragment.documentEntity = documentEntity;
		fragment.source = source;
		fragment.backButtonText = backButtonText;
		fragment.mode = mode;
		fragment.documentListOnCallBack = documentListOnCallBack;
		fragment.tab = tab;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.document_main, container, false);
		Helper.hideKeyboard(getActivity(), mRoot);

		// Tasks come from the parent fragment's storage, not from the transactionDataStorage
		// argument set in newInstance.
		if (documentFragment.transactionDataStorage != null) {
			tasksList = documentFragment.transactionDataStorage.getTasksList();
		}

		docNameTextView = (TextView) mRoot.findViewById(R.id.title);

		backButton = (Button) mRoot.findViewById(R.id.back_btn);
		toggleButton = (ImageButton) mRoot
				.findViewById(R.id.toggle_btn);

		documentViewType = mRoot.findViewById(R.id.document_view_type);
		fullpageButton = (RadioButton) mRoot
				.findViewById(R.id.fullpage);
		thumbnailButton = (RadioButton) mRoot
				.findViewById(R.id.thumbnail);

		documentActivityButton = mRoot.findViewById(R.id.document_activity);
		documentAccessButton = mRoot.findViewById(R.id.document_access);
		openInButton = mRoot.findViewById(R.id.open_in);

		docNameTextView.setText(documentEntity.getName());

		// Pops this viewer off the back stack at once instead of scheduling the pop.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStackImmediate();
			}
		});

		toggleButton.setImageResource(R.drawable.ico_expand_selector);
		// Flips the details panel. Hiding it shows the activity button (and the access button in
		// room mode) and the collapse icon; showing it hides both buttons.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (documentFragment.isDocDetailsFragmentVisible()) {
					documentFragment.hideDocDetailsFragment();
					documentActivityButton.setVisibility(View.VISIBLE);

					if (DocumentFragment.isRoomMode(mode)) {
						documentAccessButton.setVisibility(View.VISIBLE);
					}

					toggleButton
							.setImageResource(R.drawable.ico_collapse_selector);
				} else {
					documentFragment.showDocDetailsFragment();
					documentActivityButton.setVisibility(View.GONE);
					documentAccessButton.setVisibility(View.GONE);
					toggleButton.setImageResource(R.drawable.ico_expand_selector);
				}

				// The column count depends on whether details are visible in landscape, so the
				// grid is resized after each flip.
				if (docThumbnailAdapter != null) {
					docThumbnailAdapter.setColumnCount(getColumnsCount());
					thumbnailView.setNumColumns(getColumnsCount());
				}
			}
		});

		// Full page is the default view; this listener only swaps which of the web view and the
		// thumbnail grid's parent is shown.
		fullpageButton.setChecked(true);
		fullpageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.setVisibility(View.VISIBLE);
				((View) thumbnailView.getParent()).setVisibility(View.GONE);
			}
		});

		thumbnailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Thumbnails are fetched once and cached on the entity; the grid adapter and its
				// click handler are created only inside this fetch callback.
				if (documentEntity.getThumbnails() == null) {
					new CommonCommandTask<ArrayListEntity<DocumentThumbnail>>(
							new GetDocumentThumbnailsCommand(documentEntity
									.getId()),
							new OnCallBackImpl<ArrayListEntity<DocumentThumbnail>>() {
								@Override
								public void onCallBack(
										ArrayListEntity<DocumentThumbnail> thumbnails) {
									documentEntity.setThumbnails(thumbnails);
									docThumbnailAdapter = new DocThumbnailAdapter(
											getActivity(),
											documentEntity.getThumbnails(),
											getColumnsCount(),
											DocThumbnailAdapter.VIEW_MODE);
									thumbnailView
											.setAdapter(docThumbnailAdapter);

									thumbnailView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													// The tapped position becomes the page to scroll to;
													// with a delay of 0 the scroll still waits until the
													// current event finishes and the web view is visible
													// again.
													pageNumber = position;

													fullpageButton.setChecked(true); 
													mWebView.setVisibility(View.VISIBLE);
													((View) thumbnailView
															.getParent())
															.setVisibility(View.GONE);

													delayedTaskHandler
															.postDelayed(
																	switchPage,
																	0);
												}
											});

									mWebView.setVisibility(View.GONE);
									((View) thumbnailView.getParent())
											.setVisibility(View.VISIBLE);
								}
							}).execute();
				} else {
					mWebView.setVisibility(View.GONE);
					((View) thumbnailView.getParent()).setVisibility(View.VISIBLE);
				}
			}
		});

		// Example: a RoomEntity whose isCanManage is false, or any source that is not a
		// RoomEntity, both give false.
		canManage = source instanceof RoomEntity
				&& (((RoomEntity) source).isCanManage());

		ActionItem openIn = new ActionItem(OPEN_IN,
				getString(R.string.open_in));
		ActionItem share = new ActionItem(SHARE, getString(R.string.share));

		// The share menu holds two items whose ids OPEN_IN and SHARE reach onItemClick as
		// actionId.
		final QuickAction shareQuickAction = new QuickAction(getActivity(), 1);
		shareQuickAction.addActionItem(openIn);
		shareQuickAction.addActionItem(share);
		shareQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						try {
							// A jpg was already downloaded for display, so its tempFile is reused;
							// other types are downloaded to a temp file named "name.type" and the
							// chooser opens after that download.
							if (documentEntity.getRealIconType() == IconType.jpg
									&& tempFile != null) {
								showAppChooser(tempFile, actionId);
							} else {
								File docFile = IOUtils
										.getTempFile(
												getActivity(),
												documentEntity.getName()
														+ "."
														+ documentEntity
																.getRealIconType()
																.name());

								OpenDocumentTask openDocumentTask = new OpenDocumentTask(
										getActivity(),
										documentEntity.getDocumentUrl(forceDocument),
										docFile, actionId);
								openDocumentTask.execute();
							}
						} catch (Exception e) {
							LogUtils.error(TAG, e);
						}
					}
				});

		openInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareQuickAction.show(view);
			}
		});

		mWebView = (WebView) mRoot.findViewById(R.id.webview);
		imageView = (ImageView) mRoot.findViewById(R.id.image_view);
		thumbnailView = (DynamicGridView) mRoot.findViewById(R.id.thumbnail_view);
		thumbnailView.setNumColumns(getColumnsCount());

		mWebView.setWebChromeClient(new WebChromeClient());
		// This client keeps its own progress dialog, separate from the fragment's signing progress
		// dialog.
		mWebView.setWebViewClient(new WebViewClient() {
			ProgressDialog progressDialog;

			@Override
			public void onPageStarted(final WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog = Helper.showProgressDialog(view.getContext(),
						progressDialog);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// An empty original URL makes the preview load again through
				// showDocumentInWebView; otherwise the spinner is hidden and the page scroll runs
				// 500 ms later.
				if (StringUtils.isEmpty(view.getOriginalUrl())) {
					showDocumentInWebView();
				} else {
					Helper.hideProgressDialog(progressDialog);
					delayedTaskHandler.postDelayed(switchPage, 500);
				}
			}
		});

		progressBar = (ProgressBar) mRoot.findViewById(R.id.picture_loading);
		progressText = (TextView) mRoot.findViewById(R.id.progress);

		WebSettings ws = mWebView.getSettings();
		// JavaScript must stay on, because switchPage scrolls by loading a javascript: URL.
		ws.setJavaScriptEnabled(true);

		mWebView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);

		// Bitmap formats skip the web view: the file is downloaded and decoded into the ImageView
		// once tempFile is set.
		if (documentEntity.getRealIconType() == IconType.bmp
				|| documentEntity.getRealIconType() == IconType.png
				|| documentEntity.getRealIconType() == IconType.gif) {

			imageView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);

			getTempDocument(new OnCallBackImpl() {
				@Override
				public void onCallBack(Object object) {
					Bitmap b = BitmapFactory.decodeFile(tempFile
							.getAbsolutePath());
					imageView.setImageBitmap(b);
				}
			});
		} else if (documentEntity.getRealIconType() == IconType.jpg) {
			ws.setLoadWithOverviewMode(true);
			ws.setUseWideViewPort(true);

			ws.setSupportZoom(true);
			ws.setBuiltInZoomControls(true);

			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.setScrollbarFadingEnabled(true);
			getTempDocument(new OnCallBackImpl() {
				@Override
				public void onCallBack(Object object) {
					mWebView.loadUrl("file://"
							+ Uri.fromFile(tempFile).getPath());
				}
			});
		} else {
			// Other types are shown through the preview service, so overview and wide viewport are
			// off.
			ws.setLoadWithOverviewMode(false);
			ws.setUseWideViewPort(false);

			// Virtual documents are updated on the server first; the preview is shown from the
			// success callback.
			if (documentEntity.isVirtual()) {
				new CommonCommandTask<RootEntity>(
						new UpdateVirtualDocumentCommand(documentEntity.getId()),
						new OnCallBackImpl() {
							@Override
							public void onCallBack(Object object) {
								showDocumentInWebView();
							}
						}) {
					@Override
					protected void overrideError(Entity entity) {
						message = entity.getErrorMessage();
						entity.getErrorMessage().setHandled(true);
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();

						// Only two error codes change the screen: stale shows a notice, sets
						// forceDocument and still previews; unavailable shows the unavailable
						// layout, hides the web view and rebuilds the buttons. Any other code
						// leaves the screen without a preview.
						if (message.getCode() != null) {
							if (message.getCode() == ErrorCode.VirtualDocumentStale) {
								TextView messageTextView = (TextView) mRoot
										.findViewById(R.id.virtual_stale_document_message);
								messageTextView.setVisibility(View.VISIBLE);
								messageTextView.setText(message.getMessage());

								forceDocument = true;

								showDocumentInWebView();
							} else if (message.getCode() == ErrorCode.VirtualDocumentUnavailable) {
								((TextView) mRoot
										.findViewById(R.id.virtual_unavailable_document_message))
										.setText(message.getMessage());
								mRoot.findViewById(
										R.id.virtual_unavailable_document_layout)
										.setVisibility(View.VISIBLE);

								mWebView.setVisibility(View.GONE);

								unavailableDocument = true;

								updateButtons();
							}
						}
					}
				}.execute();
			} else {
				showDocumentInWebView();
			}
		}

		// Opened under the tag "closable_dialog", which processOrientation looks up and dismisses
		// when the device turns to landscape.
		documentActivityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityListByDocumentFragment activityListByDocumentFragment = ActivityListByDocumentFragment
						.newInstance(documentEntity,
								ActivityListByDocumentFragment.documentActivityAdapter);

				activityListByDocumentFragment.setStyle(
						DialogFragment.STYLE_NO_TITLE, 0);
				activityListByDocumentFragment.show(getFragmentManager(),
						"closable_dialog");
			}
		});

		documentAccessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DocumentAccessFragment documentAccessFragment = DocumentAccessFragment
						.newInstance(
								transactionDataStorage,
								documentEntity,
								source.getId(),
								DocumentAccessFragment.accessUserAdapter,
								canManage);
				documentAccessFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				documentAccessFragment.show(getFragmentManager(),
						"closable_dialog");
			}
		});

		// Shared by the review and remove-from-task dialogs: reloads the activity list, then
		// refreshes flags and sends code 4 to the list.
		final OnCallBackImpl<Object> removeReviewTaskCallback = new OnCallBackImpl<Object>() {
			@Override
			public void onCallBack(Object object) {
				updateDocumentActivity();

				refreshDocumentFlags();
			}
		};

		reviewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Looks up the task slot holding this document and attaches the current entity to
				// it before opening the review dialog for that task.
				TaskDocumentEntity taskDocumentEntity = tasksList
						.findTaskDocumentByDocumentId(documentEntity.getId());

				taskDocumentEntity.setDocumentEntity(documentEntity);

				ApproveRejectSubmitDialog dialog = ApproveRejectSubmitDialog
						.newInstance(transactionDataStorage,
								taskDocumentEntity.getTaskEntity(),
								2, 60,
								removeReviewTaskCallback);

				dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				dialog.show(getFragmentManager(), "dialog");
			}
		};

		removeFromTaskClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same lookup as review, but the dialog receives the task document itself rather
				// than its task.
				TaskDocumentEntity taskDocumentEntity = tasksList
						.findTaskDocumentByDocumentId(documentEntity.getId());
				taskDocumentEntity.setDocumentEntity(documentEntity);

				ApproveRejectSubmitDialog dialog = ApproveRejectSubmitDialog
						.newInstance(transactionDataStorage,
								taskDocumentEntity, 4,
								110,
								removeReviewTaskCallback);

				dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				dialog.show(getFragmentManager(), "dialog");
			}
		};

		assignToTaskClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the empty slots (task documents with no document id) of every task that
				// allows assignment; these are the targets offered in the dialog.
				List<DocTaskEntity> taskDocumentsList = new ArrayList<DocTaskEntity>();

				for (TaskEntity task : tasksList) {
					if (task.isCanAssignDocument()) {
						for (TaskDocumentEntity taskDocumentEntity : task
								.getDocuments()) {

							if (StringUtils.isEmpty(taskDocumentEntity
									.getDocumentId())) {
								taskDocumentsList.add(taskDocumentEntity);
							}
						}
					}
				}

				AssignDocumentDialog assignDocumentDialog = AssignDocumentDialog
						.newInstance(documentEntity, taskDocumentsList,
								transactionDataStorage, source,
								new OnCallBackImpl() {
									@Override
									public void onCallBack(Object object) {
										updateDocumentActivity();

										updateButtons();

										// A null result from the dialog sends code 1 to the list,
										// any other result sends 4; the details panel is refreshed
										// either way.
										documentListOnCallBack
												.onCallBack(object == null ? 1
														: 4);

										documentFragment.documentDetailsFragment
												.updateDocumentDetailsInfo();
									}
								});

				assignDocumentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				assignDocumentDialog.show(getFragmentManager(), "dialog");
			}
		};

		signButton = mRoot.findViewById(R.id.document_sign);
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mime = getString(DocumentHelper
						.getMimeByType(documentEntity.getRealIconType()));

				Set<String> supportedMimes = Document.SUPPORTED_MIME_TYPES;
				if ((mime != null)
						&& (supportedMimes.contains(mime.startsWith("image/") ? "image/*"
								: mime))) {

					// Free users get an upgrade notice and signing stops here.
					if (UserData.getInstance().getUser().isFree()) {
						SimpleDialog simpleDialog = new SimpleDialog(
								getActivity(),
								getString(R.string.upgrade_your_account_title),
								getString(R.string.upgrade_your_account_docusign_text),
								true, false, null);

						simpleDialog.show();
					} else {
						// Without linked signing-account info the link dialog opens; on success
						// the flag is set and the sign button is clicked again so every check runs
						// once more.
						if (UserData.getInstance().getUser()
								.getDocuSignInfo() == null) {
							final LinkDocuSignDialog linkDocuSignDialog = LinkDocuSignDialog
									.newInstance(LinkDocuSignDialog.ACTION_LINK,
											new OnCallBackImpl() {
												@Override
												public void onCallBack(
														Object object) {
													UserData.getInstance()
															.getUser()
															.setHasDocuSignLogin(
																	true);

													signButton.performClick();
												}
											});

							linkDocuSignDialog.setStyle(
									DialogFragment.STYLE_NO_TITLE, 0);
							linkDocuSignDialog.show(getFragmentManager(),
									"dialog");
						} else {
							// In room mode the user confirms that all signers are present; No
							// leads to the routing below instead of signing.
							if (DocumentFragment.isRoomMode(mode)) {
								final SimpleDialog simpleDialog = new SimpleDialog(
										getActivity(),
										getString(R.string.all_signers_present),
										getString(R.string.all_signers_present_text),
										true, true, null);

								simpleDialog.setPositiveButton(R.string.yes,
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												simpleDialog.dismiss();

												continuePrepareSigners();
											}
										});

								simpleDialog.setNegativeButton(R.string.no,
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												simpleDialog.dismiss();

												// This viewer is popped first; the name of the entry
												// now on top decides where the user lands next.
												FragmentManager fm = getFragmentManager();

												fm.popBackStackImmediate();

												// From the tasks screen another pop happens and the
												// room fragment is told not all recipients are in
												// the room; from the dashboard the room opens on tab
												// 3 and the envelope dialog is requested.
												if (fm.getBackStackEntryAt(
														fm.getBackStackEntryCount() - 1)
														.getName()
														.equals(TransactionTasksFragment.TAG)) {
													getFragmentManager()
															.popBackStackImmediate();
													transactionDataStorage
															.getTransactionRoomFragment()
															.notAllRecipientsInRoom(
																	1,
																	documentEntity);
												} else if (fm.getBackStackEntryAt(
														fm.getBackStackEntryCount() - 1)
														.getName()
														.equals(TasksDashboardFragment.TAG)) {
													TransactionRoomFragment transactionRoomFragment = TransactionsRoomsGridFragment
															.openRoomTab(
																	(RoomEntity) source,
																	3,
																	true,
																	TAG,
																	TransactionRoomFragment.TAG);

													if (transactionRoomFragment != null) {
														transactionRoomFragment.transactionEnvelopeFragment
																.needCreateEnvelopeDialog(documentEntity);
													}
												} else {
													transactionDataStorage
															.getTransactionRoomFragment()
															.notAllRecipientsInRoom(
																	1,
																	documentEntity);
												}
											}
										});

								simpleDialog.setCancelable(false);

								simpleDialog.show();
							} else {
								continuePrepareSigners();
							}
						}
					}
				} else {
					Dialog dialog = DialogUtils
							.create(getActivity(),
									R.string.document_type_not_suppotred_title,
									R.string.document_type_not_suppotred_text);

					dialog.show();
				}
			}

			// Disables the sign button against repeated taps. startSignActivity, the people
			// dialog's cancel callback and the cancel paths of the download and room-user fetch
			// enable it again.
			private void continuePrepareSigners() {
				signButton.setEnabled(false);

				// Downloads the document only when no local copy exists yet; prepareSigners needs
				// tempFile for the signing intent.
				if (tempFile == null) {
					getTempDocument(new OnCallBackImpl() {
						@Override
						public void onCallBack(Object object) {
							prepareSigners();
						}
					});
				} else {
					prepareSigners();
				}
			}
		});

		emailClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailDocumentDialog emailDialog = EmailDocumentDialog
						.newInstance(documentEntity, null);

				emailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				emailDialog.show(getFragmentManager(), "dialog");
			}
		};

		faxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fax opens only for users whose account allows it; others see a validation
				// message.
				if (UserData.getInstance().getUser().isCanFax()) {
					FaxDocumentDialog faxDocumentDialog = FaxDocumentDialog
							.newInstance(documentEntity);
					faxDocumentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
					faxDocumentDialog.show(getFragmentManager(), "dialog");
				} else {
					DialogUtils.create(getActivity(),
							R.string.validation_message,
							R.string.free_user_no_fax).show();
				}
			}
		};

		// Only COPY, MOVE and MOVE_TO_TR_FOLDER are acted on. MOVE also pops this viewer off the
		// back stack.
		final OnCallBackImpl copyMoveCallback = new OnCallBackImpl() {
			@Override
			public void onCallBack(int result) {
				if (result == CopyDocumentFragment.MOVE) {
					documentListOnCallBack.onCallBack(1);
					getFragmentManager().popBackStackImmediate();
				} else if (result == CopyDocumentFragment.COPY) {
					documentListOnCallBack.onCallBack(1);
				} else if (result == CopyDocumentFragment.MOVE_TO_TR_FOLDER) {
					documentListOnCallBack.onCallBack(5);
				}
			}
		};

		moveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copy/move screen is added with a tag but no container, and its back stack
				// entry is named TAG; copyMoveCallback reports the outcome.
				Fragment fragment = CopyDocumentFragment.newInstance(
						getActivity().getBaseContext(),
						transactionDataStorage, documentEntity, null, source,
						mode, CopyDocumentFragment.MOVE, false, copyMoveCallback);

				getFragmentManager().beginTransaction()
						.add(fragment, CopyDocumentFragment.TAG)
						.addToBackStack(TAG).commit();
			}
		};

		copyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = CopyDocumentFragment.newInstance(
						getActivity().getBaseContext(),
						transactionDataStorage, documentEntity, null, source,
						mode, CopyDocumentFragment.COPY, false, copyMoveCallback);

				getFragmentManager().beginTransaction()
						.add(fragment, CopyDocumentFragment.TAG)
						.addToBackStack(TAG).commit();
			}
		};

		renameClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenameDocumentDialog renameDocumentDialog = RenameDocumentDialog
						.newInstance(documentEntity, new OnCallBackImpl() {
							@Override
							public void onCallBack(Object object) {
								// The dialog returns the renamed entity; its name is copied into
								// this entity and into both this title and the parent fragment's
								// title.
								DocumentEntity document = (DocumentEntity) object;

								documentEntity.setName(document.getName());

								docNameTextView.setText(documentEntity
										.getName());

								((TextView) documentFragment.mRoot
										.findViewById(R.id.title))
										.setText(documentEntity.getName());

								updateDocumentActivity();

								// The list is told about the rename with code 2 when a callback
								// was supplied.
								if (documentListOnCallBack != null) {
									documentListOnCallBack.onCallBack(2);
								}
							}

						});

				renameDocumentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				renameDocumentDialog.show(getFragmentManager(), "dialog");
			}
		};

		deleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteDocumentDialog deleteDocumentDialog = DeleteDocumentDialog
						.newInstance(documentEntity,
								new OnCallBackImpl<List<DocumentEntity>>() {
									@Override
									public void onCallBack(
											List<DocumentEntity> documents) {
										// A non-null list means documents were deleted. Example: a
										// room count of 5 and one deleted document leave 4;
										// outside room mode the cached My Docs folders are reset
										// instead.
										if (documents != null) {
											if (DocumentFragment
													.isRoomMode(mode)) {
												RoomEntity roomEntity = (RoomEntity) source;

												if (roomEntity
														.getDocumentsCount() != null) {
													roomEntity
															.setDocumentsCount(roomEntity
																	.getDocumentsCount()
																	- documents
																			.size());
												}
											} else {
												UserData.resetMyDocsFoldersList();
											}

											if (documentListOnCallBack != null) {
												documentListOnCallBack
														.onCallBack(3,
																documentEntity);
											}

											// The deleted document can no longer be shown, so this
											// viewer is popped.
											getFragmentManager()
													.popBackStackImmediate();
										}
									}
								});

				deleteDocumentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				deleteDocumentDialog.show(getFragmentManager(), "dialog");
			}
		};

		editClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit opens the split/edit screen in EDIT_MODE over the tabs content, reachable
				// by Back through the TAG entry.
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(TAG);

				Fragment fragment = DocumentSplitEditFragment
						.newInstance(documentEntity,
								DocThumbnailAdapter.EDIT_MODE,
								documentListOnCallBack);

				ft.add(R.id.tabs_content, fragment, DocumentFragment.TAG);
				ft.commit();
			}
		};

		splitClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as edit but opens the split/edit screen in SPLIT_MODE.
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.addToBackStack(TAG);

				Fragment fragment = DocumentSplitEditFragment
						.newInstance(documentEntity,
								DocThumbnailAdapter.SPLIT_MODE,
								documentListOnCallBack);

				ft.add(R.id.tabs_content, fragment, DocumentFragment.TAG);
				ft.commit();
			}
		};

		// The first flag load builds the menus without notifying the document list.
		refreshDocumentFlags(false);

		backButton.setText(backButtonText);

		processOrientation(getResources().getConfiguration());

		// The access dialog is opened automatically only in portrait; in landscape
		// processOrientation dismisses such dialogs.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& tab.intValue() == ACCESS_TAB.intValue()) {
			documentAccessButton.performClick();
		}

		return mRoot;
	}

	/**
	 * Drops any existing activity list fragment by tag, then puts a fresh one for this document
	 * into fragment_content so it shows current activity.
	 */
	private void updateDocumentActivity() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		FragmentHelper.removeFragment(getFragmentManager(), ft,
				ActivityListByDocumentFragment.TAG);
		ft.replace(R.id.fragment_content,
				ActivityListByDocumentFragment.newInstance(documentEntity),
				ActivityListByDocumentFragment.TAG);
		ft.commit();
	}

	private void showDocumentInWebView() {
		try {
			// The document URL, with the force flag when set, is encoded as one parameter after
			// the preview prefix, so "&Force=True" is sent as "%26Force%3DTrue" inside it.
			mWebView.loadUrl(getString(R.string.doc_preview)
					+ URLEncoder.encode(documentEntity.getDocumentUrl()
							+ (forceDocument ? "&Force=True" : ""), "UTF-8"));
		} catch (Throwable e) {
			new SimpleDialog(
					ProfileEntity.getContext(),
					getString(R.string.document_view),
					getString(R.string.cant_preview,
							documentEntity.getDocumentUrl()), true, false, null)
					.show();
		}

		// The full-page/thumbnail selector is shown only for PDFs.
		if (documentEntity.isPDF()) {
			documentViewType.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads the document details, merges the first returned entry into this entity, rebuilds the
	 * menus and then refreshes the details panel except in shared-folder mode.
	 */
	private void refreshDocumentFlags(final boolean needCallbackCall) {
		new CommonCommandTask<DocumentArrayList>(
				new GetDocumentDetailCommand(documentEntity.getId()),
				new OnCallBackImpl<DocumentArrayList>() {
					@Override
					public void onCallBack(DocumentArrayList documentEntities) {
						documentEntity.mergeDocument(documentEntities.get(0));

						updateButtons();

						// Code 4 reaches the list only when the caller asked for it; the first
						// load in onCreateView passes false.
						if (needCallbackCall) {
							documentListOnCallBack.onCallBack(4);
						}

						if (mode != DocumentFragment.SHARE_FOLDER_MODE) {
							documentFragment.documentDetailsFragment
									.updateDocumentDetailsInfo();
						}
					}
				}).execute();
	}

	/**
	 * Used after review or task changes, where the list must hear about the new flags.
	 */
	private void refreshDocumentFlags() {
		refreshDocumentFlags(true);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateButtons() {
		// Sign shows only on tablets, for available non-virtual documents, and either with no
		// transaction storage or in a room that is not closed and was not entered from the
		// dashboard.
		if (ProfileEntity.isTablet && !unavailableDocument && !documentEntity.isVirtual()
				&& (transactionDataStorage == null
						|| (transactionDataStorage.getRoomEntity()
								.getClosedDate() == null && !transactionDataStorage
								.isEnterFromDashboard()))) {
			signButton.setVisibility(View.VISIBLE);
		} else {
			signButton.setVisibility(View.GONE);
		}

		if (unavailableDocument) {
			openInButton.setVisibility(View.GONE);
			thumbnailButton.setVisibility(View.GONE);
		} else {
			openInButton.setVisibility(View.VISIBLE);
			thumbnailButton.setVisibility(View.VISIBLE);
		}

		// Both menus are rebuilt from scratch on each call, so items added by an earlier call do
		// not carry over.
		checklistQuickAction = new QuickAction(getActivity(), 1);

		ImageButton checklistButton = (ImageButton) mRoot
				.findViewById(R.id.checklist_more);

		if (tasksList != null && !unavailableDocument) {
			TaskEntity taskEntity = null;

			TaskDocumentEntity taskDocumentEntity = tasksList
					.findTaskDocumentByDocumentId(documentEntity.getId());

			if (taskDocumentEntity != null) {
				taskEntity = taskDocumentEntity.getTaskEntity();
			}

			// Review appears only when the task holding this document can be approved or rejected;
			// ids 0, 2 and 3 map to the listeners in the switch below.
			if (taskEntity != null
					&& (taskEntity.isCanApprove() || taskEntity.isCanReject())) {
				checklistQuickAction.addActionItem(new ActionItem(
						0, getString(R.string.review),
						getResources().getDrawable(
								R.drawable.ico_review_checklist_dark)));
			}

			if (documentEntity.isCanAssignToTaskList()) {
				checklistQuickAction.addActionItem(new ActionItem(
						2, getString(
								R.string.assign_to_tasklist),
						getResources().getDrawable(
								R.drawable.ico_add_checklist_dark)));
			}

			if (documentEntity.isCanRemoveFromTaskList()) {
				checklistQuickAction.addActionItem(new ActionItem(
						3, getString(
								R.string.remove_from_tasklist), getResources()
								.getDrawable(R.drawable.ico_remove_checklist_dark)));
			}
		}

		// With no checklist items the checklist button is hidden.
		checklistButton.setVisibility((checklistQuickAction.getActionItems()
				.size() == 0) ? View.GONE : View.VISIBLE);

		checklistQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						switch (actionId) {
						case 0:
							reviewClickListener.onClick(null);
							break;
						case 3:
							removeFromTaskClickListener.onClick(null);
							break;
						case 2:
							assignToTaskClickListener.onClick(null);
							break;
						}
					}
				});

		checklistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checklistQuickAction.show(v);
			}
		});

		documentQuickAction = new QuickAction(getActivity(), 1);

		ImageButton moreButton = (ImageButton) mRoot
				.findViewById(R.id.document_more);

		// Action ids: 0 move, 1 copy, 2 email, 3 fax, 4 rename, 5 delete, 6 edit, 7 split
		actionItems = new LinkedHashMap<Integer, ActionItem>();
		actionItems.put(
				4,
				new ActionItem(4,
						getString(R.string.rename), getResources().getDrawable(
								R.drawable.ico_rename_dark)));

		actionItems.put(
				6,
				new ActionItem(6,
						getString(R.string.edit), getResources().getDrawable(
								R.drawable.ico_edit_dark)));

		actionItems.put(
				7,
				new ActionItem(7,
						getString(R.string.split), getResources().getDrawable(
								R.drawable.ico_split_dark)));

		actionItems.put(
				0,
				new ActionItem(0,
						getString(R.string.move), getResources().getDrawable(
								R.drawable.ico_move_dark)));

		actionItems.put(
				1,
				new ActionItem(1,
						getString(R.string.copy), getResources().getDrawable(
								R.drawable.ico_copy_dark)));

		actionItems.put(
				2,
				new ActionItem(2,
						getString(R.string.email),
						getResources().getDrawable(R.drawable.ico_email_dark)));

		actionItems.put(
				3, new ActionItem(
						3, getString(R.string.fax),
						getResources().getDrawable(R.drawable.ico_fax_dark)));

		actionItems.put(5, new ActionItem(
				5, getString(R.string.delete),
				getResources().getDrawable(R.drawable.ico_delete_dark)));

		// Shared-folder mode removes move, rename, delete, edit and split, leaving copy, email and
		// fax, and hides sign.
		if (mode == DocumentFragment.SHARE_FOLDER_MODE) {
			removeQuickActionButton(0, 4, 5, 6, 7);

			signButton.setVisibility(View.GONE);
		} else if (DocumentFragment.isRoomMode(mode)) {
			// Without delete rights delete goes, and move goes too unless the source is a room.
			if (!documentEntity.getCanDelete()) {
				if (!(source instanceof RoomEntity)) {
					removeQuickActionButton(0);
				}

				removeQuickActionButton(5);
			}

			if (!documentEntity.isCanRename()) {
				removeQuickActionButton(4);
			}

			// Users who cannot manage the room lose both the sign button and the whole more menu.
			if (!canManage) {
				signButton.setVisibility(View.GONE);
				moreButton.setVisibility(View.GONE);
			}
		}
		
		// An unavailable document keeps only rename and delete.
		if (unavailableDocument) {
			removeQuickActionButton(0, 1, 2, 3, 6, 7);
		}

		// Edit and split need a non-virtual PDF and a paid account. Example: a manageable room PDF
		// with all rights shows rename, edit, split, move, copy, email, fax, delete.
		if (!documentEntity.isPDF() || documentEntity.isVirtual()
				|| UserData.getInstance().getUser().isFree()) {
			removeQuickActionButton(6, 7);
		}

		for (ActionItem actionItem : actionItems.values()) {
			documentQuickAction.addActionItem(actionItem);
		}

		documentQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						switch (actionId) {
						case 0:
							moveClickListener.onClick(null);
							break;
						case 1:
							copyClickListener.onClick(null);
							break;
						case 2:
							emailClickListener.onClick(null);
							break;
						case 3:
							faxClickListener.onClick(null);
							break;
						case 4:
							renameClickListener.onClick(null);
							break;
						case 5:
							deleteClickListener.onClick(null);
							break;
						case 6:
							editClickListener.onClick(null);
							break;
						case 7:
							splitClickListener.onClick(null);
							break;
						}
					}
				});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				documentQuickAction.show(v);
			}
		});
	}

	/**
	 * Keys not in the map are ignored, so callers may remove an id that an earlier rule already
	 * removed.
	 */
	private void removeQuickActionButton(Integer... indexes) {
		for (Integer index : indexes) {
			actionItems.remove(index);
		}
	}

	private void prepareSigners() {
		// Outside room mode the current user is the only signer, so no people dialog is shown.
		if (DocumentFragment.isRoomMode(mode)) {
			final DSEnvelopePeopleDialog dsEnvelopePeopleDialog = DSEnvelopePeopleDialog
					.newInstance(new OnCallBackImpl<UserArrayList>() {
						@Override
						public void onCallBack(UserArrayList userArrayList) {
							startSignActivity(userArrayList);
						}
					}, new OnCallBackImpl() {
						@Override
						public void onCallBack(Object object) {
							signButton.setEnabled(true);
						}
					});

			dsEnvelopePeopleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dsEnvelopePeopleDialog.setCancelable(false);

			// Room users are cached in the shared storage; the first use fetches and stores them,
			// and each dialog receives its own cloned list.
			UserArrayList roomUsers = transactionDataStorage.getPeopleList();

			if (roomUsers == null) {
				new CommonCommandTask<UserArrayList>(new GetUsersInRoomCommand(
						transactionDataStorage.getRoomEntity().getId()),
						new OnCallBackImpl<UserArrayList>() {
							@Override
							public void onCallBack(UserArrayList userEntities) {
								transactionDataStorage
										.setPeopleList(userEntities);

								dsEnvelopePeopleDialog
										.setRoomUsers((UserArrayList) userEntities
												.clone());

								dsEnvelopePeopleDialog.show(
										getFragmentManager(),
										DSEnvelopePeopleDialog.TAG);
							}
						}) {
					@Override
					protected void onCancelled() {
						super.onCancelled();

						signButton.setEnabled(true);
					}
				}.execute();
			} else {
				dsEnvelopePeopleDialog.setRoomUsers((UserArrayList) roomUsers
						.clone());

				dsEnvelopePeopleDialog.show(getFragmentManager(),
						DSEnvelopePeopleDialog.TAG);
			}
		} else {
			startSignActivity(null);
		}
	}

	/**
	 * Logs into the signing service, picks the account, builds the recipient list and starts
	 * SigningActivity; every step runs in loader callbacks.
	 */
	private void startSignActivity(final UserArrayList userEntities) {
		signButton.setEnabled(true);

		progressDialog = Helper.showProgressDialog(getActivity(),
				progressDialog);

		String baseUrl;
		if (UserData.getInstance().getUser().isLinkedToAccountServer()) {
			baseUrl = UserData.getInstance().getUser().getDocuSignInfo()
					.getBaseUrl();
		} else {
			baseUrl = ConfigInfo.getDSRestUrl();
		}

		// Everything from "/accounts" on is cut off, for example "x/accounts/y" becomes "x".
		if (baseUrl.contains("/accounts")) {
			baseUrl = baseUrl.substring(0, baseUrl.indexOf("/accounts"));
		}

		// Replaces the global data access factory, so later calls through DataAccessFactory use
		// this base URL and integrator key.
		DataAccessFactory.setFactory(new RESTServerFactory(getActivity(),
				baseUrl, ConfigInfo.getDSIntegratorKey()));

		AccountManager accountManager = DataAccessFactory.getFactory()
				.accountManager(false);

		Loader<Result<List<User>>> loginLoader = accountManager.loginAccount(
				UserData.getInstance().getUser().getDocuSignInfo().getEmail(),
				UserData.getInstance().getUser().getDocuSignInfo()
						.getEncryptedPassword());

		loginLoader
				.registerListener(
						1,
						new Loader.OnLoadCompleteListener<Result<List<User>>>() {
							@Override
							public void onLoadComplete(
									Loader<Result<List<User>>> loader,
									Result<List<User>> listResult) {

								try {
									// Picks the account whose id matches the stored account id.
									for (User user : listResult.get()) {
										if (user.getAccountID()
												.toString()
												.equals(UserData
														.getInstance()
														.getUser()
														.getDocuSignInfo()
														.getAccountId())) {

											UserData.getInstance().setDsUser(
													user);
											break;
										}
									}

									// Falls back to the first returned account only when no user
									// is stored yet.
									if (UserData.getInstance().getDsUser() == null) {
										UserData.getInstance().setDsUser(
												listResult.get().get(0));
									}

									UserData.getInstance().getDsUser()
											.setPassword(
													UserData.getInstance()
															.getUser()
															.getDocuSignInfo()
															.getEncryptedPassword());

									UserData.getInstance()
											.getUser()
											.setDocuSignUserName(
													UserData.getInstance()
															.getDsUser()
															.getUserName());

									ProfileManager profileManager = DataAccessFactory
											.getFactory().profileManager(false);
									Loader<Result<UserProfile>> userProfileLoader = profileManager
											.getUserProfile(UserData
													.getInstance().getDsUser());
									userProfileLoader
											.registerListener(
													1,
													new Loader.OnLoadCompleteListener<Result<UserProfile>>() {
														@Override
														public void onLoadComplete(
																Loader<Result<UserProfile>> loader,
																Result<UserProfile> userProfileResult) {
															try {
																HashMap<String, UserEntity> draderioUsers = new HashMap<String, UserEntity>();

																ArrayList<Recipient> recipients = new ArrayList<Recipient>();

																if (userEntities != null) {
																	for (UserEntity userEntity : userEntities) {
																		TempRecipient recip = new TempRecipient();

																		// The current user, matched by email ignoring case,
																		// signs as the signing-service user with the
																		// profile's user name and gets no client user id;
																		// every other person gets a random client user id.
																		if (userEntity
																				.getEmail()
																				.equalsIgnoreCase(
																						UserData
																								.getInstance()
																								.getUser()
																								.getEmail())) {
																			UserData.getInstance().getDsUser().setUserName(userProfileResult
																							.get()
																							.getUserDetails().userName);
																			
																			recip.setName(UserData
																					.getInstance()
																					.getDsUser()
																					.getUserName());
																			recip.setEmail(UserData
																					.getInstance()
																					.getDsUser()
																					.getEmail());

																			userEntity
																					.setDocuSignUserName(UserData
																							.getInstance()
																							.getDsUser()
																							.getUserName());
																		} else {
																			recip.setName(userEntity
																					.getName());
																			recip.setEmail(userEntity
																					.getEmail());
																			recip.setClientUserId(UUID
																					.randomUUID()
																					.toString());
																		}

																		// All signers share routing order 1 and each gets a
																		// fresh random recipient id.
																		recip.setType(Recipient.Type.Signer);

																		recip.setRecipientId(UUID
																				.randomUUID()
																				.toString());

																		recip.setRoutingOrder(1);

																		recipients
																				.add(recip);

																		// Each recipient's random id is the key that maps
																		// back to the app's user in the "DraderioRecipients"
																		// extra.
																		draderioUsers
																				.put(recip.getRecipientId(),
																						userEntity);
																	}
																} else {
																	// With no chosen people the current user is the
																	// single signer, mapped to the app's own user.
																	TempRecipient tempRecipient = new TempRecipient();

																	UserData.getInstance().getDsUser().setUserName(userProfileResult
																					.get()
																					.getUserDetails().userName);
																	
																	tempRecipient
																			.setName(UserData
																					.getInstance()
																					.getDsUser()
																					.getUserName());
																	tempRecipient
																			.setEmail(UserData
																					.getInstance()
																					.getDsUser()
																					.getEmail());

																	tempRecipient
																			.setType(Recipient.Type.Signer);

																	tempRecipient
																			.setRecipientId(UUID
																					.randomUUID()
																					.toString());

																	tempRecipient
																			.setRoutingOrder(1);

																	recipients
																			.add(tempRecipient);

																	draderioUsers
																			.put(tempRecipient
																					.getRecipientId(),
																					UserData.getInstance()
																							.getUser());
																}

																Intent newIntent = new Intent(
																		getActivity(),
																		SigningActivity.class);
																newIntent
																		.putExtra(
																				"FileUri",
																				Uri.fromFile(tempFile));

																newIntent
																		.putExtra(
																				"DocumentName",
																				documentEntity
																						.getName());

																// Room mode sends the room id; otherwise the folder
																// id, or the user's inbox folder when there is no
																// source.
																newIntent
																		.putExtra(
																				DocumentFragment
																						.isRoomMode(mode) ? "ROOM_ID"
																						: "FOLDER_ID",
																				source == null ? UserData
																						.getInstance()
																						.getUser()
																						.getInboxFolderId()
																						: source.getId());

																newIntent
																		.putExtra(
																				"DocumentName",
																				documentEntity
																						.getName());

																newIntent
																		.putParcelableArrayListExtra(
																				"Recipients",
																				recipients);

																newIntent
																		.putExtra(
																				"DraderioRecipients",
																				draderioUsers);

																startActivityForResult(
																		newIntent,
																		SIGN_REQUEST);

															} catch (ChainLoaderException e) {
																SimpleDialog errorDialog = new SimpleDialog(
																		getActivity(),
																		null,
																		e.getMessage(),
																		true,
																		false,
																		null);
																errorDialog
																		.show();
																e.printStackTrace();
															}

															// Reached after success and after a profile error,
															// so the spinner is hidden in both cases.
															progressDialog = Helper
																	.hideProgressDialog(progressDialog);
														}
													});

									userProfileLoader.startLoading();

								} catch (ChainLoaderException e) {
									SimpleDialog errorDialog = new SimpleDialog(
											getActivity(), null, e
													.getMessage(), true, false,
											null);
									errorDialog.show();
									e.printStackTrace();

									// A login failure ends the chain here, so the spinner is
									// hidden before the profile loader could start.
									Helper.hideProgressDialog(progressDialog);
								}
							}
						});

		loginLoader.startLoading();
	}

	/**
	 * Downloads the document to "name.type" in temp storage, stores the result in tempFile and
	 * then calls the callback with null; a cancelled download re-enables the sign button.
	 */
	private void getTempDocument(final OnCallBackImpl onCallBack) {
		SaveDocumentTask saveDocumentTask = new SaveDocumentTask(getActivity(),
				documentEntity.getDocumentUrl(forceDocument),
				IOUtils.getTempFile(getActivity(), documentEntity.getName()
						+ "." + documentEntity.getRealIconType())) {

			@Override
			protected void onPostExecute(File file) {
				super.onPostExecute(file);

				DocumentMainFragment.this.tempFile = file;

				if (onCallBack != null) {
					onCallBack.onCallBack(null);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();

				signButton.setEnabled(true);
			}
		};

		saveDocumentTask.execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		processOrientation(newConfig);
	}

	/**
	 * Landscape dismisses any "closable_dialog", shows the details panel and uses the toggle
	 * instead of Back, except in shared-folder mode where Back stays and the toggle is hidden.
	 */
	private void processOrientation(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DialogFragment closableDialog = (DialogFragment) getFragmentManager()
					.findFragmentByTag("closable_dialog");

			if (closableDialog != null) {
				closableDialog.dismiss();
			}

			documentFragment.showDocDetailsFragment();

			if (mode != DocumentFragment.SHARE_FOLDER_MODE) {
				backButton.setVisibility(View.GONE);
				toggleButton.setVisibility(View.VISIBLE);

				toggleButton.setImageResource(R.drawable.ico_expand_selector);
			} else {
				backButton.setVisibility(View.VISIBLE);
				toggleButton.setVisibility(View.GONE);
			}

			documentActivityButton.setVisibility(View.GONE);
			documentAccessButton.setVisibility(View.GONE);
			docNameTextView.setText(documentEntity.getName());
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait hides the details panel and brings back the activity and access buttons
			// that landscape hid.
			documentFragment.hideDocDetailsFragment();

			if (mode != DocumentFragment.SHARE_FOLDER_MODE) {
				documentActivityButton.setVisibility(View.VISIBLE);

				if (DocumentFragment.isRoomMode(mode)) {
					documentAccessButton.setVisibility(View.VISIBLE);
				}
			}

			toggleButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);

			if (tasksList != null) {
				TaskDocumentEntity taskDocumentEntity = tasksList
						.findTaskDocumentByDocumentId(documentEntity.getId());

				// Adds the task's item text to the title, for example "Lease.pdf (Item 3)";
				// documents without a task show only the name.
				docNameTextView.setText(documentEntity.getName()
						+ (taskDocumentEntity == null ? "" : " ("
								+ taskDocumentEntity.getTaskEntity()
										.getItemText() + ")"));
			}
		}

		// The column count changes with orientation, so an existing grid is resized.
		if (documentEntity.getThumbnails() != null
				&& docThumbnailAdapter != null) {
			docThumbnailAdapter.setColumnCount(getColumnsCount());
			thumbnailView.setNumColumns(getColumnsCount());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SIGN_REQUEST) {
			// Records the return time on BaseActivity when coming back from signing.
			BaseActivity.pauseTime = new Date();

			// A signed document adds one to the room or folder count, resets the matching cached
			// lists and closes this viewer.
			if (resultCode == UI.RESULT_OK) {
				if (DocumentFragment.isRoomMode(mode)) {
					transactionDataStorage.resetDocumentsList();
					if (((RoomEntity) source).getDocumentsCount() != null) {
						((RoomEntity) source).setDocumentsCount(((RoomEntity) source)
								.getDocumentsCount() + 1);
					}
				} else {
					UserData.resetMyDocsFoldersList();

					if (DocumentFragment.isFolderMode(mode)) {
						UserData.resetMyDocsFoldersList();
					} else {
						UserData.resetInboxList();
					}

					if (source != null
							&& ((FolderEntity) source).getDocumentsCount() != null) {
						((FolderEntity) source)
								.setDocumentCount(((FolderEntity) source)
										.getDocumentsCount() + 1);
					}
				}

				getFragmentManager().popBackStackImmediate();
			} else if (resultCode == UI.RESULT_ERROR) {
				// Errors show only when SigningActivity put a non-empty SIGN_ERROR text into the
				// result.
				String errorString = data.getStringExtra("SIGN_ERROR");

				if (!StringUtils.isEmpty(errorString)) {
					SimpleDialog dialog = new SimpleDialog(getActivity(),
							getString(R.string.signing_error_title),
							errorString, true, false, null);

					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}
	}

	/**
	 * Phones always use the phone count; tablets in landscape use the portrait count while the
	 * details panel takes up space.
	 */
	public int getColumnsCount() {
		if (!ProfileEntity.isTablet) {
			return DocumentThumbnail.THUMBNAILS_COUNT_PHONE;
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				return DocumentThumbnail.THUMBNAILS_COUNT_PORTRAIT;
			} else {
				return documentFragment.isDocDetailsFragmentVisible() ? DocumentThumbnail.THUMBNAILS_COUNT_PORTRAIT
						: DocumentThumbnail.THUMBNAILS_COUNT_LANDSCAPE;
			}
		}
	}

	/**
	 * Downloads the document and then opens the chooser; mode holds the OPEN_IN or SHARE action
	 * id.
	 */
	private class OpenDocumentTask extends SaveDocumentTask {
		int mode;

		private OpenDocumentTask(Context context, String url, File tempFile,
				int mode) {
			super(context, url, tempFile);

			this.mode = mode;
		}

		@Override
		protected void onPostExecute(File file) {
			showAppChooser(file, mode);

			super.onPostExecute(file);
		}
	}

	// Scrolls the web view to the page picked in the thumbnail grid
	private Runnable switchPage = new Runnable() {
		@Override
		public void run() {
			// Scrolls the child node at pageNumber of the first element with role "document"; for
			// example, 2 scrolls childNodes[2] into view.
			if (pageNumber != -1) {
				String tmpUrl = "javascript:document.querySelectorAll('[role=\"document\"]')[0].childNodes["
						+ pageNumber + "].scrollIntoView(top)";

				mWebView.loadUrl(tmpUrl);
			}
		}
	};

	private void showAppChooser(File file, int mode) {
		Uri fileUri;

		// A mounted SD card allows a plain file URI; otherwise the file is exposed by name through
		// the app's content provider.
		if (IOUtils.isSDCARDMounted()) {
			fileUri = Uri.fromFile(file);
		} else {
			fileUri = Uri.parse("content://com.draderio.provider/"
					+ file.getName());
		}

		// Open-in sends a view intent with the file and its MIME type; share sends the file as a
		// stream. Both set a pause mode on BaseActivity.
		if (mode == OPEN_IN) {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setDataAndType(
					fileUri,
					getString(DocumentHelper.getMimeByType(documentEntity
							.getRealIconType())));
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.open_in)));

			BaseActivity.setPauseMode(BaseActivity.OPEN_IN_PAUSE_ACTIVITY);
		} else if (mode == SHARE) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			sendIntent.setType(getString(DocumentHelper
					.getMimeByType(documentEntity.getRealIconType())));
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.share)));

			BaseActivity.setPauseMode(BaseActivity.OPEN_IN_PAUSE_ACTIVITY);
		}
	}
}

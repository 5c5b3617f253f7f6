/*
 * Reads folders and their envelope lists from the REST service. Most queries run as
 * AsyncChainLoaders whose doLoad issues GET requests through processJson and builds Folder or
 * Envelope objects from FolderItemsModel and FoldersModel replies. The search-folder query is
 * instead a hand-written Loader driving an AsyncTask that pages through one or more search types,
 * filters and de-duplicates envelopes, and delivers each page as a partial result before the final
 * one. That query uses getDeletedItems to hide recycled envelopes from the ALL view, and
 * updateFolderItems reloads each envelope in full through the envelope manager.
 */
package com.dalvoza.restapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TimingLogger;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Folder;
import com.dalvoza.bizobj.TempFolder;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.EnvelopeManager;
import com.dalvoza.dataaccess.FolderManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Forklift;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FolderGetterImpl extends RESTBase implements FolderManager {
	public FolderGetterImpl(Context ctx, URL baseURL, String integratorKey) {
		super(ctx, baseURL, integratorKey);
	}

	/**
	 * Pages through the folder, each request starting at the number of envelopes collected so far,
	 * and stops once that number reaches the resultSetSize of the latest reply. Each listed
	 * envelope is loaded in full by a blocking loadEnvelope call, so n items cost n extra loads;
	 * the folder's items are replaced only after every page has been read.
	 */
	@Override
	public AsyncChainLoader<Void> updateFolderItems(final User u, final Folder folder) {
		return new AsyncChainLoader<Void>(getContext(), null) {
			@Override
			public Void doLoad() throws ChainLoaderException {
				ArrayList<Envelope> envs = new ArrayList<Envelope>();
				// MAX_VALUE makes the first request run; the real total comes from the first
				// reply.
				int totalEnvs = Integer.MAX_VALUE;
				EnvelopeManager es = DataAccessFactory.getFactory().envelopeManager(false);
				while (envs.size() < totalEnvs) {
					final URL url = buildURL("accounts/%s/folders/%s?start_position=%d", u.getAccountID(), folder.getID(), envs.size());
					FolderItemsModel fim = processJson(new Call(url, RequestType.GET, u), FolderItemsModel.class);
					totalEnvs = fim.resultSetSize;
					envs.ensureCapacity(totalEnvs);
					for (FolderItemsModel.FolderItemModel fi : fim.folderItems) {
						Envelope env = Forklift.getSync(es.loadEnvelope(fi.envelopeId, u)).get();
						envs.add(env);
					}
				}
				folder.setItems(envs);
				return null;
			}
		};
	}

	/**
	 * The returned Loader can deliver several results per load: a partial Result for every page
	 * fetched, then a final success holding all envelopes, or a failure on the first request
	 * error.
	 */
	@Override
	public Loader<com.dalvoza.forklift.Result<EnvelopeList>> getSearchFolderItems(final User u, final Folder folder) {
		return new Loader<com.dalvoza.forklift.Result<EnvelopeList>>(getContext()) {
			// Lower bound of the date range, sent as from_date on every search request.
			private final static String FROM_DATE = "2000-01-01";
			private final static String ORDER = "DESC";
			class UpdateTask extends AsyncTask<Void, EnvelopeList, com.dalvoza.forklift.Result<EnvelopeList>> {
				@Override
				protected com.dalvoza.forklift.Result<EnvelopeList> doInBackground(Void... params) {
					TimingLogger timings = new TimingLogger("REST", String.format("getSearchFolderItems: %s", folder.getSearchType()));

					//WARNING Asynchronous code, do not directly access ui components

					final EnvelopeList allEnvs = new EnvelopeList();
					int totalRows, startPosition;

					Folder.SearchType[] searchTypes;
					// ALL and CANCELED both run the ALL search, and CANCELED envelopes are picked
					// out by the filter below. HOSTED_SIGNING merges two searches,
					// AWAITING_MY_SIGNATURE then OUT_FOR_SIGNATURE, and the duplicate check drops
					// envelopes found by both.
					switch(folder.getSearchType()) {
						case ALL:
						case CANCELED:
							searchTypes = new Folder.SearchType[]{Folder.SearchType.ALL};
							break;
						case HOSTED_SIGNING:
							searchTypes = new Folder.SearchType[]{Folder.SearchType.AWAITING_MY_SIGNATURE, Folder.SearchType.OUT_FOR_SIGNATURE};
							break;
						default:
							searchTypes = new Folder.SearchType[]{folder.getSearchType()};
					}

					// Running totals over finished search types: their totalRows and the rows
					// skipped in them, both used in the counts published with each page.
					int totalRows_dupes = 0;
					int totalRows_dupes_partial = 0;
					for (final Folder.SearchType searchType : searchTypes) {
						totalRows = Integer.MAX_VALUE;
						startPosition = 0;
						int dupes = 0;

						Folder.SearchOrderBy searchOrderBy;
						// The sort key follows the folder's type, not the search type being run,
						// so both HOSTED_SIGNING searches sort by SENT.
						switch (folder.getSearchType()) {
							case DRAFTS:
								searchOrderBy = Folder.SearchOrderBy.CREATED;
								break;
							case COMPLETED:
								searchOrderBy = Folder.SearchOrderBy.COMPLETED;
								break;
							default:
								searchOrderBy = Folder.SearchOrderBy.SENT;
						}

						final ArrayList<Envelope> deletedEnvs = new ArrayList<Envelope>();
						// For the ALL folder the recycle bin is fetched first; if that fails the
						// list stays empty and deleted envelopes are then dropped only by their
						// DELETED status.
						if (folder.getSearchType() == Folder.SearchType.ALL) {
							try {
								deletedEnvs.addAll(Forklift.getSync(getDeletedItems(u)).get());
							}
							catch (ChainLoaderException e) {

							}
						}

						while (startPosition < totalRows) {
							// Checked before each page so a cancelled task stops requesting; a
							// cancelled AsyncTask does not call onPostExecute, so the null is not
							// delivered.
							if (isCancelled()) {
								return null;
							}

							FolderItemsModel fim;
							try {
								fim = processJson(new Call(buildURL("accounts/%s/search_folders/%s?from_date=%s&include_recipients=true&start_position=%d&order_by=%s&order=DESC", u.getAccountID(), searchType.toString().toLowerCase(Locale.ENGLISH), FROM_DATE, startPosition, searchOrderBy.toString().toLowerCase(Locale.ENGLISH)), RequestType.GET, u), FolderItemsModel.class);
							}
							catch (DataProviderException e) {
								// A request error ends the whole load with a failure; pages
								// published before it have already reached the consumer.
								return com.dalvoza.forklift.Result.failure(e);
							}

							timings.addSplit(String.format("%s: request completed, starting processing", searchType));
							// totalRows is read only from the first page of each search type;
							// later pages just move startPosition past their endPosition.
							if (startPosition == 0) {
								totalRows = fim.totalRows;
							}
							startPosition = fim.endPosition + 1;

							//WARNING Asynchronous code, do not directly access ui components
							final EnvelopeList envs = new EnvelopeList();
							for (FolderItemsModel.FolderItemModel fi : fim.folderItems) {
								Envelope env;
								try {
									env = fi.buildEnvelope();
								}
								catch (Exception e) {
									Log.e("REST", "Unable to build envelope: " + fi.envelopeId);
									dupes += 1;
									continue;
								}

								//Skip if not actually in query list
								if (folder.getSearchType() == Folder.SearchType.ALL || folder.getSearchType() == env.getFolderSearchType(u)) {
									if (env.getStatus() == Envelope.Status.DELETED || deletedEnvs.contains(env)) {
										//Skip deleted envelopes
										dupes += 1;
									}
									else if (!allEnvs.contains(env)) {
										envs.add(env);
										allEnvs.add(env);
									}
									else {
										dupes += 1;
									}
								}
								else {
									dupes += 1;
								}
							}

							// Example for HOSTED_SIGNING: the first search reports totalRows 30
							// with 4 skipped; on a second-search page with totalRows 20 and 3
							// skipped so far, the page's start is 30 + startPosition and its total
							// is (30 + 20) - (3 + 4) = 43.
							envs.setStartPosition(totalRows_dupes + startPosition);
							envs.setTotalCount((totalRows_dupes + totalRows) - (dupes + totalRows_dupes_partial));
							publishProgress(envs);

							timings.addSplit(String.format("%s: processed, start: %d, end: %d, total: %d, errors/dupes: %d", searchType.toString(), fim.startPosition, fim.endPosition, totalRows, dupes));
						}

						totalRows_dupes += totalRows;
						totalRows_dupes_partial += dupes;
					}
					timings.dumpToLog();

					//WARNING Asynchronous code, do not directly access ui components
					allEnvs.setStartPosition(0);
					// Final count is all rows reported by every search minus every skipped row,
					// giving 43 for the example above when no more rows are skipped.
					allEnvs.setTotalCount(totalRows_dupes - totalRows_dupes_partial);

					return com.dalvoza.forklift.Result.success(allEnvs);
				}
				@Override
				protected void onProgressUpdate(EnvelopeList... values) {
					com.dalvoza.forklift.Result<EnvelopeList> result = com.dalvoza.forklift.Result.partial(values[0]);
					deliverResult(result);
				}
				@Override
				protected void onPostExecute(com.dalvoza.forklift.Result<EnvelopeList> result) {
					deliverResult(result);
				}
			}

			private UpdateTask mTask;

			@Override
			@SuppressLint("NewApi")
			protected void onForceLoad() {
				if (mTask != null) {
					mTask.cancel(true);
				}

				mTask = new UpdateTask();
				if (Build.VERSION.SDK_INT < 11) {
					mTask.execute();
				}
				else {
					mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			@Override
			protected void onReset() {
				if (mTask != null) {
					mTask.cancel(true);
				}
				mTask = null;
			}
			@Override
			protected void onStartLoading()
			{
				// A load starts only when there is no task or the last one has finished, so
				// returning to the started state during a load does not restart it.
				if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
					forceLoad();
				}
			}
		};
	}
	
	@Override
	public AsyncChainLoader<List<? extends Folder>> doGetFolderList(final User u) {
		return new AsyncChainLoader<List<? extends Folder>>(getContext(), null) {
			@Override
			public List<Folder> doLoad() throws DataProviderException {
				FoldersModel fml = processJson(new Call(buildURL("accounts/%s/folders", u.getAccountID()), RequestType.GET, u), FoldersModel.class);

				HashMap<UUID, Folder> folders = new HashMap<UUID, Folder>();

				for (FolderModel fm : fml.folders) {
					Folder f = new TempFolder();
					f.setID(fm.folderId);
					f.setName(fm.name);
					f.setOwnerEmail(fm.ownerEmail);
					f.setOwnerUserName(fm.ownerUserName);
					f.setType(fm.type);
					f.setSubfolders(new ArrayList<Folder>());
					folders.put(fm.folderId, f);
				}

				for (FolderModel fm : fml.folders) {
					Folder f = folders.get(fm.folderId);

					if (fm.folders != null) {
						for (FolderModel childfm : fm.folders) {
							Folder child = folders.get(childfm.folderId);
							// Child folders whose IDs were not among the top-level folders are
							// logged and skipped.
							if (child == null) {
								Log.d("Ink", "Found reference to child that was not returned in results");
								continue;
							}
							if (!f.getSubfolders().contains(child)) {
								f.getSubfolders().add(child);
							}
						}
					}

					Folder parent = folders.get(fm.parentFolderId);
					// Folders whose parent ID is absent from the reply, or null, land here, since
					// the map lookup finds nothing.
					if (parent == null) {
						Log.d("Ink", "Found reference to parent that was not returned in results");
						continue;
					}
					if (!parent.getSubfolders().contains(f)) {
						parent.getSubfolders().add(f);
					}
				}

				// Every folder comes back in one flat list, nested ones included, in HashMap
				// iteration order; the tree is reached through getSubfolders.
				ArrayList<Folder> ret = new ArrayList<Folder>(folders.size());
				ret.addAll(folders.values());
				
				return ret;
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<List<Envelope>>> getDeletedItems(final User u) {
		return new AsyncChainLoader<List<Envelope>>(getContext(), null) {
			@Override
			public List<Envelope> doLoad() throws DataProviderException {
				FolderItemsModel fim = processJson(new Call(buildURL("accounts/%s/folders/recyclebin", u.getAccountID()), RequestType.GET, u), FolderItemsModel.class);
				final ArrayList<Envelope> envs = new ArrayList<Envelope>();
				for (FolderItemsModel.FolderItemModel fi : fim.folderItems) {
					envs.add(fi.buildEnvelope());
				}
				return envs;
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<List<Folder>>> getFolders(final User u, final boolean templateFolders) {
		return new AsyncChainLoader<List<Folder>>(getContext(), null) {
			@Override
			public List<Folder> doLoad() throws DataProviderException {
				String extra="";
				if(templateFolders) {
					extra = "?template=only";
				}
				final FoldersModel fml = processJson(new Call(buildURL("accounts/%s/folders%s", u.getAccountID(), extra), RequestType.GET, u), FoldersModel.class);
				final ArrayList<Folder> folderList = new ArrayList<Folder>();
				for(FolderModel fm : fml.folders) {
					if(templateFolders) {
						folderList.add(fm.buildTemplateFolder());
					}
					else {
						folderList.add(fm.buildFolder());
					}
				}
				return folderList;
			}
		};
	}
}

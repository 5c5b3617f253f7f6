/*
 * Lists a room's documents sorted by name and turns the switch on for those already attached to
 * the envelope. A tap runs a CommonCommandTask with an add or remove command for the envelope id
 * and document id. The callback then replaces envelopeDocuments with the documents of the first
 * envelope returned and writes them back into envelopeEntity. It finally calls
 * notifyDataSetChanged so the switches are redrawn. The adapter and the caller's envelopeEntity
 * therefore share one document list.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.api.AddEnvelopeDocumentCommand;
import com.draderio.core.api.RemoveEnvelopeDocumentCommand;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.entity.EnvelopeDocumentEntity;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EnvelopeDocumentsListAdapter extends ArrayAdapter<DocumentEntity> {

	public static final String TAG = EnvelopeDocumentsListAdapter.class.getSimpleName();

	private List<DocumentEntity> roomDocuments;
	private List<EnvelopeDocumentEntity> envelopeDocuments;
	private EnvelopeEntity envelopeEntity;
	
	public EnvelopeDocumentsListAdapter(Context context, List<DocumentEntity> roomDocuments, EnvelopeEntity envelopeEntity) {
		super(context, R.layout.envelope_add_documents_item);
		this.envelopeEntity = envelopeEntity;
		// Read once here and replaced only by the command callbacks. getView iterates it, so it
		// must be non-null.
		this.envelopeDocuments = envelopeEntity.getEnvelopeDocuments();
		this.roomDocuments = roomDocuments;
		((DocumentArrayList)this.roomDocuments).sort(DocumentArrayList.ORDER_BY_NAME_ASC);
	}

	@Override
	public int getCount() {
		return roomDocuments.size();
	}

	@Override
	public DocumentEntity getItem(int position) {
		return roomDocuments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DocumentCache documentCache;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.envelope_add_documents_item, parent, false);

			documentCache = new DocumentCache(convertView);
			convertView.setTag(documentCache);
		} else {
			documentCache = (DocumentCache) convertView.getTag();
		}

		DocumentEntity documentEntity = getItem(position);

		final String documentId = documentEntity.getId();

		// Every row first gets the off image and the add handler. The loop below overrides both
		// for documents already on the envelope, so a recycled row never keeps the previous
		// document's remove handler.
		documentCache.addIcon.setImageResource(R.drawable.android_holo_switch_off);

        documentCache.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new CommonCommandTask<>(new AddEnvelopeDocumentCommand(envelopeEntity.getId(), documentId),
                        new OnCallBackImpl<EnvelopeArrayList>() {

                            @Override
                            public void onCallBack(EnvelopeArrayList envelopeList) {
                                // A null or empty result leaves the current state unchanged, so
                                // the switch stays off after a failed add.
                                if (envelopeList != null && envelopeList.size() > 0) {
                                    envelopeDocuments = envelopeList.get(0).getEnvelopeDocuments();
                                    envelopeEntity.setEnvelopeDocuments(envelopeDocuments);
                                    notifyDataSetChanged();
                                }
                            }
                        }).execute();
            }
        });

		// Scans linearly and stops at the first entry whose document id matches. For example, 20
		// rows against 5 envelope documents costs up to 100 comparisons per full redraw.
		for (EnvelopeDocumentEntity envelopeDocumentEntity : envelopeDocuments) {
			if (StringUtils.equals(documentId, envelopeDocumentEntity.getDocumentId())) {
				documentCache.addIcon.setImageResource(R.drawable.android_holo_switch_on);

				documentCache.addIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						new CommonCommandTask<>(new RemoveEnvelopeDocumentCommand(envelopeEntity.getId(),
								documentId),
								new OnCallBackImpl<EnvelopeArrayList>() {
									@Override
									public void onCallBack(EnvelopeArrayList envelopeArrayList) {
										// An empty result is taken as an envelope with no
										// documents left, so every switch turns off.
										if (envelopeArrayList.size() == 0) {
											envelopeDocuments = new ArrayList<>();
										} else {
											envelopeDocuments = envelopeArrayList.get(0).getEnvelopeDocuments();
										}
										envelopeEntity.setEnvelopeDocuments(envelopeDocuments);
										notifyDataSetChanged();
									}
								}).execute();
					}
				});
				break;
			}
		}

		// Loads the thumbnail with the shared document image options.
		ImageLoaderHelper.displayImage(ImageLoaderHelper.documentImageOptions,
				documentEntity.getThumbnailUrl(), documentCache.docThumbnail);

		documentCache.nameTextView.setText(documentEntity.getName());

		documentCache.ownerTextView.setText(documentEntity.getString(2));

		return convertView;
	}

	/**
	 * A holder for one document row's child views, filled once when the row is inflated.
	 */
	public final class DocumentCache {
		private final ImageView addIcon; // enabled/disabled
		private final ImageView docThumbnail;
		private final TextView nameTextView;
		private final TextView ownerTextView;

		public DocumentCache(View base) {
			addIcon = (ImageView) base.findViewById(R.id.add_icon);
			docThumbnail = (ImageView) base.findViewById(R.id.document_thumbnail);
			nameTextView = (TextView) base.findViewById(R.id.document_name);
			ownerTextView = (TextView) base.findViewById(R.id.document_owner);
		}
	}

}

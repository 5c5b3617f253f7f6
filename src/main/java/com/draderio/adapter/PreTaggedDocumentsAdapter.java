/*
 * Lists envelope documents, showing an icon picked from the document name, the name itself, and a
 * yes or no text telling whether the document is pre-tagged.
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
import com.draderio.core.entity.EnvelopeDocumentEntity;
import com.draderio.helper.DocumentHelper;

import java.util.ArrayList;
import java.util.List;

public class PreTaggedDocumentsAdapter extends ArrayAdapter<EnvelopeDocumentEntity> {
    /**
     * The initial empty list is replaced by the constructor's argument, which is kept by
     * reference.
     */
    private List<EnvelopeDocumentEntity> documentEntities = new ArrayList<EnvelopeDocumentEntity>();
    private Context context;


    /**
     * The superclass gets no items. Count and items come from documentEntities instead.
     */
    public PreTaggedDocumentsAdapter(Context context, List<EnvelopeDocumentEntity> documentEntities) {
        super(context, R.layout.pretagged_documents_item);
        this.context = context;
        this.documentEntities = documentEntities;
    }

    @Override
    public int getCount() {
        return documentEntities.size();
    }

    @Override
    public EnvelopeDocumentEntity getItem(int position) {
        return documentEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused through the Cache stored in its tag. Only rows this method
        // inflated carry that tag.
        Cache cache;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pretagged_documents_item, parent, false);
            cache = new Cache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (Cache) convertView.getTag();
        }
        EnvelopeDocumentEntity envelopeDocumentEntity = getItem(position);
        // An unknown extension, or a name with no dot, gets the IconType.other icon.
        cache.documentIcon.setImageResource(DocumentHelper.getDrawableRes(envelopeDocumentEntity.getDocumentName()));

        cache.documentName.setText(envelopeDocumentEntity.getDocumentName());
        // The yes and no labels come from string resources, so they follow the app's locale.
        cache.preTaggedText.setText(envelopeDocumentEntity.isPreTagged() ? context.getString(R.string.yes): context.getString(R.string.no));

        return convertView;
    }


    /**
     * Holds the row's icon and two text views, so reused rows skip the findViewById calls.
     */
    private static final class Cache {
        private final ImageView documentIcon;
        private final TextView documentName, preTaggedText;

        private Cache(View base) {
            documentIcon = (ImageView) base.findViewById(R.id.document_icon);
            documentName = (TextView) base.findViewById(R.id.document_name);
            preTaggedText = (TextView) base.findViewById(R.id.pretagged_text);
        }
    }

}

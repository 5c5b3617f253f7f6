/*
 * Shows GridField entries in a sticky-header grid, where visible rows are a label plus a value
 * drawn as an image, yes or no, an editable text box or a display string. Header id and text come
 * from each field's header. getView uses that header's start and end positions to find a country
 * field when labelling a state lookup. setView must be called before the first getView, because
 * the title width is capped at two thirds of that view's width. Count and items come from
 * gridFields, which setGridFields can replace.
 */
package com.draderio.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.Country;
import com.draderio.core.entity.GridField;
import com.draderio.core.entity.LookUpType;
import com.draderio.core.entity.PropertyType;
import com.draderio.core.entity.State;
import com.draderio.helper.ImageLoaderHelper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.util.List;

public class FieldsAdapter extends StickyGridHeadersSimpleArrayAdapter {

    /**
     * When true, fields that are neither photo nor boolean get an EditText whose text is written
     * back into the field.
     */
    private boolean isEditable;
    private List<GridField> gridFields;
    private Context context;
    /**
     * Container whose width limits the title; it is null until setView, and getView reads it for
     * every visible field.
     */
    private View view;

    public FieldsAdapter(final Context context, final List<GridField> gridFields) {
        this(context, gridFields, false);
    }

    public FieldsAdapter(final Context context, final List<GridField> gridFields, final boolean isEditable) {
        super(context, gridFields, R.layout.sticky_header, R.layout.fields_item);
        this.gridFields = gridFields;
        this.context = context;
        this.isEditable = isEditable;
    }

    @Override
    public int getCount() {
        return gridFields.size();
    }

    @Override
    public GridField getItem(final int position) {
        return gridFields.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View root;
        final GridFieldCache viewCache;
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            root = layoutInflater.inflate(R.layout.fields_item, parent, false);
            viewCache = new GridFieldCache(root);
            root.setTag(viewCache);
        } else {
            root = convertView;
            viewCache = (GridFieldCache) root.getTag();
        }

        final GridField field = getItem(position);
        // Hidden fields are both GONE and given a 0 by 0 size, so the grid cell takes no space.
        if(field.getProperty().isHideInViewMode()){
            root.setVisibility(View.GONE);
            root.setLayoutParams(new AbsListView.LayoutParams(0,0));
        }else {
            // A recycled row may have been collapsed, so size and visibility are restored and all
            // three value views are hidden before one is shown again.
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            root.setVisibility(View.VISIBLE);
            viewCache.valueTextView.setVisibility(View.GONE);
            viewCache.valueEditTextView.setVisibility(View.GONE);
            viewCache.valueImageView.setVisibility(View.GONE);
            viewCache.titleTextView.setText(field.getProperty().getConfig().getLabel());
            // Make sure it only fills one line of the screen
            viewCache.titleTextView.setSingleLine(true);
            // Only shows as many characters as can fit to a single line.
            viewCache.titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            if(field.getProperty().getConfig().getType() == PropertyType.Lookup) {
                if(field.getProperty().getConfig().getLookupType() == LookUpType.State) {
                    // Fields under one header occupy positions startPos through endPos inclusive.
                    // The first country lookup in that range sets the state label, and writing it
                    // back into the config makes the width measurement below use the new label.
                    final int start = getItem(position).getHeader().getStartPos();
                    final int end = getItem(position).getHeader().getEndPos();
                    for (int i = start; i <= end; i++) {
                        final GridField gridField = gridFields.get(i);
                        if(gridField.getProperty().getConfig().getLookupType() == LookUpType.Country) {
                            final Country country = ConfigInfo.getCountryById(gridField.getProperty().getValue());
                            viewCache.titleTextView.setText(State.getStateLabel(country));
                            field.getProperty().getConfig().setLabel(State.getStateLabel(country));
                            break;
                        }
                    }
                }

            }


            if(field.getProperty().getConfig().getType() == PropertyType.Photo){
                viewCache.valueImageView.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage(ImageLoaderHelper.transactionImageOptions, field.getValue().toString(), viewCache.valueImageView);
            }
            else if(field.getProperty().getConfig().getType() == PropertyType.Boolean) {
                viewCache.valueTextView.setVisibility(View.VISIBLE);
                // Boolean.valueOf gives true only for the text true in any letter case, so any
                // other value, including null, shows no.
                viewCache.valueTextView.setText(Boolean.valueOf(field.getProperty().getValue()) ? R.string.yes : R.string.no);
            } else if (isEditable) {
                viewCache.valueEditTextView.setVisibility(View.VISIBLE);
                viewCache.valueEditTextView.setText(field.getValue().toString());
                final GridFieldCache cache = viewCache;
                // The listener runs on both gaining and losing focus and copies the text into the
                // field each time; setting a new one on each bind ties a recycled box to the field
                // now shown.
                viewCache.valueEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        field.setValue(cache.valueEditTextView.getText().toString());
                    }
                });
            } else {
                viewCache.valueTextView.setVisibility(View.VISIBLE);
                viewCache.valueTextView.setText(field.getDisplayStringValue());
            }

            // Measures the label in the title's own paint. With a view 900 pixels wide, maxWidth
            // is 600: a label measuring 700 gets a fixed 600 width and ends in an ellipsis, while
            // one measuring 400 wraps its content.
            final Rect rect = new Rect();
            viewCache.titleTextView.getPaint().getTextBounds(field.getProperty().getConfig().getLabel(), 0, field.getProperty().getConfig().getLabel().length(), rect);
            // Integer arithmetic multiplies first, so a width of 1000 gives 666.
            final int maxWidth = view.getWidth() * 2/3;
            if(rect.width() > maxWidth){
                viewCache.titleTextView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            }else {
                viewCache.titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return root;
    }

    @Override
    public long getHeaderId(final int position) {
        // The sticky-header base groups positions that share this header id under one header view.
        final GridField item = getItem(position);
        return item.getHeader().headerId;
    }

    @Override
    public View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
        final View root;
        HeaderViewHolder holder;

        final GridField item = getItem(position);

        final LayoutInflater mInflater = LayoutInflater.from(context);
        // The holder keeps the header's text view, so a recycled header only needs new text and
        // content description.
        if (convertView == null) {
            root = mInflater.inflate(R.layout.sticky_header, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) root.findViewById(R.id.text1);
            root.setTag(holder);
        } else {
            root = convertView;
            holder = (HeaderViewHolder) root.getTag();
        }

        holder.textView.setText(item.getHeader().text);
        // The content description repeats the header text for accessibility services.
        root.setContentDescription(item.getHeader().text);
        return root;
    }

    public void setView(View view) {
        this.view = view;
    }

    private class HeaderViewHolder {
        public TextView textView;
    }

    /**
     * Replaces only this adapter's list; the list first given to the superclass constructor stays
     * with the superclass, while getCount, getItem and getView read the new one.
     */
    public void setGridFields(final List<GridField> gridFields) {
        this.gridFields = gridFields;
    }

    /**
     * Views of one field row, found once at inflation and kept as the row's tag.
     */
    private static final class GridFieldCache{
        private final TextView titleTextView;
        private final TextView valueTextView;
        private final EditText valueEditTextView;
        private final ImageView valueImageView;

        private GridFieldCache(final View base){
            titleTextView = (TextView)base.findViewById(R.id.title_text);
            valueTextView = (TextView)base.findViewById(R.id.value_text);
            valueEditTextView = (EditText) base.findViewById(R.id.value_edit_text);
            valueImageView = (ImageView) base.findViewById(R.id.value_image_view);
        }
    }

}

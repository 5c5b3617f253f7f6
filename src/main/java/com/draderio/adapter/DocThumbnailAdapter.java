/*
 * Renders page thumbnails in a reorderable grid and tracks which pages the user has picked, in one
 * of three modes. View mode hides the check marks, edit mode marks pages as selected or removed,
 * and any other mode marks pages that are selected or already have a document name. Selection
 * lives in the selected list. The rotate, remove and naming actions apply to that list and then
 * call notifyDataSetChanged, so getView redraws each cell from the thumbnails' own state.
 * selectItem extends a selection to the nearest page already selected, so picking pages builds
 * contiguous ranges.
 */
package com.draderio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.DocumentThumbnail;
import com.draderio.core.entity.SplitDocumentName;
import com.draderio.widget.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

public class DocThumbnailAdapter extends BaseDynamicGridAdapter<DocumentThumbnail> {

    /**
     * getView compares these with the mode given to the constructor. Any value other than
     * VIEW_MODE or EDIT_MODE takes the split branch.
     */
    public static int VIEW_MODE = 1;
    public static int EDIT_MODE = 2;
    public static int SPLIT_MODE = 3;

    private ArrayListEntity<DocumentThumbnail> selected = new ArrayListEntity<DocumentThumbnail>();
    /**
     * Pages marked removed. removePage adds to this list and no method here takes pages out of it;
     * selectAll counts it together with selected.
     */
    private ArrayListEntity<DocumentThumbnail> removed = new ArrayListEntity<DocumentThumbnail>();
    private int mode;


    public DocThumbnailAdapter(Context context, List<DocumentThumbnail> items, int columnCount, int mode) {
        super(context, items, columnCount);
        this.mode = mode;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocThumbnailAdapter.Cache cache;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.thumbnail_item, null);
            cache = new DocThumbnailAdapter.Cache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (DocThumbnailAdapter.Cache) convertView.getTag();
        }
        cache.build();

        DocumentThumbnail item = getItem(position);

        // The stored image bytes are decoded on every bind and then rotated into a copy. Because
        // filter is true the copy is smoothed, and for 90 or 270 degrees its width and height
        // swap.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(item.getThumbnail(), 0, item.getThumbnail().length);

        Matrix matrix = new Matrix();
        matrix.preRotate(item.getRotation());
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        cache.image.setImageBitmap(rotateBitmap);

        //calculate the thumbnail size
        float scaleWidth = getContext().getResources().getDimension(R.dimen.thumbnail_size)/rotateBitmap.getWidth();
        float scaleHeight = getContext().getResources().getDimension(R.dimen.thumbnail_size)/rotateBitmap.getHeight();
        // The smaller scale fits the whole page inside a square of thumbnail_size and keeps its
        // aspect ratio. Example: size 100 and a 200 by 400 bitmap give scales 0.5 and 0.25, so the
        // cell becomes 50 by 100.
        float scaleRatio = Math.min(scaleWidth, scaleHeight);

        final float newWidth = rotateBitmap.getWidth()*scaleRatio;
        final float newHeight = rotateBitmap.getHeight()*scaleRatio;

        RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
        // The int casts truncate, so a computed 50.9 becomes 50 pixels.
        imageLayout.getLayoutParams().height = (int) newHeight;
        imageLayout.getLayoutParams().width = (int) newWidth;

        LinearLayout backgroundColorLayout = (LinearLayout) convertView.findViewById(R.id.background_color_layout);

        TextView documentNameTextView = (TextView) convertView.findViewById(R.id.document_name);
        // Hidden on every bind so a recycled cell does not keep another page's name; only the
        // split branch shows it again.
        documentNameTextView.setVisibility(View.GONE);

        if (mode == VIEW_MODE) {
            cache.checkMark.setVisibility(View.GONE);
        } else {
            cache.checkMark.setVisibility(View.VISIBLE);
            if (mode == EDIT_MODE) {
                // Removed is checked before selected, so a page that is both shows the red remove
                // mark.
                if (item.isRemoved()) {
                    cache.checkMark.setImageResource(R.drawable.ico_checkmark_remove);
                    backgroundColorLayout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_red));
                } else if (selected.contains(item)) {
                    cache.checkMark.setImageResource(R.drawable.ico_checkmark_on);
                    backgroundColorLayout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_blue));
                } else {
                    cache.checkMark.setImageResource(R.drawable.ico_checkmark_off);
                    backgroundColorLayout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                }
            } else {
                // In split mode a page that already has a document name stays marked as chosen
                // even after the selection is cleared. Its label is the position, a dot and the
                // name, for example "2. Contract".
                if ((item.getDocumentName() != null) || selected.contains(item)) {
                    cache.checkMark.setImageResource(R.drawable.ico_checkmark_on);
                    backgroundColorLayout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_blue));

                    if (item.getDocumentName() != null) {
                        //set the document name
                        documentNameTextView.setVisibility(View.VISIBLE);
                        documentNameTextView.setText(String.format(
                                "%s. %s",
                                item.getDocumentName().getPosition(),
                                item.getDocumentName().getName()));
                    }
                } else {
                    cache.checkMark.setImageResource(R.drawable.ico_checkmark_off);
                    backgroundColorLayout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

                    documentNameTextView.setVisibility(View.GONE);
                }

            }
        }

        return convertView;
    }

    /**
     * If the page is already selected and isDeselect is true, it is removed from the selection.
     * Otherwise the method scans backward from position, including the page itself, for the
     * nearest selected page and selects the range between them. Failing that it scans forward, and
     * if nothing is selected it selects just this page. Example: with page 2 selected, picking
     * page 5 adds pages 3 to 5; with only page 7 selected, picking page 4 adds pages 4 to 7. With
     * isDeselect false and the page already selected, the backward scan stops at the page and
     * nothing changes.
     */
    public void selectItem(int position, boolean isDeselect) {
        DocumentThumbnail item = getItem(position);
        if (selected.contains(item) && isDeselect) {
            selected.remove(item);
            notifyDataSetChanged();
        } else {
            int i = position;
            while (i >= 0) {
                item = getItem(i);
                if (selected.contains(item)) {
                    selectRange(i, position);
                    return;
                }
                i--;
            }

            i = position;
            while (i < getCount()) {
                item = getItem(i);
                if (selected.contains(item)) {
                    selectRange(position, i);
                    return;
                }
                i++;
            }

            selected.add(getItem(position));
            notifyDataSetChanged();
        }
    }

    public void selectItem(int position) {
        selectItem(position, true);
    }

    /**
     * Both bounds are inclusive and fromIndex must not exceed toIndex. Pages already selected are
     * skipped, so no duplicates enter the list.
     */
    private void selectRange(int fromIndex, int toIndex) {
        DocumentThumbnail item;
        for (int i = fromIndex; i <= toIndex; i++) {
            item = getItem(i);
            if (!selected.contains(item)) {
                selected.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every selected page gets the same name object, and then the selection is emptied. getView
     * still shows those pages as chosen because they now carry a name.
     */
    public void setDocumentName(int position, SplitDocumentName documentName) {
        for (DocumentThumbnail documentThumbnail : selected) {
            documentThumbnail.setDocumentName(documentName);
        }

        selected.clear();

        notifyDataSetChanged();
    }


    public ArrayListEntity<DocumentThumbnail> getSelected() {
        return selected;
    }

    /**
     * Angles add up without wrapping. For example, four calls with 90 leave 360, which
     * Matrix.preRotate draws the same as 0.
     */
    public void rotateSelected(int angle) {
        for (DocumentThumbnail documentThumbnail : selected) {
            documentThumbnail.setRotation(documentThumbnail.getRotation() + angle);
        }

        notifyDataSetChanged();
    }

    /**
     * Removal sets a flag on the thumbnail and adds it to removed, and the contains check keeps
     * removed free of duplicates. The pages stay in the grid, and edit mode draws them in red.
     */
    public void removePage() {
        for (DocumentThumbnail documentThumbnail : selected) {
            documentThumbnail.setIsRemoved(true);
            if (!removed.contains(documentThumbnail)) {
                removed.add(documentThumbnail);
            }
        }

        selected.clear();

        notifyDataSetChanged();
    }

    public void selectAll() {
        // The count is taken before the clear. When selected plus removed equals the item count,
        // the call works as a toggle and leaves nothing selected; otherwise it selects every page
        // not flagged removed. Example: 10 pages with 2 removed and 8 selected gives 10, so all
        // are deselected.
        int selectedWithRemoveCnt = selected.size() + removed.size();

        selected.clear();
        if (selectedWithRemoveCnt != getItems().size()) {//if selected or removed == all items, then not select's anymore
            for (DocumentThumbnail documentThumbnail : getItems()) {
                if (!documentThumbnail.isRemoved()) {
                    selected.add(documentThumbnail);
                }
            }
        }

        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Holds only the image and check mark views; getView looks up the cell's other children on
     * each bind.
     */
    public class Cache {
        private ImageView image;
        public ImageView checkMark;

        private Cache(View base) {
            image = (ImageView) base.findViewById(R.id.item_img);
            checkMark = (ImageView) base.findViewById(R.id.checkmark);
        }

        void build() {
            image.setImageResource(R.drawable.thm_no_photo_id);
        }
    }

}

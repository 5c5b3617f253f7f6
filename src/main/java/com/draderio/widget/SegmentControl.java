/*
 * A row of segmented buttons with rounded ShapeDrawable backgrounds, one highlighted as the
 * current filter, each with an optional badge. addButton appends buttons and addButtonBadge
 * records badge text, and neither redraws. refreshView applies the shapes, the highlight and the
 * badges, and it remembers the filter. The buttons and layouts lists stay index-aligned, with each
 * button inside the layout at the same index.
 */
package com.draderio.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.helper.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SegmentControl extends LinearLayout {
    List<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
    List<FButton> buttons = new ArrayList<FButton>();
    /**
     * Keyed by button object. Null or empty text hides that button's badge.
     */
    HashMap<FButton, String> badgeTexts = new HashMap<FButton, String>();
    /**
     * The corner radius, computed once per instance from Helper.convertDpToPixel(5).
     */
    float roundCorner = Helper.convertDpToPixel(5);
    Object currentFilter;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);

    }

    public void addButton(int title, View.OnClickListener listener, Object tag){
        // Inflated without a parent and then added as the last child, so the order on screen
        // matches the list order.
        RelativeLayout layout = (RelativeLayout) inflate(getContext(), R.layout.segment_control_button, null);
        FButton button = (FButton) layout.findViewById(R.id.button);
        button.setTag(tag);
        button.setText(title);
        button.setOnClickListener(listener);
        buttons.add(button);
        layouts.add(layout);
        addView(layout);

    }

    public void refreshView(){
        refreshView(currentFilter);
    }

    public void refreshView(Object filter){
        // With no buttons nothing is drawn and currentFilter keeps its old value.
        if (buttons.size() == 0){
            return;
        }
        // A single button is always fully rounded and filled with white text, whatever filter is
        // passed.
        if (buttons.size()==1){
            float[] outR = new float[] { roundCorner, roundCorner, roundCorner,
                    roundCorner, roundCorner, roundCorner, roundCorner, roundCorner};
            ShapeDrawable sd = new ShapeDrawable (new RoundRectShape(outR, null, null));
            sd.getPaint().setColor(getResources().getColor(R.color.access_activity_text_color));
            sd.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            buttons.get(0).setBackgroundDrawable(sd);
            buttons.get(0).setPadding(0, 0, 0, 0);
            buttons.get(0).setTextColor(getResources().getColor(R.color.white));
        }  else{
            for (int i = 0; i < buttons.size(); i++){
                float left = i == 0 ? roundCorner : 0;
                float right = i == buttons.size() - 1 ? roundCorner : 0;
                FButton btn = buttons.get(i);
                // Radii come in corner pairs: top-left, top-right, bottom-right, bottom-left. With
                // three buttons, index 0 rounds only its left corners, index 2 only its right
                // ones, and index 1 stays square.
                float[] outR = new float[] { left, left, right,
                        right, right, right, left, left};
                ShapeDrawable sd = new ShapeDrawable (new RoundRectShape(outR, null, null));
                sd.getPaint().setColor(getResources().getColor(R.color.access_activity_text_color));
                // Tag and filter are compared by reference with ==, so the filter must be the same
                // object given to addButton, not an equal copy.
                sd.getPaint().setStyle(btn.getTag() == filter ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                btn.setBackgroundDrawable(sd);
                btn.setPadding(0, 0, 0, 0);
                btn.setTextColor(btn.getTag() == filter ? getResources().getColor(R.color.white) : getResources().getColor(R.color.access_activity_text_color));
            }
        }
        currentFilter = filter;
        for (int i = 0; i < buttons.size(); i++){

            TextView tv = (TextView) layouts.get(i).findViewById(R.id.badgeText);
            FButton button = buttons.get(i);
            if (!StringUtils.isEmpty(badgeTexts.get(button))){
                tv.setVisibility(View.VISIBLE);
                tv.setText(badgeTexts.get(button));
            } else{
                tv.setVisibility(View.GONE);
            }
        }
    }

    public Object getCurrentFilter(){
        return currentFilter;
    }

    public void addButtonBadge(int index, String text){
        // Throws IndexOutOfBoundsException for an index outside the added buttons. The badge
        // appears only at the next refreshView.
        badgeTexts.put(buttons.get(index), text);
    }

}

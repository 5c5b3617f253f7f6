/*
 * Shows templates as rows with a name and a switch image. Only the template held in selected gets
 * the on image. The comparison uses ==, so a distinct Template object that is equal to the
 * selected one still shows as off. setSelected only stores the value, so the caller must call
 * notifyDataSetChanged for visible rows to redraw.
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
import com.draderio.core.entity.Template;

import java.util.ArrayList;
import java.util.List;

public class TaskTemplatesAdapter extends ArrayAdapter<Template> {

    /**
     * The constructor replaces this with the caller's list. getCount and getItem read this field,
     * not ArrayAdapter's storage.
     */
    private List<Template> templateList = new ArrayList<Template>();
    private Template selected;
    private Context context;

    public TaskTemplatesAdapter(Context context, List<Template> templateList) {
        super(context,R.layout.template_item);
        this.context = context;
        this.templateList = templateList;
    }

    public List<Template> getTemplateList() {
        return templateList;
    }

    @Override
    public int getCount() {
        return templateList.size();
    }

    @Override
    public Template getItem(int position) {
        return templateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the row slot, not the template, when the list
        // changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TemplateCache templateCache;
        // Rows are recycled: a new row is inflated and its holder stored in the tag only when no
        // view is offered.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.template_item, parent, false);
            templateCache = new TemplateCache(convertView);
            convertView.setTag(templateCache);
        } else {
            templateCache = (TemplateCache) convertView.getTag();
        }

        Template template = getItem(position);

        templateCache.templateTextView.setText(template.getTemplateName());

        templateCache.addIcon.setImageResource(template==selected ? R.drawable.android_holo_switch_on : R.drawable.android_holo_switch_off);

        return convertView;
    }

    public Template getSelected() {
        return selected;
    }

    public void setSelected(Template selected) {
        this.selected = selected;
    }

    private static final class TemplateCache {
        private final TextView templateTextView;
        private final ImageView addIcon;

        private TemplateCache(View base) {
            templateTextView = ((TextView) base.findViewById(R.id.template_textview));
            addIcon = ((ImageView) base.findViewById(R.id.add_icon));
        }
    }
}

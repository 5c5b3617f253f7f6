/*
 * Shows agent names from a paged list and marks the row whose agent equals the parent view's tag
 * with a checker. The Paging instance comes from the caller, so page state can be shared with the
 * code that loads agents.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.Paging;
import com.draderio.core.entity.UserEntity;

public class AgentsListAdapter extends PageAdapter<UserEntity> {

    String searchText;

    public AgentsListAdapter(Context context, int resTextView, String searchText, Paging paging) {
        super(context, resTextView);
        this.paging = paging;
        this.searchText = searchText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgentCache agentCache;
        // Recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.agent_item, parent, false);

            agentCache = new AgentCache(convertView);
            convertView.setTag(agentCache);
        } else {
            agentCache = (AgentCache) convertView.getTag();
        }

        // The parent's tag holds the currently chosen agent
        if (parent.getTag() != null && parent.getTag().equals(getItem(position)))
            agentCache.checkerView.setVisibility(View.VISIBLE);
        else
            agentCache.checkerView.setVisibility(View.GONE);

        agentCache.agentName.setText(getItem(position).getName());
        // Each bind passes its position to Paging so the next page can start loading as the list
        // scrolls toward its end.
        Paging.getNewPage(paging, position, this);
        return convertView;

    }

    private class AgentCache {

        private final TextView agentName;
        private final View checkerView;

        public AgentCache(View base) {
            this.agentName = (TextView) base.findViewById(R.id.agent_name_textview);
            this.checkerView = base.findViewById(R.id.checker);
        }
    }
}

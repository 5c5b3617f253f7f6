/*
 * Tracks outstanding request ids and calls one callback when every registered id has been
 * completed or cancelled. Ids are registered with addCommand and settled with completeRequest or
 * cancelRequest. Tasks queued with addTaskToBatch are started by batchExecute and are not linked
 * to the ids tracked here.
 */
package com.draderio.core.api;

import com.draderio.core.entity.Entity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBack;

import java.util.ArrayList;
import java.util.List;

public class BatchCommands {

    private List<CommonCommandTask> tasks = new ArrayList<>();
    private List<String> requestList;
    private Integer requestSend = 0;
    private Integer requestCancel = 0;
    private Integer requestComplete = 0;

    private OnCallBack batchCompleteCallBack;

    public BatchCommands(OnCallBack batchCompleteCallback) {
        this.batchCompleteCallBack = batchCompleteCallback;
        requestList = new ArrayList<>();
    }

    public void completeRequest(String requestId) {
        // Unknown or already settled ids are ignored; remove takes one occurrence at a time, so an
        // id added twice needs two reports.
        if (requestList.contains(requestId)) {
            requestComplete++;
            requestList.remove(requestId);
            // Fires each time the list drops to empty, so ids added after that point start a new
            // round.
            if (requestList.size() == 0) {
                batchCompleteCallBack.onCallBack();
            }
        }
    }

    public void cancelRequest(String requestId) {
        if (requestList.contains(requestId)) {
            requestCancel++;
            requestList.remove(requestId);
            if (requestList.size() == 0) {
                batchCompleteCallBack.onCallBack();
            }
        }
    }

    public void addCommand(String commandId) {
        requestList.add(commandId);
        requestSend++;
    }

    public void addTaskToBatch(CommonCommandTask task) {
        tasks.add(task);
    }

    /**
     * Starts the queued tasks in the order they were added.
     */
    public void batchExecute() {
        for (CommonCommandTask<Entity> task : tasks) {
            task.execute();
        }
    }
}

/*
 * Deletes a checklist template identified by its id.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class DeleteChecklistTemplateCommand extends CommonCommand<RootEntity> {

    public DeleteChecklistTemplateCommand(String templateId) {
        requestArguments.put("TemplateId", templateId);
    }
}

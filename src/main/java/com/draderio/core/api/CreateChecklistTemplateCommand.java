/*
 * Creates a checklist template, sending only its name.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class CreateChecklistTemplateCommand extends CommonCommand<RootEntity> {

    public CreateChecklistTemplateCommand(String templateName) {
        requestArguments.put("TemplateName", templateName);
    }
}

/*
 * Carries a task-list template's id and name for reading, plus required and optional item counts
 * that can only be set. The counts are boxed Integers, so an unset count stays null rather than
 * reading as zero.
 */
package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A task-list template with its numbers of required and optional items.
 */
public class Template implements Serializable {

    private String templateId;
    private String templateName;
    /**
     * Both counts have setters only; nothing in this class reads them back or checks that they are
     * non-negative.
     */
    private Integer requiredItemCount;
    private Integer optionalItemCount;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setRequiredItemCount(Integer requiredItemCount) {
        this.requiredItemCount = requiredItemCount;
    }

    public void setOptionalItemCount(Integer optionalItemCount) {
        this.optionalItemCount = optionalItemCount;
    }
}

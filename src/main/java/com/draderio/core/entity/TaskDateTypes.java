/*
 * Describes a task date type by id and name, plus four nullable Boolean flags saying where the
 * type may be used. Static lookups search the list held by ConfigInfo by id or by name. The two
 * filter methods instead narrow a caller-supplied list to types usable for task due dates or for
 * reminder dates. toString returns the name.
 */
package com.draderio.core.entity;

import java.util.ArrayList;
import java.util.List;

public class TaskDateTypes {
  private String id;
  private String name;
  private Boolean availableForTaskTemplateDueDate;
  private Boolean availableForReminderTemplateDate;
  private Boolean availableForTaskDueDate;
  private Boolean availableForReminderDate;
  
  /**
   * Linear search of ConfigInfo's list with case-sensitive equals on the id; returns the first
   * match, or null if none. Each stored type needs a non-null id, since equals is called on it.
   */
  public static TaskDateTypes getTaskDateTypeById(String id) {
    for (TaskDateTypes taskDateTypes : ConfigInfo.getTaskDateTypes()) {
      if (taskDateTypes.getId().equals(id)) {
        return taskDateTypes;
      }
    }

    return null;
  }
  
  /**
   * Keeps the input order. The flag is a Boolean that unboxes in the if, so a type whose
   * availableForTaskDueDate is null throws NullPointerException rather than being skipped. Empty
   * input gives an empty list.
   */
  public static List<TaskDateTypes> getDateTypesForUpdateTask(List<TaskDateTypes> taskDateTypes) {
    List<TaskDateTypes> dateTypes = new ArrayList<>();

    for (TaskDateTypes taskDateType : taskDateTypes) {
      if (taskDateType.availableForTaskDueDate) {
        dateTypes.add(taskDateType);
      }
    }

    return dateTypes;
  }
  
  /**
   * Same filtering as the due-date variant but on availableForReminderDate, with the same rule
   * that a null flag throws on unboxing.
   */
  public static List<TaskDateTypes> getDateTypesForReminders(List<TaskDateTypes> taskDateTypes) {
    List<TaskDateTypes> dateTypes = new ArrayList<>();

    for (TaskDateTypes taskDateType : taskDateTypes) {
      if (taskDateType.availableForReminderDate) {
        dateTypes.add(taskDateType);
      }
    }

    return dateTypes;
  }
  
  /**
   * Like the id lookup but compares names case-sensitively; every stored type needs a non-null
   * name.
   */
  public static TaskDateTypes getTaskDateTypeByName(String taskDateTypeName) {
    for (TaskDateTypes taskDateTypes : ConfigInfo.getTaskDateTypes()) {
      if (taskDateTypes.getName().equals(taskDateTypeName)) {
        return taskDateTypes;
      }
    }

    return null;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Boolean getAvailableForTaskTemplateDueDate() {
    return availableForTaskTemplateDueDate;
  }

  public void setAvailableForTaskTemplateDueDate(Boolean availableForTaskTemplateDueDate) {
    this.availableForTaskTemplateDueDate = availableForTaskTemplateDueDate;
  }

  public Boolean getAvailableForReminderTemplateDate() {
    return availableForReminderTemplateDate;
  }

  public void setAvailableForReminderTemplateDate(Boolean availableForReminderTemplateDate) {
    this.availableForReminderTemplateDate = availableForReminderTemplateDate;
  }

  public Boolean getAvailableForTaskDueDate() {
    return availableForTaskDueDate;
  }

  public void setAvailableForTaskDueDate(Boolean availableForTaskDueDate) {
    this.availableForTaskDueDate = availableForTaskDueDate;
  }
  
  public Boolean getAvailableForReminderDate() {
    return availableForReminderDate;
  }

  public void setAvailableForReminderDate(Boolean availableForReminderDate) {
    this.availableForReminderDate = availableForReminderDate;
  }

  /**
   * True when id equals "sd" in any letter case; a null id throws here.
   */
  public boolean isSpecificDate() {
    return id.equalsIgnoreCase("sd");
  }

  @Override
  public String toString() {
    return name;
  }
}

package com.dalvoza.bizobj;

import java.util.List;

/**
 * Successor plans come as a wildcard list, so callers can read from it but not add to it.
 */
public abstract class Billing {
  /**
   * Returns the current plan, from which one can obtain the current plan id.
   */
  public abstract BillingPlan getCurrentPlan();

  /**
   * Returns the successor billing plans from which one can obtain the plan ids.
   */
  public abstract List<? extends BillingPlan> getSuccessorPlans();
}

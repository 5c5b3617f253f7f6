/*
 * Names the categories of lookup values, from Side and Role through SellerDecisionType.
 */
package com.draderio.core.entity;

public enum LookUpType {
	Side,
	Role,
	State,
	Country,
	YearBuilt,
	Currency,
	FinancingType,
	PropertyType,
    OriginOfLead,
    SpecialCircumstance,
    SellerDecisionType
}

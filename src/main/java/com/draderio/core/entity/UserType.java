/*
 * The three user types an account can have.
 */
package com.draderio.core.entity;

public enum UserType {
    IndependentAgent, CompanyAgent, CompanyManager;

}

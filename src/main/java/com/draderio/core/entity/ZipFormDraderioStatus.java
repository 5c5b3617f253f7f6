/*
 * The four status values a form can have.
 */
package com.draderio.core.entity;

public enum ZipFormDraderioStatus {

    Missing, Changed, UpToDate, Changed_old;

}

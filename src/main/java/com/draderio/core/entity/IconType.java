/*
 * Enumerates icon kinds: file extensions plus checklist, task, envelope and signed variants.
 */
package com.draderio.core.entity;

public enum IconType {
	csv,eps,jpg,key,numbers,pages,pdf,ppt,tif,txt,doc,xls,xml,other,gif,png,bmp,env,rtf,word,docx,xlsx,pptx,jpeg,tiff,zfx, checklist, checklist_req, checklist_opt, tr, envelope, task, task_req, task_opt, signed
}

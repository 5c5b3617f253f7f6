/*
 * Maps a document type to a drawable icon and to a MIME-type string resource, and derives that
 * type from a file name's extension. getDrawableRes(String) chains getDocumentIconType into
 * getDrawableRes(IconType), so any name whose extension is not an IconType constant gets the
 * generic document icon. Both switches fall back to the generic icon or the all-types MIME string
 * for any type they do not list.
 */
package com.draderio.helper;

import com.draderio.R;
import com.draderio.core.entity.IconType;

public final class DocumentHelper {

    /**
     * Several types share an icon: jpg and jpeg, ppt and pptx, tif and tiff, and doc, word and
     * docx. task and task_opt both map to the optional-task icon.
     */
    public static int getDrawableRes(IconType type) {
        int resId;
        switch (type) {
            case checklist:
                resId = R.drawable.ico_checklist_lg;
                break;
            case task_req:
                resId = R.drawable.ico_task_required_lg;
                break;
            case task:
                resId = R.drawable.ico_task_optional_lg;
                break;
            case task_opt:
                resId = R.drawable.ico_task_optional_lg;
                break;
            case env:
                resId = R.drawable.ico_envelope_lg;
                break;
            case zfx:
                resId = R.drawable.ico_doc_zfx_lg;
                break;
            case checklist_req:
                resId = R.drawable.ico_add_doc_required;
                break;
            case checklist_opt:
                resId = R.drawable.ico_add_doc_optional;
                break;
            case signed:
                resId = R.drawable.ico_signed_lg;
                break;


            case bmp:
                resId = R.drawable.ico_doc_bmp;
                break;
            case csv:
                resId = R.drawable.ico_doc_csv;
                break;
            case eps:
                resId = R.drawable.ico_doc_eps;
                break;
            case gif:
                resId = R.drawable.ico_doc_gif;
                break;
            case jpg:
            case jpeg:
                resId = R.drawable.ico_doc_jpg;
                break;
            case key:
                resId = R.drawable.ico_doc_key;
                break;
            case numbers:
                resId = R.drawable.ico_doc_numbers;
                break;
            case pages:
                resId = R.drawable.ico_doc_pages;
                break;
            case pdf:
                resId = R.drawable.ico_doc_pdf;
                break;
            case png:
                resId = R.drawable.ico_doc_png;
                break;
            case ppt:
            case pptx:
                resId = R.drawable.ico_doc_ppt;
                break;
            case tif:
            case tiff:
                resId = R.drawable.ico_doc_tif;
                break;
            case txt:
                resId = R.drawable.ico_doc_txt;
                break;
            case doc:
            case word:
            case docx:
                resId = R.drawable.ico_doc_word;
                break;
            case xls:
            case xlsx:
                resId = R.drawable.ico_doc_xls;
                break;
            case xml:
                resId = R.drawable.ico_doc_xml;
                break;
            case rtf:
                resId = R.drawable.ico_doc_rtf;
                break;
            case other:
                resId = R.drawable.ico_doc;
                break;
            // Reached for any IconType constant not listed above, giving the same generic icon as
            // other.
            default:
                resId = R.drawable.ico_doc;
                break;
        }
        return resId;
    }

    /**
     * Lists fewer types than the icon switch. jpeg, pptx, tiff, docx, xlsx, word, rtf, key,
     * numbers, pages and the checklist, task, env and signed types all fall to default and get
     * mime_type_all, while zfx shares the PDF string.
     */
    public static int getMimeByType(IconType type){
        int mimeRes;
        switch (type) {
            case bmp:
                mimeRes = R.string.mime_type_bmp;
                break;
            case csv:
                mimeRes = R.string.mime_type_csv;
                break;
            case eps:
                mimeRes = R.string.mime_type_eps;
                break;
            case gif:
                mimeRes = R.string.mime_type_gif;
                break;
            case jpg:
                mimeRes = R.string.mime_type_jpg;
                break;
            case pdf:
            case zfx:
                mimeRes = R.string.mime_type_pdf;
                break;
            case png:
                mimeRes = R.string.mime_type_png;
                break;
            case ppt:
                mimeRes = R.string.mime_type_ppt;
                break;
            case tif:
                mimeRes = R.string.mime_type_tif;
                break;
            case txt:
                mimeRes = R.string.mime_type_txt;
                break;
            case doc:
                mimeRes = R.string.mime_type_doc;
                break;
            case xls:
                mimeRes = R.string.mime_type_xls;
                break;
            case xml:
                mimeRes = R.string.mime_type_xml;
                break;
            case other:
                mimeRes = R.string.mime_type_all;
                break;
            default:
                mimeRes = R.string.mime_type_all;
                break;
        }

        return mimeRes;
    }

    public static int getDrawableRes(String documentName) {
        return getDrawableRes(getDocumentIconType(documentName));
    }

    public static IconType getDocumentIconType(String documentName) {
        IconType defIcoType = IconType.other;
        // Takes the text after the last dot, so report.final.pdf yields pdf; a name with no dot
        // stays other.
        final int lastPointIndex = documentName.lastIndexOf(".");
        if (lastPointIndex != -1) {
            final String extension = documentName.substring(lastPointIndex + 1);
            try {
                // valueOf needs an exact, case-sensitive constant name. report.PDF therefore
                // throws here, since the constants used in this file are lowercase, and the result
                // stays other.
                final IconType iconType = IconType.valueOf(extension);
                defIcoType = iconType;
            } catch (IllegalArgumentException ignore) {

            }
        }
        return defIcoType;
    }


}

/*
 * Holds a list of folders with sorting, search filtering and a document-to-folder lookup. An order
 * string such as "Name desc" is split into a field and a direction by FolderEntityComparator,
 * which sort and filter both use. filter builds a new list of matching folders and sorts that
 * copy, leaving this list untouched; the copy does not carry this list's errorMessage.
 */
package com.draderio.core.entity;

import com.android.internal.util.Predicate;
import com.draderio.UI;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FolderArrayList extends ArrayListEntity<FolderEntity> {

	private ErrorMessage errorMessage;

	/**
	 * Field names are matched by prefix in the comparator, so "Name asc" and "Name desc" both
	 * select name ordering.
	 */
	public static String ORDER_BY_NAME = "Name";
	public static String ORDER_BY_NAME_ASC = "Name asc";
	public static String ORDER_BY_NAME_DESC = "Name desc";
	public static String ORDER_BY_DATE = "Date";
	public static String ORDER_BY_DATE_ASC = "Date asc";
	public static String ORDER_BY_DATE_DESC = "Date desc";

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String getString(int columnId) {
		return null;
	}

	/**
	 * Sorts this list in place.
	 */
	public void sort(String order) {
		sort(order, this);
	}
	
	public void sort(String order, List<FolderEntity> folderEntityComparator ) {
		Collections.sort(folderEntityComparator, new FolderEntityComparator(order));
	}

	/**
	 * Matches a case-insensitive substring of the name, e.g. "tax" keeps "2023 Taxes". A null or
	 * empty search keeps every folder.
	 */
	public FolderArrayList filter(final String searchString, String order) {
		Predicate<FolderEntity> displayFilter = new Predicate<FolderEntity>() {
			public boolean apply(FolderEntity folder) {
				return StringUtils.isEmpty(searchString) || folder.getName().toLowerCase().contains(searchString.toLowerCase());
			}
		};

		FolderArrayList folderEntities = filter(this, displayFilter);
		sort(order, folderEntities);
		
		return folderEntities;
	}

	/**
	 * Copies the elements that pass the predicate into a new list in their original order.
	 */
	public static FolderArrayList filter(FolderArrayList target, Predicate<FolderEntity> predicate) {
		FolderArrayList result = new FolderArrayList();
		for (FolderEntity element : target) {
			if (predicate.apply(element)) {
				result.add(element);
			}
		}
		return result;
	}

	// Order is "<field> <asc|desc>", e.g. "Name asc"
	public static class FolderEntityComparator implements Comparator<FolderEntity> {

		private final String orderById;
		private final int type;
		/**
		 * The order string must contain a space, or strings[1] throws
		 * ArrayIndexOutOfBoundsException. Any direction other than UI.ASC_TEXT, matched
		 * case-insensitively, means descending.
		 */
		public FolderEntityComparator(String order) {
			String[] strings = order.split(" ");
			this.orderById = strings[0];
			this.type = strings[1].equalsIgnoreCase(UI.ASC_TEXT) ? UI.ASC : UI.DSC;
		}

		public int compare(FolderEntity o1, FolderEntity o2) {
			int i;
			if (orderById.startsWith(ORDER_BY_DATE)) {
				Date date1 = o1.getCreatedDate();
				Date date2 = o2.getCreatedDate();
				// A null date returns 1 for o1, so undated folders sort last in either direction.
				if (date1 == null || date2 == null)
					return date1 == date2 ? 0 : (date1 == null ? 1 : -1);
				return type == UI.ASC ? date1.compareTo(date2) : date2.compareTo(date1);
			} else if (orderById.startsWith(ORDER_BY_NAME)) {
				String name1 = o1.getName();
				String name2 = o2.getName();
				// Null names also sort last whichever direction is chosen.
				if (name1 == null || name2 == null)
					return name1 == name2 ? 0 : (name1 == null ? 1 : -1);
				// For "Name desc" with "apple" and "Banana", name2.compareToIgnoreCase(name1) is
				// positive, so Banana sorts first.
				return type == UI.ASC ? name1.compareToIgnoreCase(name2) : name2.compareToIgnoreCase(name1);
	
			} else {
				// An unknown field treats every pair as equal; Collections.sort is stable, so the
				// list keeps its current order.
				i = 0;
			}
			return i;
		}
	}

	/**
	 * Returns the first folder whose documents contain the entity, as decided by equals, or null
	 * if none does.
	 */
	public FolderEntity findFolderByDocument(DocumentEntity documentEntity) {
		for (FolderEntity entity : this) {
			if(entity.getDocuments().contains(documentEntity)){
				return entity;
			}
		}
		return null;
	}
}

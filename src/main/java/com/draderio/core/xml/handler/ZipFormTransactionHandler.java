/*
 * Turns a SAX response listing transactions into a ZipFormTransactionList. The Root element
 * decides success through setSuccess. Error elements are read only on failure, and on success each
 * Transaction element becomes one ZipFormTransactionEntity built from its id, name and address
 * attributes. init must run first to create the list, and getEntity returns that same list.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ZipFormTransactionArrayList;
import com.draderio.core.entity.ZipFormTransactionEntity;
import com.draderio.core.entity.ZipFormTransactionList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ZipFormTransactionHandler extends EntityHandler<ZipFormTransactionList> {

	private static final String TAG = ZipFormTransactionHandler.class.getSimpleName();
	private ZipFormTransactionList zipFormTransactionList;
	protected boolean success;

	@Override
	public void init() {
		// The field is declared as ZipFormTransactionList but created as a
		// ZipFormTransactionArrayList.
		zipFormTransactionList = new ZipFormTransactionArrayList();
		zipFormTransactionList.setErrorMessage(new ErrorMessage());
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException, RuntimeException {
		// Here Root adds no data to the list and only sets the success flag.
		if ("Root".equals(localName)) {
			success = setSuccess(attributes);
		} else if (!success && "Error".equals(localName)) {
			setError(attributes, zipFormTransactionList);
		} else if (success && "Transaction".equals(localName)) {
			String id = attributes.getValue("ZipFormTransactionId");
			String tr_name = attributes.getValue("Name");
			String address = attributes.getValue("Address");
			String city = attributes.getValue("City");
			String state = attributes.getValue("State");
			String zip = attributes.getValue("Zip");

			ZipFormTransactionEntity zipFormTransactionEntity = new ZipFormTransactionEntity(id, tr_name, address, city, state, zip);
			zipFormTransactionList.add(zipFormTransactionEntity);
		}
	}

	@Override
	public ZipFormTransactionList getEntity() {
		return zipFormTransactionList;
	}
}

/*
 * Requests transactions with no request arguments, setting a ZipFormTransactionHandler as entity
 * handler for the ZipFormTransactionList result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ZipFormTransactionList;
import com.draderio.core.xml.handler.ZipFormTransactionHandler;

public class GetUnlinkedZipFormTransactionsCommand extends CommonCommand<ZipFormTransactionList> {

	public GetUnlinkedZipFormTransactionsCommand() {
		entityHandler = new ZipFormTransactionHandler();
	}
}

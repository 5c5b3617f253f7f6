/*
 * Sends six address fields, each under its own key, with state and country given as ids. Every
 * argument is put with no check, so null values are passed along as they are.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateAddressCommand extends CommonCommand<RootEntity> {

    public UpdateAddressCommand(String address1, String address2, String city, String stateId, String postalCode, String countryId) {
        requestArguments.put("Address1", address1);
        requestArguments.put("Address2", address2);
        requestArguments.put("City", city);
        requestArguments.put("StateId", stateId);
        requestArguments.put("PostalCode", postalCode);
        requestArguments.put("CountryId", countryId);
    }
}

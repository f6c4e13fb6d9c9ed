package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;

/**
 * A contact attached to a cloud task; its fields travel as plain JSON keys.
 */
@SuppressWarnings("javadoc")
public final class Contact extends GenericJson{
	@Override
    public Contact set(String fieldName, Object value) {
        return (Contact) super.set(fieldName, value);
    }
	@Override
    public Contact clone() {
        return (Contact) super.clone();
    }
}

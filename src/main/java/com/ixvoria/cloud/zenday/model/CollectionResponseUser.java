/*
 * Wraps the list of users that the by-name lookup returns under the JSON key "items". set and
 * clone are overridden only to return this type, so chained calls keep it.
 */
package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

@SuppressWarnings("javadoc")
public final class CollectionResponseUser extends GenericJson{
	@Key
	private List<User> items;
	public List<User> getItems(){
		return this.items;
	}
	public CollectionResponseUser setItems(List<User> items){
		this.items = items;
		return this;
	}
	@Override
    public CollectionResponseUser set(String fieldName, Object value) {
        return (CollectionResponseUser) super.set(fieldName, value);
    }
	@Override
    public CollectionResponseUser clone() {
        return (CollectionResponseUser) super.clone();
    }
}

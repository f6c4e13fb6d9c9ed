/*
 * A subscription record exchanged with the cloud service, holding its id, name, status and
 * expiration date. Setters return this for chaining, and set and clone are narrowed to return this
 * type.
 */
package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

@SuppressWarnings("javadoc")
public final class Subscription extends GenericJson{
	@Key
	private String id;
	@Key
	private String name;
	@Key
	private String status;
	/**
	 * The JSON key is expiration_date rather than the field name, and DateTime reads and writes it
	 * as an RFC 3339 string.
	 */
	@Key(value = "expiration_date")
	private DateTime expirationDate;
	public String getId(){
		return this.id;
	}
	public Subscription setId(String id){
		this.id = id;
		return this;
	}
	public String getName(){
		return this.name;
	}
	public Subscription setName(String name){
		this.name = name;
		return this;
	}
	public String getStatus(){
		return this.status;
	}
	public Subscription setStatus(String status){
		this.status = status;
		return this;
	}
	public DateTime getExpirationDate(){
		return this.expirationDate;
	}
	public Subscription setExpirationDate(DateTime expirationDate){
		this.expirationDate = expirationDate;
		return this;
	}
	@Override
    public Subscription set(String fieldName, Object value) {
        return (Subscription) super.set(fieldName, value);
    }
	@Override
    public Subscription clone() {
        return (Subscription) super.clone();
    }
}

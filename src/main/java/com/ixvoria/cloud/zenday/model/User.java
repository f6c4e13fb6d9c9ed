/*
 * A user record of the cloud service with an id and a name. Setters return this for chaining, and
 * set and clone return this type.
 */
package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

@SuppressWarnings("javadoc")
public final class User extends GenericJson{
	@Key
	private String id;
	@Key
	private String name;
	public String getId(){
		return this.id;
	}
	public User setId(String id){
		this.id = id;
		return this;
	}
	public String getName(){
		return this.name;
	}
	public User setName(String name){
		this.name = name;
		return this;
	}
	@Override
    public User set(String fieldName, Object value) {
        return (User) super.set(fieldName, value);
    }
	@Override
    public User clone() {
        return (User) super.clone();
    }
}

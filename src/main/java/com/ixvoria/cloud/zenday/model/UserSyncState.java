/*
 * Carries a sync-state record for JSON exchange: an id plus two revision counters, content_min_rev
 * and content_rev, which @JsonString sends as quoted strings. Setters return this for chaining,
 * and set and clone narrow the inherited return types.
 */
package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

@SuppressWarnings("javadoc")
public final class UserSyncState extends GenericJson{
	/**
	 * A missing key leaves this Long null, not zero.
	 */
	@JsonString
	@Key(value = "content_min_rev")
	private Long contentMinRev;
	@JsonString
	@Key(value = "content_rev")
	private Long contentRev;
	@Key
	private String id;
	public Long getContentMinRev(){
		return this.contentMinRev;
	}
	public UserSyncState setContentMinRev(Long contentMinRev){
		this.contentMinRev = contentMinRev;
		return this;
	}
	public Long getContentRev(){
		return this.contentRev;
	}
	public UserSyncState setContentRev(Long contentRev){
		this.contentRev = contentRev;
		return this;
	}
	public String getId(){
		return this.id;
	}
	public UserSyncState setId(String id){
		this.id = id;
		return this;
	}
	@Override
    public UserSyncState set(String fieldName, Object value) {
        return (UserSyncState) super.set(fieldName, value);
    }
	@Override
    public UserSyncState clone() {
        return (UserSyncState) super.clone();
    }
}

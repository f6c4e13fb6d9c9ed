package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponseContainerSyncState.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Zenday API.
 * </p>
 *
 */
public final class CollectionResponseContainerSyncState extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<ContainerSyncState> items;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  static {
    // keeps a reference to ContainerSyncState
    Data.nullOf(ContainerSyncState.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<ContainerSyncState> getItems() {
    // May be null rather than empty when the items field is absent, so guard before looping.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponseContainerSyncState setItems(List<ContainerSyncState> items) {
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    // Null when the response holds no nextPageToken field.
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseContainerSyncState setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  @Override
  public CollectionResponseContainerSyncState set(String fieldName, Object value) {
    // Narrowed return type for chaining; a name matching no @Key field is stored as an extra JSON
    // key.
    return (CollectionResponseContainerSyncState) super.set(fieldName, value);
  }

  @Override
  public CollectionResponseContainerSyncState clone() {
    // The cast holds because clone preserves the runtime class.
    return (CollectionResponseContainerSyncState) super.clone();
  }

}

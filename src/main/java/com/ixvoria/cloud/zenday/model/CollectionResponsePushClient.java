package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponsePushClient.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Zenday API.
 * </p>
 *
 */
public final class CollectionResponsePushClient extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<PushClient> items;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public List<PushClient> getItems() {
    // Null, not empty, when the response has no items field.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponsePushClient setItems(List<PushClient> items) {
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    // Null when no nextPageToken field was present in the response.
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponsePushClient setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  @Override
  public CollectionResponsePushClient set(String fieldName, Object value) {
    // Narrowed return type for chaining; unknown names become extra JSON keys.
    return (CollectionResponsePushClient) super.set(fieldName, value);
  }

  @Override
  public CollectionResponsePushClient clone() {
    // The cast holds because clone keeps this runtime class.
    return (CollectionResponsePushClient) super.clone();
  }

}

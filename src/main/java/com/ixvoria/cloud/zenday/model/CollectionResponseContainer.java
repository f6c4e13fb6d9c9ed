package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponseContainer.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Zenday API.
 * </p>
 *
 */
public final class CollectionResponseContainer extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Container> items;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  static {
    // keeps a reference to Container
    Data.nullOf(Container.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<Container> getItems() {
    // Null, not an empty list, when the response carries no items field; check before iterating.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponseContainer setItems(List<Container> items) {
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    // Null when the response carries no nextPageToken field.
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseContainer setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  @Override
  public CollectionResponseContainer set(String fieldName, Object value) {
    // Narrows GenericJson.set's return type so chained calls stay typed; unknown field names are
    // kept as extra JSON keys.
    return (CollectionResponseContainer) super.set(fieldName, value);
  }

  @Override
  public CollectionResponseContainer clone() {
    // The cast holds because clone keeps the runtime class of this object.
    return (CollectionResponseContainer) super.clone();
  }

}

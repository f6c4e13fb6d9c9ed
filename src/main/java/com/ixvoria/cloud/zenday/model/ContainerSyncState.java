package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for ContainerSyncState.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Zenday API.
 * </p>
 *
 */
public final class ContainerSyncState extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key("content_min_rev")
  private Long contentMinRev;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key("content_rev")
  private Long contentRev;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * @return value or {@code null} for none
   */
  public Long getContentMinRev() {
    // @JsonString means this Long is exchanged as a quoted string, e.g. "8", keeping 64-bit values
    // exact.
    return contentMinRev;
  }

  /**
   * @param contentMinRev contentMinRev or {@code null} for none
   */
  public ContainerSyncState setContentMinRev(Long contentMinRev) {
    // Written back as a quoted decimal string; null drops the key from the output.
    this.contentMinRev = contentMinRev;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getContentRev() {
    // Quoted on the wire through @JsonString; null when absent.
    return contentRev;
  }

  /**
   * @param contentRev contentRev or {@code null} for none
   */
  public ContainerSyncState setContentRev(Long contentRev) {
    this.contentRev = contentRev;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    // Null when the JSON has no id field.
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public ContainerSyncState setId(String id) {
    this.id = id;
    return this;
  }

  @Override
  public ContainerSyncState set(String fieldName, Object value) {
    // Narrowed return type for chaining; unknown names become extra JSON keys.
    return (ContainerSyncState) super.set(fieldName, value);
  }

  @Override
  public ContainerSyncState clone() {
    // The cast holds because clone keeps the runtime class.
    return (ContainerSyncState) super.clone();
  }

}

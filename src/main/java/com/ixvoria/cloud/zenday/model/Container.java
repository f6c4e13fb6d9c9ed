package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model definition for Container.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Zenday API.
 * </p>
 *
 */
public final class Container extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key("account_container_id")
  private String accountContainerId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String color;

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
  private Boolean deleted;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String name;

  /**
   * The value may be {@code null}.
   */
  @Key("parent_container_id")
  private String parentContainerId;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long rev;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String type;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime updated;

  /**
   * @return value or {@code null} for none
   */
  public String getAccountContainerId() {
    return accountContainerId;
  }

  /**
   * @param accountContainerId accountContainerId or {@code null} for none
   */
  public Container setAccountContainerId(String accountContainerId) {
    this.accountContainerId = accountContainerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getColor() {
    return color;
  }

  /**
   * @param color color or {@code null} for none
   */
  public Container setColor(String color) {
    this.color = color;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getContentMinRev() {
    // @JsonString makes this Long travel as a quoted string, e.g. "42", so values above 2^53 stay
    // exact for JSON readers that use doubles.
    return contentMinRev;
  }

  /**
   * @param contentMinRev contentMinRev or {@code null} for none
   */
  public Container setContentMinRev(Long contentMinRev) {
    // Serialized as a quoted decimal string because of @JsonString; null leaves the key out.
    this.contentMinRev = contentMinRev;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getContentRev() {
    // Read from a quoted string such as "17" because of @JsonString; null if absent.
    return contentRev;
  }

  /**
   * @param contentRev contentRev or {@code null} for none
   */
  public Container setContentRev(Long contentRev) {
    this.contentRev = contentRev;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getDeleted() {
    // Null means the field was absent, which differs from false; unboxing a null here throws
    // NullPointerException.
    return deleted;
  }

  /**
   * @param deleted deleted or {@code null} for none
   */
  public Container setDeleted(Boolean deleted) {
    this.deleted = deleted;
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
  public Container setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  /**
   * @param name name or {@code null} for none
   */
  public Container setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getParentContainerId() {
    // Null when the JSON carries no parent_container_id.
    return parentContainerId;
  }

  /**
   * @param parentContainerId parentContainerId or {@code null} for none
   */
  public Container setParentContainerId(String parentContainerId) {
    this.parentContainerId = parentContainerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getRev() {
    // Also string-encoded through @JsonString, so a rev of 5 appears as "5" on the wire.
    return rev;
  }

  /**
   * @param rev rev or {@code null} for none
   */
  public Container setRev(Long rev) {
    this.rev = rev;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public Container setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public DateTime getUpdated() {
    // DateTime is read from and written as an RFC 3339 timestamp string.
    return updated;
  }

  /**
   * @param updated updated or {@code null} for none
   */
  public Container setUpdated(DateTime updated) {
    this.updated = updated;
    return this;
  }

  @Override
  public Container set(String fieldName, Object value) {
    // Narrowed return type for chaining; a name matching no @Key field is kept as an extra JSON
    // key.
    return (Container) super.set(fieldName, value);
  }

  @Override
  public Container clone() {
    // The cast holds because clone keeps the runtime class.
    return (Container) super.clone();
  }

}

package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for SubscriptionKey.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Zenday API.
 * </p>
 *
 */
public final class SubscriptionKey extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String hash;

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
  @Key("package_name")
  private String packageName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String payload;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String signature;

  /**
   * The value may be {@code null}.
   */
  @Key("subscription_id")
  private String subscriptionId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * @return value or {@code null} for none
   */
  public String getHash() {
    // Null when the JSON carries no hash field.
    return hash;
  }

  /**
   * @param hash hash or {@code null} for none
   */
  public SubscriptionKey setHash(String hash) {
    // Null drops the hash key from the serialized JSON.
    this.hash = hash;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public SubscriptionKey setId(String id) {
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
  public SubscriptionKey setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPackageName() {
    // Mapped from the wire key package_name, not packageName; null when absent.
    return packageName;
  }

  /**
   * @param packageName packageName or {@code null} for none
   */
  public SubscriptionKey setPackageName(String packageName) {
    // Serialized under package_name; a null value leaves the key out.
    this.packageName = packageName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPayload() {
    // Null when the JSON has no payload field.
    return payload;
  }

  /**
   * @param payload payload or {@code null} for none
   */
  public SubscriptionKey setPayload(String payload) {
    this.payload = payload;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSignature() {
    // Null when the JSON has no signature field.
    return signature;
  }

  /**
   * @param signature signature or {@code null} for none
   */
  public SubscriptionKey setSignature(String signature) {
    this.signature = signature;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSubscriptionId() {
    // Mapped from the wire key subscription_id; null when absent.
    return subscriptionId;
  }

  /**
   * @param subscriptionId subscriptionId or {@code null} for none
   */
  public SubscriptionKey setSubscriptionId(String subscriptionId) {
    // Serialized under subscription_id; null omits the key.
    this.subscriptionId = subscriptionId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getToken() {
    // Null when the JSON has no token field.
    return token;
  }

  /**
   * @param token token or {@code null} for none
   */
  public SubscriptionKey setToken(String token) {
    this.token = token;
    return this;
  }

  @Override
  public SubscriptionKey set(String fieldName, Object value) {
    // Narrowed return type for chaining; a name matching no @Key field is stored as an extra JSON
    // key instead of failing.
    return (SubscriptionKey) super.set(fieldName, value);
  }

  @Override
  public SubscriptionKey clone() {
    // The cast holds because clone keeps the runtime class of this object.
    return (SubscriptionKey) super.clone();
  }

}

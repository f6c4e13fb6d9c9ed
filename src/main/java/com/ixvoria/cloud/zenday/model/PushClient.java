package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for PushClient.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Zenday API.
 * </p>
 *
 */
public final class PushClient extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key("client_id")
  private String clientId;

  /**
   * The value may be {@code null}.
   */
  @Key("client_type")
  private String clientType;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * @return value or {@code null} for none
   */
  public String getClientId() {
    // Mapped from the wire key client_id; null when that key is absent.
    return clientId;
  }

  /**
   * @param clientId clientId or {@code null} for none
   */
  public PushClient setClientId(String clientId) {
    // Serialized under client_id; a null value leaves the key out.
    this.clientId = clientId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getClientType() {
    // Mapped from client_type; null when absent.
    return clientType;
  }

  /**
   * @param clientType clientType or {@code null} for none
   */
  public PushClient setClientType(String clientType) {
    this.clientType = clientType;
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
  public PushClient setId(String id) {
    this.id = id;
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
  public PushClient setToken(String token) {
    // A null token is left out of the serialized JSON rather than sent as null.
    this.token = token;
    return this;
  }

  @Override
  public PushClient set(String fieldName, Object value) {
    // Narrowed return type so chained calls stay typed; names matching no @Key field are kept as
    // extra JSON keys.
    return (PushClient) super.set(fieldName, value);
  }

  @Override
  public PushClient clone() {
    // The cast holds because clone preserves the runtime class.
    return (PushClient) super.clone();
  }

}

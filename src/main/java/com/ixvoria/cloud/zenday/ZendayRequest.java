package com.ixvoria.cloud.zenday;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Base class for all Zenday API requests.
 */
public abstract class ZendayRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL. If it starts with a "/"
   *        the base path from the base URL will be stripped out. The URI template can also be a
   *        full URL. URI template expansion is done using
   *        {@link com.google.api.client.http.UriTemplate#expand(String, String, Object, boolean)}
   * @param inputStream input content or {@code null} for none
   * @param responseClass response class to parse into
   */
  public ZendayRequest(Zenday client, String method, String uriTemplate, Object inputStream,
      Class<T> responseClass) {
    // Each @Key field below becomes a request parameter under its key name; a field left null is
    // not sent.
    super(client, method, uriTemplate, inputStream, responseClass);
  }

  /** Data format for response. [default: json] */
  @Key
  private String alt;

  /** Data format for response. [default: json] */
  public String getAlt() {
    return alt;
  }

  /** Data format for response. [default: json] */
  public ZendayRequest<T> setAlt(String alt) {
    // Setters return this so parameters can be chained before the request is executed.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private String fields;

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public ZendayRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token. */
  @Key
  private String key;

  /** API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token. */
  public String getKey() {
    return key;
  }

  /** API key. Your API key identifies your project and provides you with API access, quota, and reports. Required unless you provide an OAuth 2.0 token. */
  public ZendayRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public ZendayRequest<T> setOauthToken(String oauthToken) {
    // Sent under the wire name oauth_token, not under the Java field name.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. [default: true] */
  @Key
  private Boolean prettyPrint;

  /** Returns response with indentations and line breaks. [default: true] */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. [default: true] */
  public ZendayRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided. */
  @Key
  private String quotaUser;

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided. */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided. */
  public ZendayRequest<T> setQuotaUser(String quotaUser) {
    // When both are set, quotaUser takes precedence over userIp, and it should stay within 40
    // characters.
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. Use this if you want to enforce per-user limits. */
  @Key
  private String userIp;

  /** IP address of the site where the request originates. Use this if you want to enforce per-user limits. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. Use this if you want to enforce per-user limits. */
  public ZendayRequest<T> setUserIp(String userIp) {
    // userIp is ignored for quota purposes whenever quotaUser is also set.
    this.userIp = userIp;
    return this;
  }

  @Override
  public final Zenday getAbstractGoogleClient() {
    // The cast always holds because the only constructor accepts a Zenday client.
    return (Zenday) super.getAbstractGoogleClient();
  }

  @Override
  public ZendayRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    // Narrows the inherited return type so chained calls keep ZendayRequest setters in reach.
    return (ZendayRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public ZendayRequest<T> setRequestHeaders(HttpHeaders headers) {
    // Same narrowing as above; the headers object replaces any headers set before.
    return (ZendayRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public ZendayRequest<T> set(String parameterName, Object value) {
    // A parameterName matching no declared @Key field is kept as an extra parameter rather than
    // rejected.
    return (ZendayRequest<T>) super.set(parameterName, value);
  }
}

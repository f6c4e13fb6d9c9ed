/*
 * Builds typed requests for a cloud service's users and subscriptions on top of the Google API
 * client library. The Builder supplies the transport, JSON factory, default root url and service
 * path, and its build method is the only way to construct the client. user() and subscription()
 * return resource groups. Each of their methods creates a request, passes it through initialize so
 * any request initializer on the client applies, and hands it back unsent for the caller to adjust
 * and execute. Each request's @Key fields either fill a {name} placeholder in its path or go out
 * as query parameters.
 */
package com.ixvoria.cloud.zenday;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.ixvoria.cloud.zenday.model.CollectionResponseUser;
import com.ixvoria.cloud.zenday.model.SubscriptionKey;

import java.io.IOException;

/**
 * Client of the cloud "zenday" API (users and subscriptions). The root url is always set by the
 * caller (the account's server url).
 */
public class Zenday extends AbstractGoogleJsonClient {

  public static final String DEFAULT_ROOT_URL = "https://cloud.example/_ah/api/";

  public static final String DEFAULT_SERVICE_PATH = "zenday/v1/";

  /**
   * Package-private, so clients come only from Builder.build().
   */
  Zenday(Builder builder) {
    super(builder);
  }

  public User user() {
    return new User();
  }

  public class User {

    /**
     * initialize must run before the request is returned so client-level settings reach it; the
     * caller still has to execute it.
     */
    public GetCurrent getCurrent() throws IOException {
      GetCurrent result = new GetCurrent();
      initialize(result);
      return result;
    }

    public class GetCurrent extends ZendayRequest<com.ixvoria.cloud.zenday.model.User> {
      /**
       * The path has no placeholder for this field, so it is sent as the userId query parameter
       * when set.
       */
      @Key
      private String userId;

      protected GetCurrent() {
        super(Zenday.this, HttpMethods.GET, "user/current", null, com.ixvoria.cloud.zenday.model.User.class);
      }

      public GetCurrent setUserId(String userId) {
        this.userId = userId;
        return this;
      }
    }

    public ListByName listByName(String name) throws IOException {
      ListByName result = new ListByName(name);
      initialize(result);
      return result;
    }

    public class ListByName extends ZendayRequest<CollectionResponseUser> {
      @Key
      private String name;
      @Key
      private Integer limit;

      protected ListByName(String name) {
        // {name} is expanded from the name field, and limit, when set, is added to the query.
        super(Zenday.this, HttpMethods.GET, "user/byname/{name}", null, CollectionResponseUser.class);
        this.name = name;
      }

      public ListByName setLimit(Integer limit) {
        this.limit = limit;
        return this;
      }
    }

    public Insert insert(com.ixvoria.cloud.zenday.model.User content) throws IOException {
      Insert result = new Insert(content);
      initialize(result);
      return result;
    }

    public class Insert extends ZendayRequest<com.ixvoria.cloud.zenday.model.User> {
      protected Insert(com.ixvoria.cloud.zenday.model.User content) {
        // The user object is sent as the JSON body of the POST.
        super(Zenday.this, HttpMethods.POST, "user", content, com.ixvoria.cloud.zenday.model.User.class);
      }
    }
  }

  public Subscription subscription() {
    return new Subscription();
  }

  public class Subscription {

    public Get get(String name) throws IOException {
      Get result = new Get(name);
      initialize(result);
      return result;
    }

    public class Get extends ZendayRequest<com.ixvoria.cloud.zenday.model.Subscription> {
      @Key
      private String name;
      @Key
      private String userId;

      protected Get(String name) {
        // name fills the path, and userId, when set, is sent as a query parameter.
        super(Zenday.this, HttpMethods.GET, "subscription/{name}", null, com.ixvoria.cloud.zenday.model.Subscription.class);
        this.name = name;
      }

      public Get setUserId(String userId) {
        this.userId = userId;
        return this;
      }
    }

    public Put put(String name, SubscriptionKey content) throws IOException {
      Put result = new Put(name, content);
      initialize(result);
      return result;
    }

    public class Put extends ZendayRequest<com.ixvoria.cloud.zenday.model.Subscription> {
      @Key
      private String name;
      @Key
      private String userId;

      protected Put(String name, SubscriptionKey content) {
        super(Zenday.this, HttpMethods.PUT, "subscription/{name}", content, com.ixvoria.cloud.zenday.model.Subscription.class);
        this.name = name;
      }

      public Put setUserId(String userId) {
        this.userId = userId;
        return this;
      }
    }

    public Cancel cancel(String name, String hash) throws IOException {
      Cancel result = new Cancel(name, hash);
      initialize(result);
      return result;
    }

    public class Cancel extends ZendayRequest<Void> {
      @Key
      private String name;
      @Key
      private String hash;
      @Key
      private String userId;

      protected Cancel(String name, String hash) {
        // The POST has no body: name goes in the path, and hash and userId go in the query. The
        // Void response type means no reply body is parsed.
        super(Zenday.this, HttpMethods.POST, "subscription/{name}/cancel", null, Void.class);
        this.name = name;
        this.hash = hash;
      }

      public Cancel setUserId(String userId) {
        this.userId = userId;
        return this;
      }
    }
  }

  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
      // The last argument turns off the legacy data wrapper, so bodies are read and written as
      // plain JSON objects.
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    @Override
    public Zenday build() {
      return new Zenday(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // The cast keeps chained calls typed as this Builder, so build() stays reachable and returns
      // Zenday.
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }
  }
}

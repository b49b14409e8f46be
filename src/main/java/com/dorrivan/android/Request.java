/*
 * Sends one HTTP request to a caller-supplied URL and ignores the outcome. The constructor stores
 * the URL string, user agent, locale and ssl flag. send gets a connection from openConnection,
 * sets timeouts and headers, triggers the exchange and disconnects. Any failure is swallowed, so
 * callers never learn whether the request arrived.
 */
package com.dorrivan.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class Request {
  private boolean ssl;
  private String requestString;
  private String userAgent;
  private String localeID;

  public Request(String rs, String ua, String lid, boolean useSsl) {
    requestString = rs;
    userAgent = ua;
    localeID = lid;
    ssl = useSsl;
  }

  public void send() {
    try {
      HttpURLConnection postConnection = openConnection(requestString);
      postConnection.setConnectTimeout(5000);
      postConnection.setReadTimeout(5000);
      postConnection.setRequestProperty("User-Agent", userAgent);
      postConnection.setRequestProperty("Accept-Language", localeID);
      // Reading the response code is what actually sends the request. No request method is set, so
      // HttpURLConnection uses GET, and the returned code is discarded.
      postConnection.getResponseCode();
      postConnection.disconnect();
    } catch (Exception ex) {
      // Errors are ignored
    }
  }
  
  private HttpURLConnection openConnection(String requestString) throws MalformedURLException, IOException {
      URL requestURL = new URL(requestString);
      HttpURLConnection postConnection;
      
      if (ssl) {
          postConnection = (HttpsURLConnection) requestURL.openConnection();
      } else {
          postConnection = (HttpURLConnection) requestURL.openConnection();
      }
      return postConnection;
  }

}

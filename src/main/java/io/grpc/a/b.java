/*
 * Builds the HTTP/2 header list for a gRPC request. The list starts with the pseudo-headers, then
 * the fixed content-type and te headers, then the caller's metadata. Content-type, te and
 * user-agent are first removed from the caller's Metadata, which changes that object. The rest is
 * then serialized as key and value byte arrays and filtered by name.
 */
package io.grpc.a;

import com.google.common.base.Preconditions;

import io.grpc.InternalMetadata;
import io.grpc.Metadata;
import io.grpc.internal.GrpcUtil;
import io.grpc.internal.TransportFrameUtil;
import io.grpc.okhttp.internal.framed.Header;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

class b {
  public static final Header a = new Header(Header.TARGET_SCHEME, "https");
  public static final Header b = new Header(Header.TARGET_METHOD, "POST");
  public static final Header c = new Header(Header.TARGET_METHOD, "GET");
  public static final Header d_3 = new Header(GrpcUtil.CONTENT_TYPE_KEY.name(), "application/grpc");
  public static final Header e_3 = new Header("te", "trailers");
  public static List<Header> a(Metadata headers, String defaultPath, String authority, String userAgent, boolean useGet) {
      Preconditions.checkNotNull(headers, "headers");
      Preconditions.checkNotNull(defaultPath, "defaultPath");
      Preconditions.checkNotNull(authority, "authority");
      headers.discardAll(GrpcUtil.CONTENT_TYPE_KEY);
      headers.discardAll(GrpcUtil.TE_HEADER);
      headers.discardAll(GrpcUtil.USER_AGENT_KEY);
      // The extra 7 covers the fixed entries added before the metadata: scheme, method, authority,
      // path, user agent, content type and te.
      List<Header> requestHeaders = new ArrayList<>(InternalMetadata.headerCount(headers) + 7);
      requestHeaders.add(a);
      if(useGet) {
          requestHeaders.add(c);
      } else {
          requestHeaders.add(b);
      }
      requestHeaders.add(new Header(Header.TARGET_AUTHORITY, authority));
      requestHeaders.add(new Header(Header.TARGET_PATH, defaultPath));
      requestHeaders.add(new Header(GrpcUtil.USER_AGENT_KEY.name(), userAgent));
      requestHeaders.add(d_3);
      requestHeaders.add(e_3);
      byte[][] serializedHeaders = TransportFrameUtil.toHttp2Headers(headers);
      int i = 0;

      // serialized headers alternate key, value
      while(i < serializedHeaders.length) {
          ByteString key = ByteString.of(serializedHeaders[i]);
          // Names starting with ':' are skipped because HTTP/2 pseudo-headers must come before
          // regular headers. Content-type and user-agent are skipped because they are already in
          // the list.
          if(a(key.utf8())) {
              ByteString value = ByteString.of(serializedHeaders[i + 1]);
              requestHeaders.add(new Header(key, value));
          }

          // Steps by 2 because each pair takes two slots: index 0 is a key and index 1 is its
          // value.
          i += 2;
      }

      return requestHeaders;
  }

  private static boolean a(String headerName) {
      return !headerName.startsWith(":") && !GrpcUtil.CONTENT_TYPE_KEY.name().equalsIgnoreCase(headerName) && !GrpcUtil.USER_AGENT_KEY.name().equalsIgnoreCase(headerName);
  }
}

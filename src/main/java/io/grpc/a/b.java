package io.grpc.a;

import com.google.common.a.w;

import io.grpc.InternalMetadata;
import io.grpc.af;
import io.grpc.internal.as;
import io.grpc.internal.cp;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

class b {
  public static final io.grpc.a.a.a.d a = new io.grpc.a.a.a.d(io.grpc.a.a.a.d.d, "https");
  public static final io.grpc.a.a.a.d b = new io.grpc.a.a.a.d(io.grpc.a.a.a.d.b, "POST");
  public static final io.grpc.a.a.a.d c = new io.grpc.a.a.a.d(io.grpc.a.a.a.d.b, "GET");
  public static final io.grpc.a.a.a.d d_3 = new io.grpc.a.a.a.d(as.h.a(), "application/grpc");
  public static final io.grpc.a.a.a.d e_3 = new io.grpc.a.a.a.d("te", "trailers");
  /**
   * Removes three headers from the caller's metadata, then rebuilds them from the arguments.
   */
  public static List<io.grpc.a.a.a.d> a(af headers, String defaultPath, String authority, String userAgent, boolean useGet) {
      w.a(headers, "headers");
      w.a(defaultPath, "defaultPath");
      w.a(authority, "authority");
      headers.b(as.h);
      headers.b(as.i_3);
      headers.b(as.j);
      // Seven fixed entries are added before the caller's headers.
      List<io.grpc.a.a.a.d> requestHeaders = new ArrayList<>(InternalMetadata.headerCount(headers) + 7);
      requestHeaders.add(a);
      if(useGet) {
          requestHeaders.add(c);
      } else {
          requestHeaders.add(b);
      }
      requestHeaders.add(new io.grpc.a.a.a.d(io.grpc.a.a.a.d.e_3, authority));
      requestHeaders.add(new io.grpc.a.a.a.d(io.grpc.a.a.a.d.c, defaultPath));
      requestHeaders.add(new io.grpc.a.a.a.d(as.j.a(), userAgent));
      requestHeaders.add(d_3);
      requestHeaders.add(e_3);
      byte[][] serializedHeaders = cp.a(headers);
      int i = 0;

      // serialized headers alternate key, value
      while(i < serializedHeaders.length) {
          ByteString key = ByteString.of(serializedHeaders[i]);
          // The length is assumed even: each name at i has its value at i + 1.
          if(a(key.utf8())) {
              ByteString value = ByteString.of(serializedHeaders[i + 1]);
              requestHeaders.add(new io.grpc.a.a.a.d(key, value));
          }

          i += 2;
      }

      return requestHeaders;
  }

  private static boolean a(String headerName) {
      // Names starting with ":" and the two rebuilt headers are dropped so none appears twice.
      return !headerName.startsWith(":") && !as.h.a().equalsIgnoreCase(headerName) && !as.j.a().equalsIgnoreCase(headerName);
  }
}

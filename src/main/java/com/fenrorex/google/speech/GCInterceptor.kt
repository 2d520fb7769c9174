/*
 * A gRPC client interceptor that attaches OAuth2 credential headers to every call. When a call
 * starts, it builds the service URI from the channel authority and the method's service name, then
 * asks the credentials for request metadata. That metadata is converted into gRPC `Metadata` and
 * merged into the outgoing headers before the delegate call starts. The last metadata map and its
 * converted headers are cached under the interceptor's lock, so conversion is redone only when the
 * metadata changes. That lock also serializes call starts through this instance. A failed
 * credential fetch notifies the callback and fails the call as UNAUTHENTICATED.
 */
package com.fenrorex.google.speech

import com.fenrorex.logger.Logger2
import com.google.auth.oauth2.OAuth2Credentials
import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ClientInterceptor
import io.grpc.ClientInterceptors
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Status
import io.grpc.StatusException
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

class GCInterceptor(private val credentials: OAuth2Credentials, private val callback: IInterceptorCallback?) : ClientInterceptor {

    private var cachedMetadata: Map<String, List<String>>? = null

    /**
     * Always built from `cachedMetadata`, and both are read and written only under the interceptor
     * lock.
     */
    private var cachedHeaders: Metadata? = null

    override fun <ReqT, RespT> interceptCall(method: MethodDescriptor<ReqT, RespT>?, callOptions: CallOptions?, channel: Channel?): ClientCall<ReqT, RespT> {
        return object : ClientInterceptors.CheckedForwardingClientCall<ReqT, RespT>(channel?.newCall(method, callOptions)) {
            @Throws(StatusException::class)
            override fun checkedStart(responseListener: ClientCall.Listener<RespT>, headers: Metadata) {
                // If the channel or method is null, the method returns before the delegate call is
                // started.
                channel ?: return
                method ?: return

                val uri = buildServiceUri(channel, method)

                // The credential fetch runs inside the lock, so a slow token refresh holds back
                // other call starts on this interceptor.
                synchronized(this@GCInterceptor) {
                    val latestMetadata = fetchAuthMetadata(uri)
                    // Map equality compares contents, so headers are rebuilt only when the
                    // credentials return different values, such as a new token.
                    if (latestMetadata != cachedMetadata) {
                        cachedMetadata = latestMetadata
                        cachedHeaders = toHeaders(cachedMetadata)
                    }
                    headers.merge(cachedHeaders)
                    delegate().start(responseListener, headers)
                }
            }
        }

    }

    // Service URI used for the credentials lookup; the default https port is left out
    @Throws(StatusException::class)
    private fun buildServiceUri(channel: Channel, method: MethodDescriptor<*, *>): URI {
        val authority = channel.authority()
                ?: throw Status.UNAUTHENTICATED.withDescription("Channel has no authority").asException()
        val path = "/" + MethodDescriptor.extractFullServiceName(method.fullMethodName)
        return try {
            val uri = URI("https", authority, path, null, null)
            if (uri.port == 443) URI(uri.scheme, uri.userInfo, uri.host, -1, uri.path, uri.query, uri.fragment) else uri
        } catch (e: URISyntaxException) {
            throw Status.UNAUTHENTICATED.withDescription("Unable to construct service URI for auth").withCause(e).asException()
        }
    }

    @Throws(StatusException::class)
    private fun fetchAuthMetadata(uri: URI): Map<String, List<String>> {
        try {
            // On an `IOException`, the token expiry and current clock are logged and the callback
            // is told. The `StatusException` thrown from `checkedStart` is turned by gRPC into the
            // call closing with that status.
            return credentials.getRequestMetadata(uri)
        } catch (e: IOException) {
            Logger2.i("expiration : " + credentials.accessToken?.expirationTime?.time + ", current clock : " + System.currentTimeMillis())
            callback?.onException()
            throw Status.UNAUTHENTICATED.withCause(e).asException()
        }

    }

    private fun toHeaders(metadata: Map<String, List<String>>?): Metadata {
        val headers = Metadata()
        if (metadata != null) {
            for (key in metadata.keys) {
                // Each key is used as an ASCII header, and every listed value is added, so
                // multi-valued entries keep all their values.
                val headerKey = Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER)
                metadata[key]?.forEach { headers.put(headerKey, it) }
            }
        }
        return headers
    }
}

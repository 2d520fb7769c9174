package com.fenrorex.educate.server;

import com.fenrorex.google.speech.GoogleConstant;
import com.google.cloud.speech.v1.SpeechGrpc;
import com.google.cloud.speech.v1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1.StreamingRecognitionResult;
import com.google.cloud.speech.v1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1.StreamingRecognizeResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

/**
 * Stand-in for Google's Cloud Speech service (speech.googleapis.com, gRPC): StreamingRecognize on
 * a plaintext gRPC server on loopback, in this process, over the served Netty transport. No
 * recognizer runs here: when the client ends its stream, the audio it sent is answered with one
 * final result whose transcript describes it ({@link EngineServer#transcript}), or with no result
 * when it holds no speech. {@link #start()} points the app's channel at it through
 * GoogleConstant.HOSTNAME, PORT and PLAINTEXT; {@link #stop()} sets them back.
 */
public final class SpeechGrpcServer {
    private static Server server;

    private SpeechGrpcServer() {
    }

    public static synchronized void start() {
        if (server == null) {
            ServerServiceDefinition service = ServerServiceDefinition.builder(SpeechGrpc.SERVICE_NAME)
                    .addMethod(SpeechGrpc.STREAMING_RECOGNIZE, ServerCalls.asyncBidiStreamingCall(SpeechGrpcServer::recognize))
                    .build();
            try {
                server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                        .addService(service).build().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        GoogleConstant.HOSTNAME = "127.0.0.1";
        GoogleConstant.PORT = server.getPort();
        GoogleConstant.PLAINTEXT = true;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.shutdownNow();
            server = null;
        }
        GoogleConstant.HOSTNAME = "speech.googleapis.com";
        GoogleConstant.PORT = 443;
        GoogleConstant.PLAINTEXT = false;
    }

    private static StreamObserver<StreamingRecognizeRequest> recognize(final StreamObserver<StreamingRecognizeResponse> replies) {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        return new StreamObserver<StreamingRecognizeRequest>() {
            @Override
            public void onNext(StreamingRecognizeRequest request) {
                audio.write(request.getAudioContent().toByteArray(), 0, request.getAudioContent().size());
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
                byte[] pcm = audio.toByteArray();
                if (Pcm.voicedPercent(pcm) > 0) {
                    replies.onNext(StreamingRecognizeResponse.newBuilder().addResults(StreamingRecognitionResult.newBuilder()
                            .setIsFinal(true).addAlternatives(SpeechRecognitionAlternative.newBuilder()
                                    .setTranscript(EngineServer.transcript(pcm)))).build());
                }
                replies.onCompleted();
            }
        };
    }
}

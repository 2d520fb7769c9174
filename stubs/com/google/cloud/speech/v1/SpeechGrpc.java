// Stand-in for the generated gRPC binding of Cloud Speech v1 (com.google.api.grpc:grpc-google-cloud-speech-v1,
// not served; its messages come from the served proto-google-cloud-speech-v1). Only the asynchronous
// stub and the two calls the app makes: Recognize and StreamingRecognize.
package com.google.cloud.speech.v1;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;

public final class SpeechGrpc {

    public static final String SERVICE_NAME = "google.cloud.speech.v1.Speech";

    public static final MethodDescriptor<RecognizeRequest, RecognizeResponse> RECOGNIZE =
            MethodDescriptor.<RecognizeRequest, RecognizeResponse>newBuilder()
                    .setType(MethodDescriptor.MethodType.UNARY)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Recognize"))
                    .setRequestMarshaller(ProtoUtils.marshaller(RecognizeRequest.getDefaultInstance()))
                    .setResponseMarshaller(ProtoUtils.marshaller(RecognizeResponse.getDefaultInstance()))
                    .build();

    public static final MethodDescriptor<StreamingRecognizeRequest, StreamingRecognizeResponse> STREAMING_RECOGNIZE =
            MethodDescriptor.<StreamingRecognizeRequest, StreamingRecognizeResponse>newBuilder()
                    .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "StreamingRecognize"))
                    .setRequestMarshaller(ProtoUtils.marshaller(StreamingRecognizeRequest.getDefaultInstance()))
                    .setResponseMarshaller(ProtoUtils.marshaller(StreamingRecognizeResponse.getDefaultInstance()))
                    .build();

    private SpeechGrpc() {
    }

    public static SpeechStub newStub(Channel channel) {
        return new SpeechStub(channel, CallOptions.DEFAULT);
    }

    public static final class SpeechStub extends AbstractStub<SpeechStub> {
        private SpeechStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected SpeechStub build(Channel channel, CallOptions callOptions) {
            return new SpeechStub(channel, callOptions);
        }

        public void recognize(RecognizeRequest request, StreamObserver<RecognizeResponse> responseObserver) {
            ClientCalls.asyncUnaryCall(getChannel().newCall(RECOGNIZE, getCallOptions()), request, responseObserver);
        }

        public StreamObserver<StreamingRecognizeRequest> streamingRecognize(
                StreamObserver<StreamingRecognizeResponse> responseObserver) {
            return ClientCalls.asyncBidiStreamingCall(
                    getChannel().newCall(STREAMING_RECOGNIZE, getCallOptions()), responseObserver);
        }
    }
}

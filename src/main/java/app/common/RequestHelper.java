/*
 * An OkHttp interceptor that swaps a marked request's body for its gzip form and leaves every
 * other request as it is; getTimestamp gives the clock's current milliseconds.
 */
package app.common;

import java.io.IOException;

import core.Clock;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Gzips the body of every request that is marked "Content-Encoding: gzip".
 */
public final class RequestHelper implements Interceptor {
    public static final RequestHelper instance = new RequestHelper();

    public static long getTimestamp() {
        return Clock.now();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        // Requests without a body, or with any other Content-Encoding or none, pass through
        // untouched.
        if (body == null || !"gzip".equals(request.header("Content-Encoding"))) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        // The sink must be closed before the buffer is read, since gzip writes its trailer on
        // close.
        try (BufferedSink sink = Okio.buffer(new GzipSink(buffer))) {
            body.writeTo(sink);
        }
        // The new body keeps the content type, and the header stays on the request.
        RequestBody gzipped = RequestBody.create(body.contentType(), buffer.readByteString());
        return chain.proceed(request.newBuilder().method(request.method(), gzipped).build());
    }
}

/*
 * OkHttp request body that copies the content behind a Uri straight into the request sink, without
 * holding it in memory. The media type and the stream both come from the ContentResolver at the
 * moment OkHttp asks for them.
 */
package app.net;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body that streams the content behind a Uri, typed by the resolver.
 */
public final class FileRequestBody extends RequestBody {

    public final Uri uri;
    public final ContentResolver resolver;
    public final String name;

    public FileRequestBody(Uri uri, ContentResolver resolver, String name) {
        this.uri = uri;
        this.resolver = resolver;
        this.name = name;
    }

    @Override
    public MediaType contentType() {
        String type = resolver.getType(uri);
        // A Uri whose type the resolver does not know is sent as application/octet-stream.
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Opening a fresh stream on each write lets OkHttp write the body again on a retry. The
        // try block closes the stream afterwards.
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try (Source source = Okio.source(in)) {
            sink.writeAll(source);
        }
    }
}

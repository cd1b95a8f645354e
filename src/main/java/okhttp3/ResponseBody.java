/*
 * Describes an HTTP response body through three abstract accessors: content type, length and a
 * jb.BufferedSource. close closes whatever source returns. Both static factories return anonymous
 * subclasses with fixed values, and the byte-array factory wraps the bytes in a jb.Buffer and
 * reports the array length.
 */
package okhttp3;

import java.io.Closeable;

import javax.annotation.Nullable;

public abstract class ResponseBody implements Closeable {

  public static ResponseBody create(@Nullable MediaType contentType, long contentLength,
      jb.BufferedSource source) {
    // A null source fails right away, while a null content type is allowed and returned as is.
    if (source == null) throw new NullPointerException("source == null");
    return new ResponseBody() {
      @Override
      public @Nullable MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        return contentLength;
      }

      @Override
      public jb.BufferedSource source() {
        return source;
      }
    };
  }

  public static ResponseBody create(@Nullable MediaType contentType, byte[] content) {
    jb.Buffer buffer = new jb.Buffer().write(content);
    // A 5-byte array, for example, gives contentLength 5.
    return create(contentType, content.length, buffer);
  }

  public abstract @Nullable MediaType contentType();

  public abstract long contentLength();

  public abstract jb.BufferedSource source();

  @Override public void close() {
    za.Util.closeQuietly(source());
  }
}

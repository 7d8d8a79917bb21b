package syrenia.security.bcookie.jni;

import java.io.Closeable;

/**
 * Subclasses supply release(). Closing takes effect only once release() reports success.
 */
public abstract class ClosedBase implements Closeable {
  protected volatile boolean closed = false;
  protected long origCPtr;

  public ClosedBase() { }
  public ClosedBase(boolean closed) { this.closed = closed; }

  /**
   * Indicates whether this instance has been closed.
   *
   * @return {@code true} if this instance is closed, {@code false} otherwise
   */
  public synchronized boolean isClosed() throws IllegalStateException {
    return this.closed;
  }

  /**
   * Releases the native resources held by this instance if it is not
   * already closed, calling {@code release()} and storing its result
   * in the {@code closed} field.
   */
  @Override
  public synchronized void close() {
    if(!isClosed()) {
      // If release() returns false, the instance stays open and a later close() retries.
      this.closed = release();
    }
  }

  protected abstract boolean release();
  /**
   * Reopening means the next close() calls release() again.
   */
  protected synchronized void setOpen() { closed = false; }
}

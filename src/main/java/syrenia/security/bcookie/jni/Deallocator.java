package syrenia.security.bcookie.jni;

/**
 * The action a Cleaner runs for a BCookieImpl: hands an owned, non-zero native address to its
 * Dealloc once. BCookieImpl.release clears swigCPtr and swigCMemOwn after freeing the address
 * itself.
 */
public class Deallocator implements Runnable {

  public interface Dealloc {
    void delete(long addr);
  }

  protected long swigCPtr;
  protected boolean swigCMemOwn;
  private final Dealloc dealloc;

  public Deallocator(long addr, boolean own, Dealloc dealloc) {
    this.swigCPtr = addr;
    this.swigCMemOwn = own;
    this.dealloc = dealloc;
  }

  public synchronized void run() {
    if (swigCMemOwn && swigCPtr != 0) {
      long addr = swigCPtr;
      swigCMemOwn = false;
      swigCPtr = 0;
      dealloc.delete(addr);
    }
  }
}

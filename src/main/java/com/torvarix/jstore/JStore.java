/*
 * Wraps a native store that maps long keys to int values, reached through JNI by a handle the
 * instance may own and free once. Missing lookups and the end of a traversal both report a
 * sentinel int chosen by the caller. Size, key, value and remove-by-value views each rewind with
 * first() and walk with next(), so they share the nextFound flag and whatever cursor first()
 * resets.
 */
package com.torvarix.jstore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JStore {
  /**
   * Native handle, set to zero after delete; getCPtr also yields zero for a null wrapper.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  /**
   * Sentinel for absent keys and end of traversal, compared against long keys after widening.
   */
  private int nullValue;
  private boolean nextFound;

  static {
    // A load failure is only printed, so the class still loads and the first native call throws
    // UnsatisfiedLinkError.
    try {
      System.loadLibrary("JStore4Java");
    } catch (java.lang.UnsatisfiedLinkError e) {
      System.out.println("JStore4Java library not found");
      e.printStackTrace();
    }
  }

  public JStore(int nullValue) {
    this(JStoreJNI.new_JStore4Java(), true, nullValue);
  }

  protected static long getCPtr(JStore obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected JStore(long cPtr, boolean cMemoryOwn, int nullValue) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    this.nullValue = nullValue;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing ownership and zeroing the handle let delete run again, explicitly or from finalize,
   * without freeing twice.
   */
  protected synchronized void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      JStoreJNI.delete_JStore4Java(swigCPtr);
    }
    swigCPtr = 0;
  }

  /*
   * Initialises the native store.
   */
  public void init(String fname, int maxNumRoll, int sizeRoll) {
    JStoreJNI.JStore4Java_Init(swigCPtr, this, fname, maxNumRoll, sizeRoll);
  }

  /*
   * Stores the value under the given key.
   */
  public void put(long id, int tod) {
    JStoreJNI.JStore4Java_Insert(swigCPtr, this, id, tod);
  }

  /*
   * Removes the entry with the given key.
   */
  public void remove(long id) {
    JStoreJNI.JStore4Java_Delete(swigCPtr, this, id);
  }

  public void removeValue(int value) {
    // Matching keys are gathered first and removed only after the walk ends, so the store is not
    // changed mid-traversal.
    List<Long> keys = new ArrayList<Long>();
    first();
    long key;
    // A stored key equal to the sentinel, such as 0 with nullValue 0, still counts because
    // nextFound is true.
    while ((key = next()) != nullValue || nextFound) {
      if (get(key) == value) {
        keys.add(key);
      }
    }
    for (int i = 0; i < keys.size(); i++) {
      remove(keys.get(i));
    }
  }

  public Collection<Integer> values() {
    // A set keeps repeated values once: keys 1 and 2 both mapped to 5 yield {5}.
    Set<Integer> result = new HashSet<Integer>();
    first();
    long key;
    while ((key = next()) != nullValue || nextFound) {
      result.add(get(key));
    }

    return result;
  }

  public Collection<Long> keySet() {
    List<Long> result = new ArrayList<Long>();
    first();
    long key;
    while ((key = next()) != nullValue || nextFound) {
      result.add(key);
    }

    return result;
  }

  public int size() {
    int iNum = 0;
    first();
    // Counts by walking every key, so the cost grows with the store.
    while (next() != nullValue || nextFound) {
      iNum++;
    }
    return iNum;
  }

  /*
   * Returns the value stored under the given key, or the null value if there is none.
   */
  public int get(long id) {
    // The one-element array receives the value found by the native lookup.
    int[] value = new int[1];
    boolean result = JStoreJNI.JStore4Java_Lookup(swigCPtr, this, id, value);
    return result ? value[0] : nullValue;
  }

  public void setWaitRolling(boolean status) {
    JStoreJNI.JStore4Java_setWaitRolling(swigCPtr, this, status);
  }

  public void forceRoll() {
    JStoreJNI.JStore4Java_forceRoll(swigCPtr, this);
  }

  public void shutdown() {
    JStoreJNI.JStore4Java_Stop(swigCPtr, this);
  }

  public void first() {
    JStoreJNI.JStore4Java_First(swigCPtr, this);
  }

  public long next() {
    long[] key = new long[1];
    boolean result = JStoreJNI.JStore4Java_Next(swigCPtr, this, key);
    // The end of iteration also returns nullValue; nextFound tells it from a stored key equal to it.
    nextFound = result;
    return result ? key[0] : nullValue;
  }

}

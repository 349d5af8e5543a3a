/*
 * Declares the native entry points behind JStore. Each instance call takes the native handle and
 * the wrapper, and Lookup and Next return a found flag while writing their result into a
 * one-element array.
 */
package com.torvarix.jstore;

public class JStoreJNI {
  public final static native void JStore4Java_Init(long jarg1, JStore jarg1_, String jarg2, int jarg3, int jarg4);

  public final static native void JStore4Java_Insert(long jarg1, JStore jarg1_, long jarg2, int jarg3);

  public final static native void JStore4Java_Delete(long jarg1, JStore jarg1_, long jarg2);

  public final static native boolean JStore4Java_Lookup(long jarg1, JStore jarg1_, long jarg2, int[] jarg3);

  public final static native void JStore4Java_setWaitRolling(long jarg1, JStore jarg1_, boolean jarg2);

  public final static native void JStore4Java_forceRoll(long jarg1, JStore jarg1_);

  public final static native void JStore4Java_Stop(long jarg1, JStore jarg1_);

  public final static native void JStore4Java_First(long jarg1, JStore jarg1_);

  public final static native boolean JStore4Java_Next(long jarg1, JStore jarg1_, long[] jarg2);

  /**
   * Returns the handle that JStore keeps in swigCPtr.
   */
  public final static native long new_JStore4Java();

  /**
   * Frees the native store behind a handle from new_JStore4Java.
   */
  public final static native void delete_JStore4Java(long jarg1);
}

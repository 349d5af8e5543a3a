/*
 * JUnit tests for JStore that first check an in-memory store: put, get, remove, removal by value,
 * and listing keys and values. They then check a file-backed store: reopening, rolling by size,
 * held rolls and flushing on finalize. File-backed stores come from open(), which puts the file in
 * a per-test temporary folder so exists() can check rolled files such as db.1.
 */
package com.torvarix.jstore;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JStoreTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private JStore open(String fname, int maxNumRoll, int sizeRoll) {
    JStore store = new JStore(-1);
    store.init(new File(dir.getRoot(), fname).getPath(), maxNumRoll, sizeRoll);
    return store;
  }

  private boolean exists(String fname) {
    return new File(dir.getRoot(), fname).exists();
  }

  @Test
  public void putGetRemove() {
    JStore store = new JStore(-1);
    store.put(1, 10);
    assertEquals(10, store.get(1));
    // A missing key reads as -1, and removing an absent key (3) must not throw.
    assertEquals(-1, store.get(2));
    store.remove(1);
    store.remove(3);
    assertEquals(-1, store.get(1));
  }

  @Test
  public void removeValueDropsEveryKeyWithIt() {
    JStore store = new JStore(-1);
    store.put(1, 7);
    store.put(2, 8);
    store.put(3, 7);
    // Key -1 also maps to 7, so removeValue must drop it as well.
    store.put(-1, 7);
    store.removeValue(7);
    assertEquals(Arrays.asList(2L), store.keySet());
  }

  @Test
  public void walks() {
    JStore store = new JStore(-1);
    assertEquals(0, store.size());
    store.put(5, 1);
    store.put(9, 1);
    store.put(2, 3);
    store.put(-1, 4);
    // Keys are compared as sets because the walk order is not asserted.
    assertEquals(new HashSet<>(Arrays.asList(-1L, 2L, 5L, 9L)), new HashSet<>(store.keySet()));
    assertEquals(new HashSet<>(Arrays.asList(1, 3, 4)), store.values());
    assertEquals(4, store.size());
  }

  @Test
  public void reopenFindsWhatWasStored() {
    JStore store = open("db", 3, 1 << 20);
    store.put(1, 10);
    store.put(2, 20);
    // The overwrite of key 1 and the removal of key 2 must both survive shutdown, so the reopened
    // store holds only 1 -> 11.
    store.put(1, 11);
    store.remove(2);
    store.shutdown();
    JStore again = open("db", 3, 1 << 20);
    assertEquals(11, again.get(1));
    assertEquals(-1, again.get(2));
    assertEquals(1, again.size());
  }

  @Test
  public void rollsBySizeKeepingAtMostMaxNumRoll() {
    // A 40-byte roll size makes thirty puts roll several times, yet only db.1 and db.2 may remain,
    // and all 30 keys must still load.
    JStore store = open("db", 2, 40);
    for (int i = 0; i < 30; i++) {
      store.put(i, i);
    }
    store.shutdown();
    assertTrue(exists("db.1") && exists("db.2"));
    assertFalse(exists("db.3"));
    assertEquals(30, open("db", 2, 40).size());
  }

  @Test
  public void waitRollingHoldsRollsUntilForcedOrReleased() {
    JStore store = open("db", 5, 40);
    // While rolls are held, puts past the size make no db.1. forceRoll rolls anyway, and after
    // release the next put rolls to db.2.
    store.setWaitRolling(true);
    for (int i = 0; i < 10; i++) {
      store.put(i, i);
    }
    assertFalse(exists("db.1"));
    store.forceRoll();
    assertTrue(exists("db.1"));
    store.setWaitRolling(false);
    store.put(10, 10);
    assertTrue(exists("db.2"));
  }

  @Test
  public void collectedStoreFlushesItsFile() {
    JStore store = open("db", 1, 1 << 20);
    store.put(4, 40);
    // Calling finalize twice must be harmless and must leave key 4 on disk for a new store.
    store.finalize();
    store.finalize();
    assertEquals(40, open("db", 1, 1 << 20).get(4));
  }
}

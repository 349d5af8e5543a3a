/*
 * Puts three keys into a file-backed JStore and reads one of them back. It then walks every key
 * with first and next, and shuts the store down.
 */
import com.torvarix.jstore.JStore;
import java.nio.file.Files;

public class Example {
  public static void main(String[] args) throws Exception {
    String fname = Files.createTempDirectory("jstore").resolve("store").toString();
    JStore store = new JStore(-1);
    store.init(fname, 3, 1 << 20);
    store.put(1001L, 7);
    store.put(1002L, 8);
    store.put(1003L, 7);
    System.out.println("get(1002) = " + store.get(1002L));
    store.first();
    // The walk ends when next returns -1.
    for (long key; (key = store.next()) != -1; ) {
      System.out.println(key + " -> " + store.get(key));
    }
    store.shutdown();
  }
}

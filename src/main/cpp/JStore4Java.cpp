// libJStore4Java: the native store behind JStore. It maps long ids to int values and records every
// change in a text file, one "op id value" line each, that it rolls by size.
#include <jni.h>
#include <cstdio>
#include <fstream>
#include <map>
#include <string>

class JStore4Java {
 public:
  std::map<jlong, jint> entries;
  std::string fname;
  std::ofstream out;
  int maxNumRoll = 0, sizeRoll = 0;
  bool waitRolling = false, walking = false;
  jlong cursor = 0;

  void Init(const char* name, int maxRoll, int size) {
    fname = name;
    maxNumRoll = maxRoll;
    sizeRoll = size;
    std::ifstream in(fname);
    char op;
    jlong id;
    jint value;
    while (in >> op >> id >> value) {
      if (op == 'P') entries[id] = value;
      else entries.erase(id);
    }
    out.open(fname, std::ios::app | std::ios::ate);
  }

  void Record(char op, jlong id, jint value) {
    if (!out.is_open()) return;
    out << op << ' ' << id << ' ' << value << '\n';
    if (!waitRolling && out.tellp() >= sizeRoll) Roll();
  }

  std::string Rolled(int i) { return i ? fname + '.' + std::to_string(i) : fname; }

  // fname becomes fname.1, fname.1 becomes fname.2 and so on up to fname.maxNumRoll, which the
  // older one overwrites; the fresh fname starts with the current entries.
  void Roll() {
    if (!out.is_open()) return;
    out.close();
    for (int i = maxNumRoll; i > 0; i--) std::rename(Rolled(i - 1).c_str(), Rolled(i).c_str());
    out.open(fname, std::ios::trunc);
    for (auto& e : entries) out << "P " << e.first << ' ' << e.second << '\n';
  }
};

#define JNI(type, name) extern "C" JNIEXPORT type JNICALL Java_com_torvarix_jstore_JStoreJNI_##name
#define STORE (*reinterpret_cast<JStore4Java*>(ptr))

JNI(void, JStore4Java_1Init)(JNIEnv* env, jclass, jlong ptr, jobject, jstring fname, jint maxNumRoll, jint sizeRoll) {
  const char* name = env->GetStringUTFChars(fname, nullptr);
  STORE.Init(name, maxNumRoll, sizeRoll);
  env->ReleaseStringUTFChars(fname, name);
}

JNI(void, JStore4Java_1Insert)(JNIEnv*, jclass, jlong ptr, jobject, jlong id, jint value) {
  STORE.entries[id] = value;
  STORE.Record('P', id, value);
}

JNI(void, JStore4Java_1Delete)(JNIEnv*, jclass, jlong ptr, jobject, jlong id) {
  STORE.entries.erase(id);
  STORE.Record('D', id, 0);
}

JNI(jboolean, JStore4Java_1Lookup)(JNIEnv* env, jclass, jlong ptr, jobject, jlong id, jintArray value) {
  auto it = STORE.entries.find(id);
  if (it == STORE.entries.end()) return JNI_FALSE;
  env->SetIntArrayRegion(value, 0, 1, &it->second);
  return JNI_TRUE;
}

JNI(void, JStore4Java_1setWaitRolling)(JNIEnv*, jclass, jlong ptr, jobject, jboolean status) {
  STORE.waitRolling = status;
}

JNI(void, JStore4Java_1forceRoll)(JNIEnv*, jclass, jlong ptr, jobject) { STORE.Roll(); }

JNI(void, JStore4Java_1Stop)(JNIEnv*, jclass, jlong ptr, jobject) { STORE.out.close(); }

JNI(void, JStore4Java_1First)(JNIEnv*, jclass, jlong ptr, jobject) { STORE.walking = false; }

// The walk resumes after the last key it gave, so changes to the store between calls don't break it.
JNI(jboolean, JStore4Java_1Next)(JNIEnv* env, jclass, jlong ptr, jobject, jlongArray key) {
  auto it = STORE.walking ? STORE.entries.upper_bound(STORE.cursor) : STORE.entries.begin();
  if (it == STORE.entries.end()) return JNI_FALSE;
  STORE.walking = true;
  STORE.cursor = it->first;
  env->SetLongArrayRegion(key, 0, 1, &STORE.cursor);
  return JNI_TRUE;
}

JNI(jlong, new_1JStore4Java)(JNIEnv*, jclass) { return reinterpret_cast<jlong>(new JStore4Java()); }

JNI(void, delete_1JStore4Java)(JNIEnv*, jclass, jlong ptr) { delete &STORE; }

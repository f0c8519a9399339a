/* SKELETON: to be replaced by the native face library stand-in. */
#include <jni.h>

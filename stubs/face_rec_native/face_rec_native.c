/*
 * STAND-IN for the app's native face library face_rec_native: each JNI function of
 * com.bririnex.gatesonic.NativeFacade hands the call on to the plain Java logic in
 * standin.facerec.FaceRec, which does the work.
 */
#include <jni.h>

static jclass face_rec(JNIEnv *env, const char *name, const char *sig, jmethodID *method)
{
    jclass cls = (*env)->FindClass(env, "standin/facerec/FaceRec");
    *method = cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
    return cls;
}

JNIEXPORT void JNICALL Java_com_bririnex_gatesonic_NativeFacade_LoadAll(JNIEnv *env, jclass facade,
        jstring cascade, jstring data, jstring db)
{
    jmethodID m;
    jclass cls = face_rec(env, "loadAll", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", &m);
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, cascade, data, db);
}

JNIEXPORT void JNICALL Java_com_bririnex_gatesonic_NativeFacade_SaveDBFaces(JNIEnv *env, jclass facade, jstring db)
{
    jmethodID m;
    jclass cls = face_rec(env, "saveDBFaces", "(Ljava/lang/String;)V", &m);
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, db);
}

JNIEXPORT jobject JNICALL Java_com_bririnex_gatesonic_NativeFacade_DetectFace(JNIEnv *env, jclass facade,
        jlong mat, jint cameraId)
{
    jmethodID m;
    jclass cls = face_rec(env, "detectFace", "(JI)Lcom/bririnex/gatesonic/entities/FaceResult;", &m);
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, mat, cameraId) : NULL;
}

JNIEXPORT void JNICALL Java_com_bririnex_gatesonic_NativeFacade_DeleteFaceAt(JNIEnv *env, jclass facade, jint idx)
{
    jmethodID m;
    jclass cls = face_rec(env, "deleteFaceAt", "(I)V", &m);
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, idx);
}

JNIEXPORT jint JNICALL Java_com_bririnex_gatesonic_NativeFacade_RegisterPerson(JNIEnv *env, jclass facade,
        jlong mat, jobject face, jint personIndex)
{
    jmethodID m;
    jclass cls = face_rec(env, "registerPerson", "(JLcom/bririnex/gatesonic/entities/FaceResult;I)I", &m);
    return m ? (*env)->CallStaticIntMethod(env, cls, m, mat, face, personIndex) : -1;
}

JNIEXPORT jint JNICALL Java_com_bririnex_gatesonic_NativeFacade_RecognizePerson(JNIEnv *env, jclass facade,
        jlong mat, jobject face)
{
    jmethodID m;
    jclass cls = face_rec(env, "recognizePerson", "(JLcom/bririnex/gatesonic/entities/FaceResult;)I", &m);
    return m ? (*env)->CallStaticIntMethod(env, cls, m, mat, face) : -1;
}

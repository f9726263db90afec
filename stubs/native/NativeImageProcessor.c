/* Stand-in for the photo filter library's native image processor (not served): per-pixel work on ARGB ints, clamped to 0..255, alpha kept. */
#include <jni.h>

#define PREFIX(name) Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_##name

typedef struct {
    float a, b, c, d;
} params;

typedef int (*channel_op)(int channel, float luma, int index, const params *p);

static int clamp(float value) {
    if (value <= 0.0f)
        return 0;
    if (value >= 255.0f)
        return 255;
    return (int) (value + 0.5f);
}

/*
 * Applies op to the red, green and blue channels of each of the width x height pixels and returns
 * them in a new array. Throws IllegalArgumentException when the array holds fewer pixels.
 */
static jintArray apply(JNIEnv *env, jintArray pixels, jint width, jint height, channel_op op, const params *p) {
    jsize count, i;
    jint *in, *out;
    jintArray result;

    if (pixels == NULL || width < 0 || height < 0 || (jlong) width * height > (*env)->GetArrayLength(env, pixels)) {
        jclass error = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        if (error != NULL)
            (*env)->ThrowNew(env, error, "pixel array smaller than width x height");
        return NULL;
    }
    count = width * height;
    result = (*env)->NewIntArray(env, count);
    if (result == NULL)
        return NULL;
    in = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (in == NULL)
        return NULL;
    out = (*env)->GetIntArrayElements(env, result, NULL);
    if (out == NULL) {
        (*env)->ReleaseIntArrayElements(env, pixels, in, JNI_ABORT);
        return NULL;
    }
    for (i = 0; i < count; i++) {
        unsigned int argb = (unsigned int) in[i];
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        float luma = 0.299f * r + 0.587f * g + 0.114f * b;
        r = op(r, luma, 0, p);
        g = op(g, luma, 1, p);
        b = op(b, luma, 2, p);
        out[i] = (jint) ((argb & 0xFF000000u) | ((unsigned int) r << 16) | ((unsigned int) g << 8) | (unsigned int) b);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, in, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, result, out, 0);
    return result;
}

static int brightness(int channel, float luma, int index, const params *p) {
    return clamp(channel + p->a);
}

static int contrast(int channel, float luma, int index, const params *p) {
    return clamp((channel - 128) * p->a + 128);
}

static int saturation(int channel, float luma, int index, const params *p) {
    return clamp(luma + (channel - luma) * p->a);
}

/* p->a is the depth; p->b, p->c, p->d the red, green and blue weights. */
static int color_overlay(int channel, float luma, int index, const params *p) {
    float weight = index == 0 ? p->b : index == 1 ? p->c : p->d;
    return clamp(channel + p->a * weight);
}

JNIEXPORT jintArray JNICALL PREFIX(doBrightness)(JNIEnv *env, jclass cls, jintArray pixels, jint value, jint width, jint height) {
    params p = {(float) value, 0, 0, 0};
    return apply(env, pixels, width, height, brightness, &p);
}

JNIEXPORT jintArray JNICALL PREFIX(doContrast)(JNIEnv *env, jclass cls, jintArray pixels, jfloat value, jint width, jint height) {
    params p = {value, 0, 0, 0};
    return apply(env, pixels, width, height, contrast, &p);
}

JNIEXPORT jintArray JNICALL PREFIX(doSaturation)(JNIEnv *env, jclass cls, jintArray pixels, jfloat level, jint width, jint height) {
    params p = {level, 0, 0, 0};
    return apply(env, pixels, width, height, saturation, &p);
}

JNIEXPORT jintArray JNICALL PREFIX(doColorOverlay)(JNIEnv *env, jclass cls, jintArray pixels, jint depth, jfloat red, jfloat green, jfloat blue, jint width, jint height) {
    params p = {(float) depth, red, green, blue};
    return apply(env, pixels, width, height, color_overlay, &p);
}

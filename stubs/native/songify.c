/*
 * Stand-in (stubs/) for the app's native song engine, the native methods of
 * com.peldador.songify.SongProcessor, built into libsongify.so. It decodes the style's Ogg Vorbis
 * backing track (Debian's libvorbisfile), reads the recorded voice, the wavetable and the melody,
 * and renders the voice, brought to a steady level, mixed over the backing track looped to the
 * voice's length, as a 16-bit mono WAV. It does no pitch correction and sings no melody.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <vorbis/vorbisfile.h>

typedef struct {
    float *data; /* mono samples */
    long frames;
    int rate;
} Track;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Track voice, backing, rendered;
static long readPos;
static float voiceGain = 1.0f;
static volatile int cancelled;
static volatile float progress, progressOffset;
static struct {
    float tempo, harmonyProb;
    int transposeAmt, loopStart, loopEnd, endPos;
} style;
static int wavetableSize, melodyValues;

/* ---- WAV files ---- */

static unsigned read_le(const unsigned char *p, int bytes) {
    unsigned v = 0;
    for (int i = bytes - 1; i >= 0; i--) v = (v << 8) | p[i];
    return v;
}

/* Reads a 16-bit PCM WAV file, mixing its channels down to mono. */
static int read_wav(const char *path, Track *track) {
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    unsigned char header[12], chunk[8], fmt[16];
    int channels = 0, bits = 0, ok = 0;
    if (fread(header, 1, 12, f) != 12 || memcmp(header, "RIFF", 4) || memcmp(header + 8, "WAVE", 4)) {
        fclose(f);
        return 0;
    }
    while (fread(chunk, 1, 8, f) == 8) {
        unsigned size = read_le(chunk + 4, 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) break;
            channels = read_le(fmt + 2, 2);
            track->rate = read_le(fmt + 4, 4);
            bits = read_le(fmt + 14, 2);
            fseek(f, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4) && channels > 0 && bits == 16) {
            unsigned char *pcm = malloc(size ? size : 1);
            size = fread(pcm, 1, size, f);
            track->frames = size / (2 * channels);
            track->data = malloc(sizeof(float) * (track->frames ? track->frames : 1));
            for (long i = 0; i < track->frames; i++) {
                float sum = 0;
                for (int c = 0; c < channels; c++)
                    sum += (short) read_le(pcm + 2 * (i * channels + c), 2) / 32768.0f;
                track->data[i] = sum / channels;
            }
            free(pcm);
            ok = 1;
            break;
        } else {
            fseek(f, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(f);
    return ok;
}

static void write_le(FILE *f, unsigned v, int bytes) {
    for (int i = 0; i < bytes; i++) fputc((v >> (8 * i)) & 0xff, f);
}

static void write_wav_header(FILE *f, int channels, int rate, unsigned dataBytes) {
    fwrite("RIFF", 1, 4, f);
    write_le(f, 36 + dataBytes, 4);
    fwrite("WAVEfmt ", 1, 8, f);
    write_le(f, 16, 4);
    write_le(f, 1, 2);
    write_le(f, channels, 2);
    write_le(f, rate, 4);
    write_le(f, rate * channels * 2, 4);
    write_le(f, channels * 2, 2);
    write_le(f, 16, 2);
    fwrite("data", 1, 4, f);
    write_le(f, dataBytes, 4);
}

static void free_track(Track *track) {
    free(track->data);
    memset(track, 0, sizeof(*track));
}

/* ---- Ogg Vorbis from a byte range of a file (the apk, or a downloaded style) ---- */

typedef struct {
    unsigned char *data;
    long size, pos;
} Memory;

static size_t mem_read(void *ptr, size_t size, size_t n, void *source) {
    Memory *m = source;
    long want = (long) (size * n), left = m->size - m->pos;
    if (want > left) want = left;
    memcpy(ptr, m->data + m->pos, want);
    m->pos += want;
    return size ? want / size : 0;
}

static int mem_seek(void *source, ogg_int64_t offset, int whence) {
    Memory *m = source;
    long pos = whence == SEEK_SET ? offset : whence == SEEK_CUR ? m->pos + offset : m->size + offset;
    if (pos < 0 || pos > m->size) return -1;
    m->pos = pos;
    return 0;
}

static long mem_tell(void *source) {
    return ((Memory *) source)->pos;
}

JNIEXPORT jboolean JNICALL Java_com_peldador_songify_SongProcessor_nativeConvertOggToWav(
        JNIEnv *env, jobject self, jstring oggPath, jlong offset, jlong length, jstring wavPath) {
    const char *in = (*env)->GetStringUTFChars(env, oggPath, NULL);
    const char *out = (*env)->GetStringUTFChars(env, wavPath, NULL);
    jboolean ok = JNI_FALSE;
    Memory m = {malloc(length > 0 ? length : 1), length, 0};
    FILE *f = fopen(in, "rb");
    if (f && fseek(f, offset, SEEK_SET) == 0 && fread(m.data, 1, length, f) == (size_t) length) {
        OggVorbis_File vf;
        ov_callbacks callbacks = {mem_read, mem_seek, NULL, mem_tell};
        if (ov_open_callbacks(&m, &vf, NULL, 0, callbacks) == 0) {
            vorbis_info *info = ov_info(&vf, -1);
            ogg_int64_t total = ov_pcm_total(&vf, -1);
            FILE *wav = fopen(out, "wb");
            if (wav) {
                write_wav_header(wav, info->channels, info->rate, 0);
                char buffer[8192];
                long n, bytes = 0;
                int section;
                while ((n = ov_read(&vf, buffer, sizeof(buffer), 0, 2, 1, &section)) > 0) {
                    fwrite(buffer, 1, n, wav);
                    bytes += n;
                    if (total > 0) progress = 100.0f * bytes / (total * 2 * info->channels);
                }
                if (n == 0) {
                    fseek(wav, 0, SEEK_SET);
                    write_wav_header(wav, info->channels, info->rate, bytes);
                    ok = JNI_TRUE;
                }
                fclose(wav);
                if (!ok) remove(out);
            }
            ov_clear(&vf);
        }
    }
    if (f) fclose(f);
    free(m.data);
    (*env)->ReleaseStringUTFChars(env, oggPath, in);
    (*env)->ReleaseStringUTFChars(env, wavPath, out);
    return ok;
}

/* ---- style, analysis and rendering ---- */

JNIEXPORT jboolean JNICALL Java_com_peldador_songify_SongProcessor_initStyleParams(
        JNIEnv *env, jclass cls, jfloat tempo, jfloat harmonyProb, jint transposeAmt, jint loopStart,
        jint loopEnd, jint endPos) {
    style.tempo = tempo;
    style.harmonyProb = harmonyProb;
    style.transposeAmt = transposeAmt;
    style.loopStart = loopStart;
    style.loopEnd = loopEnd;
    style.endPos = endPos;
    return JNI_TRUE;
}

/* Reports progress through SongProcessor.instance().setProgress(int); false if that threw. */
static int report(JNIEnv *env, jclass cls, int percent) {
    progress = percent;
    jmethodID instance = (*env)->GetStaticMethodID(env, cls, "instance", "()Lcom/peldador/songify/SongProcessor;");
    jobject processor = (*env)->CallStaticObjectMethod(env, cls, instance);
    if (processor) {
        jmethodID setProgress = (*env)->GetMethodID(env, cls, "setProgress", "(I)V");
        (*env)->CallVoidMethod(env, processor, setProgress, percent);
        (*env)->DeleteLocalRef(env, processor);
    }
    return !(*env)->ExceptionCheck(env);
}

/* Counts the values of a text file of numbers; -1 when it can't be read. */
static int count_values(const char *path) {
    FILE *f = path ? fopen(path, "r") : NULL;
    if (!f) return -1;
    int count = 0;
    float value;
    while (fscanf(f, "%f", &value) == 1) count++;
    fclose(f);
    return count;
}

static jboolean analyze(JNIEnv *env, jclass cls, const char *voicePath, const char *bgPath,
                        const char *wavetablePath, const char *melodyPath, int fftOverlap) {
    if (!report(env, cls, 0) || !read_wav(voicePath, &voice) || !report(env, cls, 20)) return JNI_FALSE;
    if (!read_wav(bgPath, &backing) || !report(env, cls, 40)) return JNI_FALSE;
    wavetableSize = count_values(wavetablePath);
    melodyValues = count_values(melodyPath);
    if (wavetableSize <= 0 || melodyValues < 0 || !report(env, cls, 50)) return JNI_FALSE;
    /* The voice's loudest frame sets the gain that brings it to a steady level. */
    const long frame = 1024, hop = frame / (fftOverlap > 0 ? fftOverlap : 1);
    float loudest = 0;
    for (long start = 0; start < voice.frames; start += hop) {
        float sum = 0;
        long end = start + frame < voice.frames ? start + frame : voice.frames;
        for (long i = start; i < end; i++) sum += voice.data[i] * voice.data[i];
        float rms = sqrtf(sum / (end - start));
        if (rms > loudest) loudest = rms;
        if (cancelled) return JNI_FALSE;
    }
    voiceGain = loudest > 0 ? 0.35f / loudest : 1.0f;
    if (voiceGain > 8) voiceGain = 8;
    return report(env, cls, 100) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_peldador_songify_SongProcessor_nativeAnalyzeSong(
        JNIEnv *env, jclass cls, jstring voicePath, jstring bgPath, jstring wavetablePath, jstring melodyPath,
        jint fftOverlap, jint bufferSize) {
    const char *v = voicePath ? (*env)->GetStringUTFChars(env, voicePath, NULL) : NULL;
    const char *b = bgPath ? (*env)->GetStringUTFChars(env, bgPath, NULL) : NULL;
    const char *w = wavetablePath ? (*env)->GetStringUTFChars(env, wavetablePath, NULL) : NULL;
    const char *m = melodyPath ? (*env)->GetStringUTFChars(env, melodyPath, NULL) : NULL;
    pthread_mutex_lock(&lock);
    cancelled = 0;
    free_track(&voice);
    free_track(&backing);
    jboolean ok = v && b && analyze(env, cls, v, b, w, m, fftOverlap);
    pthread_mutex_unlock(&lock);
    if (v) (*env)->ReleaseStringUTFChars(env, voicePath, v);
    if (b) (*env)->ReleaseStringUTFChars(env, bgPath, b);
    if (w) (*env)->ReleaseStringUTFChars(env, wavetablePath, w);
    if (m) (*env)->ReleaseStringUTFChars(env, melodyPath, m);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_peldador_songify_SongProcessor_nativeRenderSong(
        JNIEnv *env, jclass cls, jstring outputPath) {
    const char *path = (*env)->GetStringUTFChars(env, outputPath, NULL);
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    free_track(&rendered);
    readPos = 0;
    if (voice.frames > 0 && backing.frames > 0) {
        rendered.rate = voice.rate;
        rendered.frames = voice.frames;
        rendered.data = malloc(sizeof(float) * voice.frames);
        double step = (double) backing.rate / voice.rate, position = 0;
        long i;
        for (i = 0; i < voice.frames && !cancelled; i++) {
            long at = (long) position;
            double frac = position - at;
            float bg = backing.data[at] * (1 - frac) + backing.data[(at + 1) % backing.frames] * frac;
            float mixed = 0.6f * voice.data[i] * voiceGain + 0.4f * bg;
            rendered.data[i] = mixed > 1 ? 1 : mixed < -1 ? -1 : mixed;
            position += step;
            if (position >= backing.frames) position -= backing.frames;
            progress = 100.0f * i / voice.frames;
        }
        FILE *f = i == voice.frames ? fopen(path, "wb") : NULL;
        if (f) {
            write_wav_header(f, 1, rendered.rate, rendered.frames * 2);
            for (i = 0; i < rendered.frames; i++) write_le(f, (unsigned short) (short) lrintf(rendered.data[i] * 32767), 2);
            ok = fclose(f) == 0;
        }
        if (!ok) free_track(&rendered);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, outputPath, path);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_peldador_songify_SongProcessor_nativeCancelProcessing(JNIEnv *env, jclass cls) {
    cancelled = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_peldador_songify_SongProcessor_nativeCleanupRender(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    free_track(&rendered);
    free_track(&voice);
    free_track(&backing);
    readPos = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_peldador_songify_SongProcessor_nativeReadSamples(
        JNIEnv *env, jclass cls, jfloatArray buffer, jint count) {
    pthread_mutex_lock(&lock);
    long n = rendered.frames - readPos;
    if (n > count) n = count;
    if (n > 0) {
        (*env)->SetFloatArrayRegion(env, buffer, 0, n, rendered.data + readPos);
        readPos += n;
    }
    pthread_mutex_unlock(&lock);
    return n > 0 ? n : 0;
}

JNIEXPORT void JNICALL Java_com_peldador_songify_SongProcessor_nativeRewind(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    readPos = 0;
    pthread_mutex_unlock(&lock);
}

/* ---- progress ---- */

JNIEXPORT jfloat JNICALL Java_com_peldador_songify_SongProcessor_nativeGetProgressPercent(JNIEnv *env, jclass cls) {
    return progress;
}

JNIEXPORT jint JNICALL Java_com_peldador_songify_SongProcessor_nativeGetMaxProgressPercentOffset(JNIEnv *env, jclass cls) {
    return 100;
}

JNIEXPORT jfloat JNICALL Java_com_peldador_songify_SongProcessor_nativeGetProgressPercentOffset(JNIEnv *env, jclass cls) {
    return progressOffset;
}

JNIEXPORT void JNICALL Java_com_peldador_songify_SongProcessor_nativeSetProgressPercent(JNIEnv *env, jclass cls, jfloat percent) {
    progress = percent;
}

JNIEXPORT void JNICALL Java_com_peldador_songify_SongProcessor_nativeSetProgressPercentOffset(JNIEnv *env, jclass cls, jfloat percent) {
    progressOffset = percent;
}

/* ---- benchmark: milliseconds taken by that many 1024-point FFTs ---- */

static void fft(float *re, float *im, int n) {
    for (int i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) {
            float t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    for (int len = 2; len <= n; len <<= 1) {
        double angle = -2 * M_PI / len;
        for (int i = 0; i < n; i += len)
            for (int k = 0; k < len / 2; k++) {
                float wr = cos(angle * k), wi = sin(angle * k);
                float *ar = re + i + k, *ai = im + i + k, *br = ar + len / 2, *bi = ai + len / 2;
                float tr = *br * wr - *bi * wi, ti = *br * wi + *bi * wr;
                *br = *ar - tr; *bi = *ai - ti;
                *ar += tr; *ai += ti;
            }
    }
}

JNIEXPORT jfloat JNICALL Java_com_peldador_songify_SongProcessor_nativeFFTBenchmark(JNIEnv *env, jclass cls, jint frames) {
    float re[1024], im[1024];
    struct timespec start, end;
    clock_gettime(CLOCK_MONOTONIC, &start);
    for (int f = 0; f < frames; f++) {
        for (int i = 0; i < 1024; i++) {
            re[i] = (float) rand() / RAND_MAX - 0.5f;
            im[i] = 0;
        }
        fft(re, im, 1024);
    }
    clock_gettime(CLOCK_MONOTONIC, &end);
    return (end.tv_sec - start.tv_sec) * 1000.0f + (end.tv_nsec - start.tv_nsec) / 1e6f;
}

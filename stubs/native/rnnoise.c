/*
 * Stand-in for the native `rnnoise` library behind com.draranor.noice_reducer.RnnoiseLib (not
 * served). process(in, out) removes the noise of a raw PCM file (signed 16-bit little-endian,
 * 48000 Hz, mono: what FFmpegConverter.buildConvertCommand makes for "pcm") by handing it to
 * Debian's ffmpeg with the afftdn filter; ffmpeg writes the output as it goes, so its size tells
 * the progress. processInterrupt() stops a running process(). Returns 0 on success.
 * Built by the pom: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux.
 */
#include <jni.h>
#include <signal.h>
#include <spawn.h>
#include <stdlib.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <errno.h>

extern char **environ;

static volatile pid_t running_pid = 0;
static volatile int interrupted = 0;

static int denoise(const char *in, const char *out) {
    char *const argv[] = {
        "ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error", "-y",
        "-f", "s16le", "-ar", "48000", "-ac", "1", "-i", (char *) in,
        "-af", "afftdn=nr=40:nf=-30:tn=1",
        "-f", "s16le", "-ar", "48000", "-ac", "1", "-flush_packets", "1", (char *) out,
        NULL
    };
    pid_t pid;
    interrupted = 0;
    if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, argv, environ) != 0) return -1;
    running_pid = pid;
    int status = 0;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR) { running_pid = 0; return -1; }
    }
    running_pid = 0;
    if (interrupted) return -2;
    if (WIFEXITED(status)) return WEXITSTATUS(status);
    return -1;
}

JNIEXPORT jint JNICALL
Java_com_draranor_noice_1reducer_RnnoiseLib_process(JNIEnv *env, jobject self, jstring in, jstring out) {
    if (in == NULL || out == NULL) return -1;
    const char *in_path = (*env)->GetStringUTFChars(env, in, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, out, NULL);
    int result = denoise(in_path, out_path);
    (*env)->ReleaseStringUTFChars(env, in, in_path);
    (*env)->ReleaseStringUTFChars(env, out, out_path);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_draranor_noice_1reducer_RnnoiseLib_processInterrupt(JNIEnv *env, jobject self) {
    pid_t pid = running_pid;
    interrupted = 1;
    if (pid > 0) {
        kill(pid, SIGTERM);
        return 0;
    }
    return -1;
}

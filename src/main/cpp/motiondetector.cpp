// Native side of App: motion detection on camera frames and object analysis of recorded videos.
// Settings come from detector.cfg, the "Key = value#note" file that Config writes.
#include <jni.h>
#include <atomic>
#include <fstream>
#include <map>
#include <mutex>
#include <string>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>
#include <opencv2/videoio.hpp>

static std::mutex mtx;
static std::string cfgPath;
static std::string videoPath;
static std::map<std::string, std::string> cfg;
static cv::Mat prevFrame;
static std::atomic<bool> stopRequested(false);

static std::string jstr(JNIEnv *env, jstring s) {
    const char *c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

static std::string trim(const std::string &s) {
    size_t b = s.find_first_not_of(" \t\r");
    size_t e = s.find_last_not_of(" \t\r");
    return b == std::string::npos ? "" : s.substr(b, e - b + 1);
}

// Reads the file as Config.Read does: the note after '#' is cut, then "key = value".
static void readConfig() {
    std::lock_guard<std::mutex> lock(mtx);
    cfg.clear();
    prevFrame.release();
    std::ifstream in(cfgPath);
    std::string line;
    while (std::getline(in, line)) {
        line = line.substr(0, line.find('#'));
        size_t eq = line.find('=');
        if (eq != std::string::npos)
            cfg[trim(line.substr(0, eq))] = trim(line.substr(eq + 1));
    }
}

static double value(const std::string &key, double def) {
    std::lock_guard<std::mutex> lock(mtx);
    auto it = cfg.find(key);
    return it == cfg.end() || it->second.empty() ? def : std::stod(it->second);
}

extern "C" {

// The asset manager is not used: the detector needs no model file from the assets.
JNIEXPORT void JNICALL Java_com_garvirio_motiondetector_App_init(JNIEnv *env, jclass, jobject, jstring cfgfile, jstring videopath) {
    cfgPath = jstr(env, cfgfile);
    videoPath = jstr(env, videopath);
    readConfig();
}

JNIEXPORT void JNICALL Java_com_garvirio_motiondetector_App_reset(JNIEnv *, jclass) {
    readConfig();
}

JNIEXPORT void JNICALL Java_com_garvirio_motiondetector_App_uninit(JNIEnv *, jclass) {
    std::lock_guard<std::mutex> lock(mtx);
    cfg.clear();
    prevFrame.release();
}

// Compares the frame with the previous one: a pixel has changed when its grey level moved by more
// than 25, and motion needs a share of changed pixels of (1 - DetectionSensitivity) / 10.
JNIEXPORT jboolean JNICALL Java_com_garvirio_motiondetector_App_detect(JNIEnv *, jclass, jlong addrMatRgba) {
    cv::Mat &rgba = *(cv::Mat *) addrMatRgba;
    double needed = (1.0 - value("DetectionSensitivity", 0.5)) / 10;
    cv::Mat gray, diff;
    cv::cvtColor(rgba, gray, cv::COLOR_RGBA2GRAY);
    cv::GaussianBlur(gray, gray, cv::Size(5, 5), 0);
    std::lock_guard<std::mutex> lock(mtx);
    if (prevFrame.empty() || prevFrame.size() != gray.size()) {
        prevFrame = gray;
        return JNI_FALSE;
    }
    cv::absdiff(gray, prevFrame, diff);
    prevFrame = gray;
    cv::threshold(diff, diff, 25, 255, cv::THRESH_BINARY);
    return cv::countNonZero(diff) > needed * diff.total() ? JNI_TRUE : JNI_FALSE;
}

// Examines one frame every ObjectDetectionPeriod ms of video. Persons are found with OpenCV's HOG
// people detector, its weight taken as the probability. No served package detects bicycle, car,
// bus, bird, cat or dog, so those classes are never reported.
// A stop ends the analysis that runs when it is asked for; one left from before this analysis is cleared.
JNIEXPORT jstring JNICALL Java_com_garvirio_motiondetector_App_analyse(JNIEnv *env, jclass, jstring videofile) {
    stopRequested = false;
    double period = value("ObjectDetectionPeriod", 300);
    double probability = value("PersonProbability", 0.5);
    int perPeriod = (int) value("PersonPerPeriod", 2);
    cv::VideoCapture cap(jstr(env, videofile));
    double fps = cap.get(cv::CAP_PROP_FPS);
    if (fps <= 0)
        fps = 25;
    cv::HOGDescriptor hog;
    hog.setSVMDetector(cv::HOGDescriptor::getDefaultPeopleDetector());
    cv::Mat frame;
    double next = 0;
    int persons = 0;
    for (int i = 0; cap.read(frame); i++) {
        if (stopRequested.exchange(false))
            return nullptr;
        if (i * 1000.0 / fps < next)
            continue;
        next += period;
        std::vector<cv::Rect> found;
        std::vector<double> weights;
        hog.detectMultiScale(frame, found, weights);
        for (double w : weights) {
            if (w >= probability) {
                persons++;
                break;
            }
        }
    }
    return env->NewStringUTF(persons >= perPeriod ? "person" : "");
}

JNIEXPORT void JNICALL Java_com_garvirio_motiondetector_App_stopanalysis(JNIEnv *, jclass) {
    stopRequested = true;
}

}

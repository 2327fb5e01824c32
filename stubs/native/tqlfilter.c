// Stand-in for the dot pen SDK's native dot filter, libtqlfilter, which
// com.midera.tqlpencomm.ndk.NdkUtil loads through JNA (the pen maker's library; no registry serves
// it). It has the functions NdkUtil declares: it keeps the callbacks and the filter settings it is
// given, and InitAnalysis sets the settings back to none. There is no pen on this host and the pen's
// dot records are the maker's own format, so Analysis decodes nothing and reports no dot.
// The Maven build compiles it for the machine's own architecture into target/classes/<JNA platform
// folder>/libtqlfilter.so, where JNA finds it on the class path.
#include <stdint.h>

// ReceiveDotCallBack.OnReceiveDotData; JNA passes a Java boolean as an int, a long as 64 bits.
typedef void (*ReceiveDotCallBack)(int sectionID, int ownerID, int bookID, int pageID, int x, int fx,
                                   int y, int fy, int counter, int angle, int dotType, float ab_x,
                                   float ab_y, int force, int64_t timestamp, int modePattern);
// ReceiveDotNDKBugCallBack declares no parameters.
typedef void (*ReceiveDotNDKBugCallBack)(void);

static ReceiveDotCallBack dotCallback;
static ReceiveDotNDKBugCallBack bugCallback;

static struct {
    int openConcentrated;
    int openJitteleveling;
    float invalidDotDis;
    int smartPenType;
    int smartPenOIDType;
} settings;

void InitAnalysis(void) {
    settings.openConcentrated = 0;
    settings.openJitteleveling = 0;
    settings.invalidDotDis = 0;
    settings.smartPenType = -1;
    settings.smartPenOIDType = -1;
}

void Analysis(const signed char *data, int istargetPen) {
    (void) data;
    (void) istargetPen;
}

void RegisteronReceiveDotCallBack(ReceiveDotCallBack callback) {
    dotCallback = callback;
}

void RegisteronReceiveBugCallBack(ReceiveDotNDKBugCallBack callback) {
    bugCallback = callback;
}

// C has one symbol for each pair of NdkUtil's overloads: the radius, or the x and y, that the longer
// forms add is not read (the code calls only the flag forms, which leave those registers undefined).
void SetOpenConcentrated(int openConcentrated) {
    settings.openConcentrated = openConcentrated;
}

void SetOpenJitteleveling(int openJitteleveing) {
    settings.openJitteleveling = openJitteleveing;
}

void SetInvalidDotDis(float disance) {
    settings.invalidDotDis = disance;
}

void SetSmartPenType(int SmartPenType) {
    settings.smartPenType = SmartPenType;
}

void SetSmartPenOIDType(int SmartPenOIDType) {
    settings.smartPenOIDType = SmartPenOIDType;
}

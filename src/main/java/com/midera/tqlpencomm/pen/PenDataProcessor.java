/*
 * Turns dot records reported by the native decoder into typed PenDot events for a DotReceiver,
 * optionally through a smoothing chain. analyze stores the online flag and lets configure register
 * the native callback and push pen and OID settings. It then feeds raw bytes to NdkUtil, whose
 * callback calls addDot. In mode pattern 3, dots go straight to dispatchDot only while filtering
 * is off. Other modes reach the listener only while filtering is on, through averaging,
 * filterConcentrated, renderDot with DotStroker, smoothDot and normalizeDot. Stroke buffers and
 * previousDot carry state between calls, so dots must arrive in order, each stroke opened by
 * PEN_DOWN.
 */
package com.midera.tqlpencomm.pen;

import android.os.Looper;
import android.util.Log;

import com.midera.tqlpencomm.bean.PenDot;
import com.midera.tqlpencomm.bean.PenDot.DotType;
import com.midera.tqlpencomm.ndk.NdkUtil;
import com.midera.tqlpencomm.ndk.ReceiveDotCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import callback.DotReceiver;
import app.usb.LogUtils;
import ble.PenAgent;
import zj.DotStroker;

public class PenDataProcessor {
    private DotReceiver listener;
    /**
     * Static, so the 0 to 255 dispatch counter keeps running across strokes and analyze calls.
     */
    private static int dotCounter;
    /**
     * Static, so configure creates and registers the native callback only on its first run.
     */
    private static ReceiveDotCallBack dotCallback;
    /**
     * Set by analyze; addDot uses it for each dot because the native callback carries no online
     * flag.
     */
    private boolean online;
    /**
     * Picks which addDot path reaches the listener; see setFilterEnabled.
     */
    private boolean filterEnabled = false;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Counts PEN_UP samples since the last PEN_DOWN in mode pattern 3.
     */
    private int sampleCount = 0;
    private PenDot[] dotPool = new PenDot[5];
    private PenDot currentDot = null;
    /**
     * The dot received before currentDot on the non-mode-3 path. renderDot also measures its
     * interpolation distance from this dot.
     */
    private PenDot previousDot = null;
    private Queue<PenDot> dotQueue = new LinkedList<PenDot>();
    private List<PenDot> smoothDots;
    private List<Double> history = new ArrayList<>();
    private List<PenDot> recentDots = new ArrayList<>();
    private int lastPenType = -1;
    private int lastOidType = -1;
    private List<PenDot> concentratedDots;//保存浓缩后的dot点
    private List<PenDot> averagedDots;//保存三均值后的dot点
    private DotStroker stroker = new DotStroker();
    /**
     * Decided at each PEN_DOWN (true when force is above 180) and kept for the rest of that
     * stroke.
     */
    boolean highForce;
    Random random = new Random();
    /**
     * Receives dots emitted by the stroker and passes them on to smoothDot, so the concentrated
     * path rejoins the common tail.
     */
    DotStroker.StrokeListener sink = new DotStroker.StrokeListener() {
        @Override
        public void onStrokeDot(PenDot dot, boolean isAdded, boolean online) {
            smoothDot(dot, isAdded);
        }
    };

    private static PenDataProcessor instance = null;

    private PenDataProcessor(PenAgent service) {
        super();

        for (int i = 0; i < 5; i++) {
            dotPool[i] = new PenDot();
        }
    }

    /**
     * Lazily creates the single instance under a lock. Later calls return that instance whatever
     * service is passed.
     */
    public static PenDataProcessor getInstance(PenAgent service) {
        if (instance == null) {
            synchronized ("PenData") {
                if (instance == null) {
                    instance = new PenDataProcessor(service);
                }
            }
        }

        return instance;
    }

    public void addDot(
            int sectionID, int ownerID, int bookID, int pageID, int x, int fx,
            int y, int fy, int counter, int angle, int dotType, float ab_x, float ab_y, int force, long timestars,
            int modePattern) {
        PenDot newDot = new PenDot();
        newDot.SectionID = sectionID;
        newDot.OwnerID = ownerID;
        newDot.BookID = bookID;
        newDot.PageID = pageID;
        newDot.Counter = counter;
        newDot.x = x;
        newDot.fx = fx;
        newDot.y = y;
        newDot.fy = fy;
        newDot.force = force;
        newDot.angle = angle;
        newDot.ab_x = ab_x;
        newDot.ab_y = ab_y;
        newDot.timelong = timestars;
        // Mode pattern 3 skips every filter below.
        if (modePattern == 3) {
            switch (dotType) {
                case 0://PEN_DOWN
                    sampleCount = 0;
                    currentDot = null;
                    newDot.type = DotType.PEN_DOWN;
                    break;
                case 1://PEN_MOVE
                    newDot.type = DotType.PEN_MOVE;
                    break;
                case 2://PEN_UP
                    // A stroke ends only at its third PEN_UP sample. After a DOWN, the samples UP,
                    // UP, UP come out as MOVE, MOVE, UP, and any later UP samples stay UP.
                    sampleCount++;
                    if (sampleCount >= 3) {
                        newDot.type = DotType.PEN_UP;
                    } else {
                        newDot.type = DotType.PEN_MOVE;
                    }
                    break;
            }
            // With filtering on, mode-3 dots are not dispatched at all.
            if (!filterEnabled) {
                dispatchDot(newDot, online);
            }
        } else {
            switch (dotType) {
                case 0://PEN_DOWN
                    newDot.type = DotType.PEN_DOWN;
                    currentDot = newDot;
                    break;
                case 1://PEN_MOVE
                    newDot.type = DotType.PEN_MOVE;
                    previousDot = currentDot;
                    currentDot = newDot;
                    break;
                case 2://PEN_UP
                    newDot.type = DotType.PEN_UP;
                    previousDot = currentDot;
                    currentDot = newDot;
                    break;
            }
            // Relabelling matters because the stroke buffers below are recreated only at PEN_DOWN.
            if (previousDot != null && previousDot.type == DotType.PEN_UP && force > 0) {
                if (null != currentDot && currentDot.type == DotType.PEN_MOVE) {
                    //如果上一个点为UP，当前点压力大于0且为MOVE，那么将当前点标记为down
                    newDot.type = DotType.PEN_DOWN;
                }
            }
            // With filtering off, this path dispatches nothing.
            if (filterEnabled) {
                //处理高压问题、浓缩
                final boolean onLine = this.online;
                // The type is read after the relabelling above, so a promoted PEN_DOWN also makes
                // a new high-force decision.
                DotType type = newDot.type;
                if (type == DotType.PEN_DOWN) {
                    highForce = force > 180;
                }
                if (highForce) {
                    if (type == DotType.PEN_DOWN) {
                        averagedDots = new ArrayList<>();
                        averagedDots.add(newDot);
                    } else if (type == DotType.PEN_MOVE) {//三均值
                        averagedDots.add(newDot);
                        if (averagedDots.size() == 3) {
                            PenDot p1 = averagedDots.get(0);
                            PenDot p2 = averagedDots.get(1);
                            PenDot p3 = averagedDots.get(2);
                            p2.ab_x = (p1.ab_x + p2.ab_x + p3.ab_x) / 3;
                            p2.ab_y = (p1.ab_y + p2.ab_y + p3.ab_y) / 3;
                            filterConcentrated(p1, onLine);
                            averagedDots.remove(0);
                        }
                    } else if (type == DotType.PEN_UP) {
                        // At pen-up, the one or two dots still in the window are forwarded before
                        // the PEN_UP itself. The list is not cleared; the next high-force PEN_DOWN
                        // replaces it.
                        if (averagedDots != null && averagedDots.size() > 0) {
                            for (int i = 0; i < averagedDots.size(); i++) {
                                filterConcentrated(averagedDots.get(i), onLine);
                            }
                        }
                        filterConcentrated(newDot, onLine);
                    }
                } else {
                    filterConcentrated(newDot, onLine);
                }
            }
        }
    }

    /**
     * Reads the static PenModel settings for every dot, so the branch is chosen per dot rather
     * than per stroke.
     */
    private void filterConcentrated(PenDot newDot, boolean onLine) {
        //OID类型为18、19、51且开启浓缩时，先浓缩并补点再平滑分发；否则直接平滑后分发。
        if ((PenModel.oidType == 18 || PenModel.oidType == 19 || PenModel.oidType == 51) && PenModel.concentratedEnabled) {
            DotType type = newDot.type;
            if (type == DotType.PEN_DOWN) {
                concentratedDots = new ArrayList<>();
                concentratedDots.add(newDot);
            } else if (type == DotType.PEN_MOVE) {
                concentratedDots.add(newDot);
                if (concentratedDots.size() == 3) {
                    PenDot p1 = concentratedDots.get(0);
                    PenDot p2 = concentratedDots.get(1);
                    PenDot p3 = concentratedDots.get(2);
                    float y1 = p1.ab_y;
                    float y2 = p2.ab_y;
                    float x1 = p1.ab_x;
                    float x2 = p2.ab_x;
                    // 1:2:1 weighted average: ab_x values 10, 12 and 20 give ((10+12)/2 +
                    // (12+20)/2) / 2 = 13.5 for the middle dot.
                    float y3 = (y1 + y2) / 2 + (y2 + p3.ab_y) / 2;
                    y3 = y3 / 2;
                    float x3 = (x1 + x2) / 2 + (x2 + p3.ab_x) / 2;
                    x3 = x3 / 2;
                    p2.ab_x = x3;
                    p2.ab_y = y3;
                    // Only the oldest dot is emitted; the smoothed middle dot becomes the oldest
                    // in the next window.
                    renderDot(p1, onLine);
                    concentratedDots.remove(0);
                }
            } else if (type == DotType.PEN_UP) {
                if (concentratedDots != null && concentratedDots.size() > 0) {
                    for (int i = 0; i < concentratedDots.size(); i++) {
                        renderDot(concentratedDots.get(i), onLine);
                    }
                }
                renderDot(newDot, onLine);
            }
        } else {
            smoothDot(newDot, onLine);
        }
    }

    /**
     * 根据与上一个点的距离补充中间点后交给stroker处理
     */
    private void renderDot(PenDot dot, boolean onLine) {
        DotType type = dot.type;
        // A PEN_DOWN starts a stroke, so nothing is interpolated before it.
        if (type == DotType.PEN_DOWN) {
            stroker.processDot(dot, onLine, sink);
        } else if (type == DotType.PEN_MOVE || type == DotType.PEN_UP) {
            double distance;
            // Distance is measured on the integer-plus-hundredths coordinates, while the inserted
            // dots average ab_x and ab_y.
            if (previousDot != null) {
                float dx = toFloatCoordinate(dot.x, dot.fx) - toFloatCoordinate(previousDot.x, previousDot.fx);
                float dy = toFloatCoordinate(dot.y, dot.fy) - toFloatCoordinate(previousDot.y, previousDot.fy);
                distance = Math.sqrt(dy * dy + dx * dx);
            } else {
                // Without a previous dot, this tiny distance skips interpolation, which would
                // otherwise pass a null previousDot to midpointDot.
                distance = 0.0001;
            }
            // Above 0.3, dots at the quarter, half and three-quarter positions are inserted; above
            // 0.1, only the midpoint. For example, a step of 0.3 by 0.4 has length 0.5 and gets
            // three dots.
            if (distance > 0.3) {
                List<PenDot> midDots = new ArrayList<>();
                PenDot mid = midpointDot(previousDot, dot);
                PenDot firstQuarter = midpointDot(previousDot, mid);
                PenDot lastQuarter = midpointDot(mid, dot);
                midDots.add(firstQuarter);
                midDots.add(mid);
                midDots.add(lastQuarter);
                for (PenDot midDot : midDots) {
                    stroker.processDot(midDot, onLine, sink);
                }
            } else if (distance > 0.1) {
                stroker.processDot(midpointDot(previousDot, dot), onLine, sink);
            }
            // The real dot always follows the dots inserted before it.
            stroker.processDot(dot, onLine, sink);
        }
    }

    /**
     * Applies the same 1:2:1 sliding window as filterConcentrated, but hands each emitted dot to
     * normalizeDot, the last step before dispatch.
     */
    private void smoothDot(PenDot newDot, boolean onLine) {
        DotType type = newDot.type;
        if (type == DotType.PEN_DOWN) {
            smoothDots = new ArrayList<>();
            smoothDots.add(newDot);
        } else if (type == DotType.PEN_MOVE) {
            // Relies on a preceding PEN_DOWN having created smoothDots.
            smoothDots.add(newDot);
            if (smoothDots.size() == 3) {
                PenDot p1 = smoothDots.get(0);
                PenDot p2 = smoothDots.get(1);
                PenDot p3 = smoothDots.get(2);
                float y1 = p1.ab_y;
                float y2 = p2.ab_y;
                float x1 = p1.ab_x;
                float x2 = p2.ab_x;
                float y3 = (y1 + y2) / 2 + (y2 + p3.ab_y) / 2;
                y3 = y3 / 2;
                float x3 = (x1 + x2) / 2 + (x2 + p3.ab_x) / 2;
                x3 = x3 / 2;
                p2.ab_x = x3;
                p2.ab_y = y3;
                normalizeDot(p1, onLine);
                smoothDots.remove(0);
            }
        } else if (type == DotType.PEN_UP) {
            if (smoothDots != null && smoothDots.size() > 0) {
                for (int i = 0; i < smoothDots.size(); i++) {
                    normalizeDot(smoothDots.get(i), onLine);
                }
            }
            normalizeDot(newDot, onLine);
        }
    }

    /**
     * Makes both coordinate forms agree before dispatch: nonzero ab coordinates take priority, and
     * otherwise they are rebuilt from x and fx.
     */
    private void normalizeDot(PenDot dot, boolean onLine) {
        if (dot.type == DotType.PEN_UP) {
            history.clear();
            recentDots.clear();
            dotQueue.clear();
        }
        // For example, ab_x 12.5 gives x 12 and fx 50. If both ab values are zero, x 12 and fx 50
        // give ab_x 12.5. intValue truncates toward zero.
        if (dot.ab_x != 0 || dot.ab_y != 0) {
            dot.x = Double.valueOf(dot.ab_x).intValue();
            dot.y = Double.valueOf(dot.ab_y).intValue();
            dot.fx = Double.valueOf((dot.ab_x - dot.x) * 100).intValue();
            dot.fy = Double.valueOf((dot.ab_y - dot.y) * 100).intValue();
        } else {
            dot.ab_x = toFloatCoordinate(dot.x, dot.fx);
            dot.ab_y = toFloatCoordinate(dot.y, dot.fy);
        }
        dispatchDot(dot, onLine);
    }

    /**
     * 生成中间点
     */
    private PenDot midpointDot(PenDot p1, PenDot p2) {
        // Only ab_x and ab_y are averaged. x, y, fx, fy, time, angle and the IDs
        // come from p2. A zero force becomes 2, and the type is always MOVE.
        PenDot midPoint = new PenDot(p2.Counter, p2.SectionID, p2.OwnerID, p2.BookID, p2.PageID, p2.timelong,
                p2.x, p2.y, p2.fx,
                p2.fy, (p2.force == 0) ? 2 : p2.force, p2.angle, DotType.PEN_MOVE);
        midPoint.ab_x = (p1.ab_x + p2.ab_x) / 2;
        midPoint.ab_y = (p1.ab_y + p2.ab_y) / 2;
        return midPoint;
    }

    /**
     * 分发dot
     */
    private void dispatchDot(PenDot newDot, boolean onLine) {
        int state = PenAgent.STATE_IDLE;
        // Overwrites the native counter: values run 1 to 255, then wrap to 0.
        if (dotCounter == 255)
            dotCounter = 0;
        else
            dotCounter++;
        newDot.Counter = dotCounter;
        Looper.getMainLooper();
        Looper.myLooper();
        newDot.toString();
        String tag = LogUtils.EMPTY;
        // listener is used without a null check, so setListener must run before the first dot is
        // dispatched.
        if (onLine) {
            listener.onOnlineDot(newDot);
        } else {
            listener.onOfflineDot(newDot);
        }
    }

    /**
     * Off sends mode-3 dots unfiltered and drops all others. On routes non-mode-3 dots through the
     * filter chain and drops mode-3 dots.
     */
    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    /**
     * flag marks the data as online. It is stored before the native call because addDot reads it
     * when dots come back.
     */
    public void analyze(final byte[] data, boolean flag) {
        try {
            this.online = flag;
            configure();
            NdkUtil.INSTANCE.Analysis(data, flag);
        } catch (Exception e) {
            Log.e("捕捉NDK异常", "捕捉jni异常 e = " + e.toString());
        }
    }

    /*配置一些必要参数和启用NDK回调*/
    public void configure() {
        if (dotCallback == null) {
            /* ndk本地方法获取到后再组装dot点返回 */
            dotCallback = new ReceiveDotCallBack() {
                @Override
                public void OnReceiveDotData(int sectionID, int ownerID, int bookID, int pageID, int x, int fx,
                                             int y, int fy, int counter, int angle, int dotType, float ab_x,
                                             float ab_y, int force, long timestamp, int modePattern) {
                    addDot(sectionID, ownerID, bookID, pageID, x, fx, y, fy, counter, angle, dotType, ab_x, ab_y,
                            force, timestamp, modePattern);
                }
            };
            NdkUtil.INSTANCE.RegisteronReceiveDotCallBack(dotCallback);
        }
        boolean flag = false;
        boolean openConcentrated = false;
        // -1 means no settings have been pushed yet.
        if (lastPenType == -1) {
            flag = true;
            lastPenType = PenModel.penType;
            lastOidType = PenModel.oidType;
        } else if (lastPenType != PenModel.penType || lastOidType != PenModel.oidType) {
            flag = true;
            lastPenType = PenModel.penType;
            lastOidType = PenModel.oidType;
        }
        if (flag) {//当笔或者OIDType发生切换
            // The native layer enables concentration only for OID types 18, 19 and 51, the same
            // set filterConcentrated checks. SetOpenJitteleveling is always passed false.
            if (PenModel.oidType == 18 || PenModel.oidType == 19 || PenModel.oidType == 51) {
                openConcentrated = true;
            }
            NdkUtil.INSTANCE.SetSmartPenType(PenModel.penType);
            NdkUtil.INSTANCE.SetSmartPenOIDType(PenModel.oidType);
            NdkUtil.INSTANCE.SetOpenJitteleveling(false);
            NdkUtil.INSTANCE.SetOpenConcentrated(openConcentrated);
        } else {
            if (lastPenType == -1 && PenModel.oidType == -1) {
                lastPenType = 8;
                lastOidType = 19;
                NdkUtil.INSTANCE.SetOpenJitteleveling(false);
                NdkUtil.INSTANCE.SetOpenConcentrated(true);
                NdkUtil.INSTANCE.SetSmartPenType(lastPenType);
                NdkUtil.INSTANCE.SetSmartPenOIDType(lastOidType);
            }
        }
    }

    /**
     * Joins an integer part and hundredths: 12 and 50 give 12.5, and 12 and 150 give 13.5.
     */
    public float toFloatCoordinate(int xy, int fxy) {
        return (float) (fxy / 100.0) + xy;
    }


    /**
     * 设置监听器
     */
    public void setListener(DotReceiver listener) {
        this.listener = listener;
    }
}

/*
 * Removes stray "fly" points from a live pen-dot stream before they are passed on, holding a short
 * window of up to three dots in currentStroke. Each call to filterPoint records the dot in the
 * newest cached stroke and in the window. When the window reaches three dots, distance and
 * direction tests may drop one of them, and otherwise the oldest dot is emitted. A pen-up flushes
 * the window, and a pen-down with no preceding pen-up gets a synthetic pen-up first. Every third
 * pen-down, the threshold is re-derived from the average dot spacing of the last three cached
 * strokes.
 */
package app.ble.pen;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlyPointFilter {
    private static final PenDot.DotType penDownType = PenDot.DotType.PEN_DOWN;
    private static final PenDot.DotType penMoveType = PenDot.DotType.PEN_MOVE;
    private static final PenDot.DotType penUpType = PenDot.DotType.PEN_UP;

    private String logTag = "ocr";
    /**
     * Running totals that are only reported in the log every hundredth copyPoints call; they do
     * not affect filtering.
     */
    private int filterCallCount = 0;
    private int inputCount = 0;
    private int outputCount = 0;

    private double averageStrokeDist = 5.0; // 笔画平均点间距离
    /**
     * Starts at 50 (5 × 10) and keeps that value until three strokes have been cached and a
     * pen-down triggers a recalculation.
     */
    private double maxLimitDist = this.averageStrokeDist * 10.0; // 甩点距离阀值

    /**
     * Between calls this window keeps at most two dots, because a size of three is always cut back
     * by a drop, an emission or a flush.
     */
    private List<PenDot> currentStroke = new ArrayList<>(); // 连续计算两点钟间的距离，若两点距离大于maxLimitDist,则是否为甩点；当三个点均是move点时，向前移动一个点，视第一个点、第二个点是否是甩点
    /**
     * Never holds more than three strokes, because each trim happens just before a new stroke is
     * appended.
     */
    private List<List<PenDot>> cachedStrokes = new ArrayList<>(); // 平均笔画点间距的，计算完平均笔画间的点距后，第一个笔画将被删除

    /**
     * Direction from b to a, as returned by atan2, in the range −π to π.
     */
    private static double angleBetween(PenDot a, PenDot b) {
        return Math.atan2(a.ab_y - b.ab_y, a.ab_x - b.ab_x);
    }

    /**
     * Shifts negative angles by 2π, so results lie in [0, 2π).
     */
    private static double normalizeAngle(double value) {
        return value < 0.0 ? value + 6.283185307179586 : value;
    }

    /**
     * Builds a fresh PenDot from the raw fields, so dots handed to callers are separate objects
     * from the ones the filter keeps and mutates.
     */
    private static PenDot copyPoint(PenDot source) {
        return new PenDot(source.Counter, source.SectionID, source.OwnerID, source.BookID, source.PageID, source.timelong, source.x, source.y, source.fx, source.fy, source.force, source.angle, source.type);
    }

    private static double distance(PenDot a, PenDot b) {
        double dx = a.ab_x - b.ab_x;
        double dy = a.ab_y - b.ab_y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Takes the plain absolute difference with no wrap-around, so angles of 6.2 and 0.1 count as
     * 6.1 apart.
     */
    private static boolean exceedsThreshold(double first, double second, double threshold) {
        return Math.abs(first - second) > threshold;
    }

    /**
     * Every value filterPoint returns passes through here, so callers always receive copies, and
     * the statistics are updated once per call.
     */
    private List<PenDot> copyPoints(List<PenDot> input) {
        List<PenDot> output = new ArrayList<>();
        for (PenDot point : input) {
            output.add(copyPoint(point));
        }

        this.outputCount += input.size();
        this.filterCallCount++;
        if (this.filterCallCount % 100 == 0) {
            Log.i(this.logTag, new StringBuilder().append("detect_fly_point, in_points:").append(this.inputCount).append(", out_points:").append(this.outputCount).toString());
        }

        return output;
    }

    /**
     * Empties both buffers but keeps the learned threshold and the log counters.
     */
    public void reset() {
        this.currentStroke.clear();
        this.cachedStrokes.clear();
    }

    /**
     * Returns the dots that are ready to pass on, which is often an empty list while the window
     * fills. It writes ab_x and ab_y onto the given dot and may later change the type or force of
     * dots still buffered.
     */
    public List<PenDot> filterPoint(PenDot currentPoint) {
        this.inputCount++;
        currentPoint.ab_x = PenDot.toAbsolute(currentPoint.x, currentPoint.fx);
        currentPoint.ab_y = PenDot.toAbsolute(currentPoint.y, currentPoint.fy);
        Log.i(this.logTag, "correct_point,max_limit_dist:" + this.maxLimitDist + ", ab_x:" + currentPoint.ab_x + ", ab_y:" + currentPoint.ab_y);
        List<PenDot> result = new ArrayList<>();
        if (currentPoint.type == penDownType) {
            // A pen-down has arrived while the previous stroke is still open. The stroke is closed
            // with a copied pen-up at the last position, flushed whole, and the new stroke is
            // started directly, skipping the threshold update and the window tests.
            if (this.currentStroke.size() > 0 && this.currentStroke.get(this.currentStroke.size() - 1).type != PenDot.DotType.PEN_UP) {
                Log.i("TEST", "add pen_up-------------");
                PenDot v_point = copyPoint(this.currentStroke.get(this.currentStroke.size() - 1));
                v_point.type = PenDot.DotType.PEN_UP;

                Log.i("TEST", "增加一个PenUP，并且flush111---Counter = " + v_point.Counter + "----force = " + v_point.force);
                this.currentStroke.add(v_point);
                this.cachedStrokes.get(this.cachedStrokes.size() - 1).add(v_point);


                List<PenDot> v_result = copyPoints(this.currentStroke);
                this.currentStroke.clear();
                // Trims before appending, so the cache stays at three strokes.
                if (this.cachedStrokes.size() >= 3) {
                    this.cachedStrokes.remove(0);
                }
                List<PenDot> arrayList = new ArrayList<>();
                arrayList.add(currentPoint);
                this.cachedStrokes.add(arrayList);

                Log.i("TEST", "增加一个PenUP，并且flush222------Counter = " + currentPoint.Counter + "---force = " + currentPoint.force);
                this.currentStroke.add(currentPoint);
                return copyPoints(v_result);
            }

            // 根据缓存笔画的平均点间距离更新甩点距离阀值
            if (this.cachedStrokes.size() >= 3) {
                Log.i("TEST", "密集点阵-------------");
                double v_dist_sum = 0.0;
                int v_dist_count = 0;
                for (List<PenDot> v_stroke : this.cachedStrokes) {
                    for (int i = 1; i < v_stroke.size(); i++) {
                        PenDot v_point = v_stroke.get(i - 1);
                        PenDot v_next_point = v_stroke.get(i);
                        double v_dist = distance(v_point, v_next_point);
                        v_dist_sum += v_dist;
                        v_dist_count++;
                    }
                }
                double v_dist_avg_stroke = v_dist_count > 0 ? (v_dist_sum / v_dist_count) : 0;
                // Spacing is floored at 5. For example, an average of 3 gives a threshold of 50,
                // and an average of 8 gives 80.
                this.averageStrokeDist = Math.max(5.0, v_dist_avg_stroke);
                this.maxLimitDist = this.averageStrokeDist * 10.0;
                // The oldest stroke leaves only after it has contributed to the average.
                this.cachedStrokes.remove(0);
            }
            List<PenDot> newStroke = new ArrayList<>();
            newStroke.add(currentPoint);
            this.cachedStrokes.add(newStroke);
        } else if (this.cachedStrokes.isEmpty()) {
            Log.i("TEST", "cache_strokes.isEmpty()-------------");
            List<PenDot> singletonList = new ArrayList<>();
            singletonList.add(currentPoint);
            this.cachedStrokes.add(singletonList);
        } else {
            Log.i("TEST", "cache_strokes.!!!isEmpty()-------------");
            this.cachedStrokes.get(this.cachedStrokes.size() - 1).add(currentPoint);
        }
        Log.i("TEST", "normal add point---Counter = " + currentPoint.Counter + "----force = " + currentPoint.force);
        this.currentStroke.add(currentPoint);
        if (this.currentStroke.size() == 1) {
            PenDot headPoint = this.currentStroke.get(0);
            // A pen-up with no buffered dots before it cannot close anything. It is discarded and
            // also taken back out of the cached stroke it was just appended to.
            if (headPoint.type == penUpType) {
                Log.i("TEST", "detect_fly_point [rm 1], (head_point.Conuter = " + headPoint.Counter + "----" + headPoint.ab_x + "," + headPoint.ab_y + ")");
                this.currentStroke.clear();
                if (!this.cachedStrokes.isEmpty()) {
                    List<PenDot> lastStroke = this.cachedStrokes.get(this.cachedStrokes.size() - 1);
                    lastStroke.remove(lastStroke.size() - 1);
                }

                return copyPoints(result);
            }

        }
        if (this.currentStroke.size() == 2) {
            PenDot headPoint = this.currentStroke.get(0);
            PenDot secondPoint = this.currentStroke.get(1);
            // A two-dot stroke whose ends are too far apart is dropped together with its cached
            // stroke. For example, with a threshold of 50, a down at (0,0) and an up at (60,0) are
            // 60 apart, so nothing is output.
            if (headPoint.type == penDownType && secondPoint.type == penUpType && distance(headPoint, secondPoint) > this.maxLimitDist) {
                this.currentStroke.clear();
                this.cachedStrokes.remove(this.cachedStrokes.size() - 1);
                Log.i("TEST", "detect_fly_point [rm 2], (head_point.Conuter = " + headPoint.Counter + "----" + headPoint.ab_x + "," + headPoint.ab_y + "),(" + secondPoint.ab_x + "," + secondPoint.ab_y + ")");
                return copyPoints(result);
            }
        }
        // Fewer than three dots cannot be tested yet. They wait unless a pen-up forces the whole
        // window out.
        if (this.currentStroke.size() != 3) {
            if (currentPoint.type == penUpType) {
                List<PenDot> tempCurrentStroke = copyPoints(this.currentStroke);
                Log.i("TEST", "强制刷新缓存---" + tempCurrentStroke + "---result.size = " + tempCurrentStroke.size());

                this.currentStroke.clear();
                return copyPoints(tempCurrentStroke);
            }
            return copyPoints(result);
        }
        PenDot headPoint = this.currentStroke.get(0);
        PenDot secondPoint = this.currentStroke.get(1);
        PenDot point_2 = this.currentStroke.get(2);

        double v_dist_01 = distance(headPoint, secondPoint);
        double v_dist_02_2 = distance(headPoint, point_2);
        double dist_12 = distance(secondPoint, point_2);
        // The three directions are compared against the 40° limit to detect a sharp turn.
        double angle_01 = normalizeAngle(angleBetween(headPoint, secondPoint));
        double angle_02 = normalizeAngle(angleBetween(headPoint, point_2));
        double angle_12 = normalizeAngle(angleBetween(secondPoint, point_2));
        Log.i("Te", "detect_fly_point [value] dist_01:" + v_dist_01 + ", dist_02:" + v_dist_02_2 + ", dist_12:" + v_dist_01);
        Log.i("Te", "detect_fly_point [value] angle_01:" + angle_01 + ", angle_02:" + angle_02 + ", angle_12:" + angle_12);

        // With a threshold of 50, these give 25, 200 and 400.
        double near_dist = this.maxLimitDist / 2.0;
        double longlong_dist = this.maxLimitDist * 4.0;
        double very_longlong_dist = longlong_dist * 2.0;
        Log.i("TEST", "detect_fly_point [value] max_limit_dist:" + this.maxLimitDist + ", near_dist:" + near_dist + ", longlong_dist:" + longlong_dist + ", very_longlong_dist:" + very_longlong_dist);
        // -1：无甩点；否则为要删除的甩点在currentStroke中的下标
        int v_check = -1;
        // 角度差阀值为40度（弧度）
        if (headPoint.type == penDownType && exceedsThreshold(angle_01, angle_12, 0.6981317007977318)
                && ((v_dist_01 > this.maxLimitDist && dist_12 < near_dist && v_dist_02_2 > this.maxLimitDist) || (v_dist_01 > longlong_dist && dist_12 < this.maxLimitDist && v_dist_02_2 > longlong_dist))) {
            // The head is a down dot far from both later dots while those two lie close together,
            // and the direction turns sharply, so the head is treated as the fly point.
            v_check = 0;
            Log.i("TEST3", "1111111111");
            Log.i("TEST2", "detect_fly_point [0], (" + headPoint.ab_x + "," + headPoint.ab_y + "),(" + secondPoint.ab_x + "," + secondPoint.ab_y + "),(" + point_2.ab_x + "," + point_2.ab_y + ")");
        } else {
            // This branch and the ones at the two "TEST3" log sites below only write to the log
            // and leave v_check unchanged.
            if ((headPoint.type == penDownType && v_dist_01 < 4.0 && dist_12 > 4.0 && v_dist_02_2 > 10.0)
                    || (headPoint.type == penDownType && dist_12 > this.maxLimitDist && v_dist_02_2 > this.maxLimitDist)) {
                Log.i("TEST3", "22222222222");
                Log.i("TEST2", "detect_fly_point [0]111111, (" + headPoint.ab_x + "," + headPoint.ab_y + "),(" + secondPoint.ab_x + "," + secondPoint.ab_y + "),(" + point_2.ab_x + "," + point_2.ab_y + ")");
                Log.i("TEST2", "detect_fly_point [2]111122, (" + v_dist_01 + "),(" + dist_12 + "),(" + v_dist_02_2 + ")" + point_2.Counter);
            }
            if ((secondPoint.type == penMoveType && exceedsThreshold(angle_01, angle_12, 0.6981317007977318) && v_dist_01 > this.maxLimitDist && dist_12 > this.maxLimitDist && v_dist_02_2 < near_dist)
                    || (v_dist_01 > longlong_dist && dist_12 > longlong_dist && v_dist_02_2 < this.maxLimitDist)
                    || (v_dist_01 > very_longlong_dist && v_dist_02_2 > very_longlong_dist && dist_12 < near_dist)) {
                // The middle dot is flagged either when it spikes away from two close neighbours,
                // or when the head is very far from both dots that follow it.
                v_check = 1;
                Log.i("TEST3", "3333333333");
                Log.i("TEST2", "detect_fly_point [1], (" + headPoint.ab_x + "," + headPoint.ab_y + "),(" + secondPoint.ab_x + "," + secondPoint.ab_y + "),(" + point_2.ab_x + "," + point_2.ab_y + ")");
            } else {
                if (point_2.type == penMoveType && v_dist_02_2 > this.maxLimitDist && this.cachedStrokes.size() >= 3) {
                    Log.i("TEST3", "5555555555");
                    Log.i("TEST2", "detect_fly_point [2]111111, (" + headPoint.ab_x + "," + headPoint.ab_y + "),(" + secondPoint.ab_x + "," + secondPoint.ab_y + "),(" + point_2.ab_x + "," + point_2.ab_y + ")");
                }
                if (headPoint.type == penDownType && point_2.type == penMoveType && v_dist_02_2 > this.maxLimitDist) {
                    Log.i("TEST3", "6666666666");
                    // A down head whose third dot moves more than the threshold away marks that
                    // third dot.
                    v_check = 2;
                    Log.i("TEST2", " new ==========detect_fly_point [2]111111, (" + headPoint.ab_x + "," + headPoint.ab_y + "),(" + secondPoint.ab_x + "," + secondPoint.ab_y + "),(" + point_2.ab_x + "," + point_2.ab_y + ")");
                } else {
                    if (point_2.type == penUpType && v_dist_01 < 4.0 && dist_12 > 4.0 && v_dist_02_2 > 10.0) {
                        Log.i("TEST3", "77777777777");
                        Log.i("TEST2", "detect_fly_point [2]111111, (" + headPoint.ab_x + "," + headPoint.ab_y + "),(" + secondPoint.ab_x + "," + secondPoint.ab_y + "),(" + point_2.ab_x + "," + point_2.ab_y + ")");
                        Log.i("TEST2", "detect_fly_point [2]111122, (" + v_dist_01 + "),(" + dist_12 + "),(" + v_dist_02_2 + ")" + point_2.Counter);
                    }
                    if (headPoint.type == penMoveType && exceedsThreshold(angle_01, angle_12, 0.6981317007977318) && v_dist_01 > this.maxLimitDist && dist_12 < near_dist && v_dist_02_2 > this.maxLimitDist) {
                        Log.i("TEST3", "88888888888");
                        // The same rule as index 0, applied when the window starts with a move
                        // dot.
                        v_check = 0;
                        Log.i("TEST2", "find three points all over is pen_move------(dist_01 = " + v_dist_01 + ") > 50, (dist_12 = " + dist_12 + ") >25, (dist_02 = " + v_dist_02_2 + ") > 50");
                    }
                }
            }
        }
        // A complete down-move-up stroke with any flagged dot is discarded entirely, including its
        // cached copy.
        if (v_check != -1 && headPoint.type == penDownType && secondPoint.type == penMoveType && point_2.type == penUpType) {
            this.currentStroke.clear();
            this.cachedStrokes.remove(this.cachedStrokes.size() - 1);
            Log.i("TEST", "detect_fly_point [rm 3], (head_point.Conuter = " + headPoint.Counter + "----" + headPoint.ab_x + "," + headPoint.ab_y + "),(" + secondPoint.ab_x + "," + secondPoint.ab_y + "),(" + point_2.ab_x + "," + point_2.ab_y + ")");
            return copyPoints(result);
        } else if (v_check != -1) {
            // Dropping a stroke's down dot promotes the next dot to down. Dropping the trailing up
            // dot (index 2) turns the middle dot into the up dot with zero force.
            if (this.currentStroke.get(v_check).type == penDownType && v_check < 3) {
                Log.i("TEST", "如果删除的是Down点，则置下一个点作为Down点---" + this.currentStroke.get(v_check + 1));
                this.currentStroke.get(v_check + 1).type = penDownType;
            } else if (this.currentStroke.get(v_check).type == penUpType && v_check > 1) {
                Log.i("TEST", "如果删除的是Up点，则置上一个点作为Up点---" + this.currentStroke.get(v_check - 1));
                this.currentStroke.get(v_check - 1).type = penUpType;
                this.currentStroke.get(v_check - 1).force = 0;
            }
            // Removes the same dot from the newest cached stroke by counting back from its end:
            // index 0 maps to size−3, 1 to size−2, and 2 to size−1.
            this.cachedStrokes.get(this.cachedStrokes.size() - 1).remove(this.cachedStrokes.get(this.cachedStrokes.size() - 1).size() - (3 - v_check));
            this.currentStroke.remove(v_check);
        }
        if (v_check == -1 && currentPoint.type != penUpType) {
            if (this.currentStroke.size() > 0) {
                // With no fly point found, the oldest of three dots is emitted and two stay
                // buffered, so output lags input by two dots until a pen-up flushes the rest.
                result.add(this.currentStroke.get(0));
            }

            Log.i("TEST", "无异常点且非强制刷新，则缓存最前点作为输出---" + result + "---result.size = " + result.size());
            this.currentStroke.remove(0);
            return copyPoints(result);
        } else if (currentPoint.type == penUpType) {
            List<PenDot> tempCurrentStroke = copyPoints(this.currentStroke);
            Log.i("TEST", "强制刷新缓存---" + tempCurrentStroke + "---result.size = " + tempCurrentStroke.size());

            this.currentStroke.clear();
            return copyPoints(tempCurrentStroke);
        } else {
            return copyPoints(result);
        }

    }
}

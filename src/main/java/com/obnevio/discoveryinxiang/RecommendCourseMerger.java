/*
 * RxJava zip function that copies the course list and pagination from a course response onto a
 * note feeds model and returns that same feeds model.
 */
package com.obnevio.discoveryinxiang;

import io.reactivex.functions.BiFunction;

import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.RecommendCourseModel;

public final class RecommendCourseMerger implements BiFunction {
    public static final RecommendCourseMerger INSTANCE = new RecommendCourseMerger();

    @Override
    public final Object apply(Object obj, Object obj2) {
        NoteFeedsModel noteFeedsModel = (NoteFeedsModel) obj;
        RecommendCourseModel recommendCourseModel = (RecommendCourseModel) obj2;
        noteFeedsModel.courses = recommendCourseModel.getCurriculums();
        noteFeedsModel.coursePagination = recommendCourseModel.getPagination();
        return noteFeedsModel;
    }

    private RecommendCourseMerger() {
    }
}

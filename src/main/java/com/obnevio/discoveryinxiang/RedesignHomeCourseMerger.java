/*
 * RxJava zip function for the redesigned home screen that attaches course curriculums and
 * pagination from a course response to the note feeds model and returns it.
 */
package com.obnevio.discoveryinxiang;

import io.reactivex.functions.BiFunction;

import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.RecommendCourseModel;

public final class RedesignHomeCourseMerger implements BiFunction {
    public static final RedesignHomeCourseMerger INSTANCE = new RedesignHomeCourseMerger();

    @Override
    public final Object apply(Object obj, Object obj2) {
        NoteFeedsModel noteFeedsModel = (NoteFeedsModel) obj;
        RecommendCourseModel recommendCourseModel = (RecommendCourseModel) obj2;
        noteFeedsModel.courses = recommendCourseModel.getCurriculums();
        noteFeedsModel.coursePagination = recommendCourseModel.getPagination();
        return noteFeedsModel;
    }

    private RedesignHomeCourseMerger() {
    }
}

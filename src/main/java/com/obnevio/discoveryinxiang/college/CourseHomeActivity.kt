/*
 * Course home screen that adds nothing to the shared course base activity.
 */
package com.obnevio.discoveryinxiang.college

class CourseHomeActivity : BaseCourseActivity() {

}

/*
 * Lists plan codes A, B and C. fromPlanCode maps only an exact, case-sensitive code back to its
 * constant and returns null otherwise.
 */
package com.obnevio.abtest

/**
 * 实验方案计划类型
 */
enum class PlanType(val plan: String) {
    PLAN_A("A"),
    PLAN_B("B"),
    PLAN_C("C");

    companion object {

        fun fromPlanCode(planCode: String?): PlanType? {
            return when (planCode) {
                "A" -> PLAN_A
                "B" -> PLAN_B
                "C" -> PLAN_C
                else -> null
            }
        }
    }
}

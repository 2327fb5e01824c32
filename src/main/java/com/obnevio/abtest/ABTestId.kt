/*
 * Names each A/B experiment by a constant that holds its test guid, and reads that experiment's
 * winning group from AbTest. getGroupId, planType and planTypeWithDefaultPlanB each pass the
 * constant itself to AbTest.getWinGroupAttributes and read its "group" attribute. The two plan
 * getters then match that value against the PlanType codes without regard to case.
 */
package com.obnevio.abtest

enum class ABTestId(val testGuid:String) {
    NONE("none"),
    FREE_TRAIL_NUX_TEST_ID("bandroid-5a7f-74b0-36eb-84fa2c1b98e6"),

    FREE_TRAIL_RETAIN_TEST_ID("d98cc8be-0a2c-680c-ca92-49065d5a7ba5"),

    FREE_TRAIL_ORDER_TEST_ID("ece7001c-1f81-4147-a16a-7cb11c75b2ca"),

    TEMPLATE_LIBRARY_PAYWALL_TEST_ID("57608983-5f3c-4ec5-8e16-694616d48d91"),

    SPACE_NUMBER_PAYWALL_TEST_ID("b43236dd-8192-4156-a5e4-76ffb6fa71e5"),

    NEW_USER_SEVEN_DAY_FREE_TRIAL_TEST_ID("052939f6-7d5d-4cbe-bed7-025f379ec47d"),

    AI_ASSISTANT_WRITING_STRATEGY_TEST_ID("aff58fc5-bb93-4dc6-a928-d9836c2cf5f1"),

    MINDMAP_ENTRANCE_TEST_ID("e3af9942-2428-407d-a5ff-c7805dc67266"),
    MAU_TODO_BANNER_TEST_ID("3cb961ea-6847-4377-9205-22e3d63f5667"),
    MAU_OUTLINE_BANNER_TEST_ID("4a5f5a28-5da4-4aa2-90be-6d9f4a253220"),

    CREATE_NOTE_MENU_TEST_ID("b9f05c07-7de2-493f-bdf2-479a5eee96e5"),

    PAY_TEMPLATE_PREVIEW_TEST_ID("71faaea4-741e-4778-835b-46a471f6d9f4"),

    TALK_AI_TEST_ID("b2e1d6b3-99dd-43b5-821b-f6b5ac2aa836"),
    TIRE_TEST_ID("e40fd8a4-02e0-4901-b4ed-81264ea9c195"),
    CLIPPER_TEST_ID("384f31c1-d922-4b3f-8f01-636fe0c1601f"),
;


    /**
     * Returns the raw "group" value. It is null when AbTest holds no attributes for this test or
     * when the key is absent.
     */
    fun getGroupId(): String? {
        return AbTest.getWinGroupAttributes(this)?.get("group")
    }

    val planType: PlanType
        /**
         * 获取套餐方案类型
         * 如果获取不到返回默认值
         *
         */
        get() {
            val winGroupAttributes = AbTest.getWinGroupAttributes(this)
            if (winGroupAttributes != null) {
                val group = winGroupAttributes["group"]
                // Example: group "b" matches PLAN_B because the comparison ignores case. A null
                // group, or one with no matching code such as "D", falls through to PLAN_A.
                for (planType in PlanType.values()) {
                    if (planType.plan.equals(group, ignoreCase = true)) {
                        return planType
                    }
                }
            }

            return PlanType.PLAN_A
        }

    val planTypeWithDefaultPlanB: PlanType
        /**
         * 获取套餐方案类型
         * 如果获取不到返回默认值
         *
         */
        get() {
            val winGroupAttributes = AbTest.getWinGroupAttributes(this)
            if (winGroupAttributes != null) {
                val group = winGroupAttributes["group"]
                for (planType in PlanType.values()) {
                    if (planType.plan.equals(group, ignoreCase = true)) {
                        return planType
                    }
                }
            }

            // The lookup is the same as in planType; only this fallback differs, so an unresolved
            // group yields PLAN_B.
            return PlanType.PLAN_B
        }
}

/*
 * Maps each deployment environment to the single host name its service calls target. Each constant
 * holds exactly one host string, and the enum adds no lookup or selection logic of its own.
 */
package app.config

enum class ServiceEnvironment(val serviceHost: String) {
    /** 生产环境服务器  */
    PROD("www.primary.example"),

    /** 测试环境服务器  */
    STAGE("stage.primary.example"),

    /** 预生产的环境的服务器  */
    PREPROD("app.preprod.primary.example"),

    /** 生产环境的服务器 */
    PROD_YX("app.regional.example"),

    /** 测试环境的服务器 */
    STAGE_YX("stage.regional.example"),

    /** 测试环境的服务器 */
    STAGE1_YX("stage-1.regional.example"),

    /**
     * STAGE2_YX through STAGE11_YX differ from STAGE1_YX only in the N of
     * stage-N.regional.example, so a new slot needs a constant with a matching host.
     */
    STAGE2_YX("stage-2.regional.example"),

    STAGE3_YX("stage-3.regional.example"),

    STAGE4_YX("stage-4.regional.example"),

    STAGE5_YX("stage-5.regional.example"),

    STAGE6_YX("stage-6.regional.example"),

    STAGE7_YX("stage-7.regional.example"),

    STAGE8_YX("stage-8.regional.example"),

    STAGE9_YX("stage-9.regional.example"),

    STAGE10_YX("stage-10.regional.example"),

    STAGE11_YX("stage-11.regional.example"),
}

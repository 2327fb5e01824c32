/*
 * Closed set of commands sent into the page through a named window object. Each object fixes the
 * JavaScript method name. bridgeName picks the target object, which is superTemplate unless
 * overridden, as the two resolve commands do with EN. CeCommandEnvelope.create routes every
 * subtype here to BridgeCommandEnvelope, which reads both values to build the call.
 */
package ce.bridge

/**
 * Every object here leaves compatibilityMode at false, and bridgeName is read only by
 * BridgeCommandEnvelope.toScript.
 */
internal sealed class BridgeCommandKind(
    name: String,
    compatibilityMode: Boolean = false,
    val bridgeName: String = "superTemplate"
) : CeCommandKind<BridgeCommandEnvelope>(name, compatibilityMode) {

    /**
     * 模板加载完成命令
     */
    object ApplyTemplatesFinishedCommand : BridgeCommandKind("applyTemplatesFinished")

    /**
     * 更新帐号类型命令
     */
    object UpdateAccountTypeCommand : BridgeCommandKind("updateAccountType")

    /**
     * 容器后退命令
     */
    object HandleBackwardCommand : BridgeCommandKind("handleBackward")

    /**
     * 解析删除模板命令
     */
    object ResolveDeleteTemplateCommand : BridgeCommandKind("resolveDeleteTemplate", bridgeName = "EN")

    /**
     * 解析修改模板命令
     */
    object ResolveUpdateTemplateCommand : BridgeCommandKind("resolveUpdateTemplate", bridgeName = "EN")

    /**
     * 解锁模板命令
     */
    object UnlockTemplateCommand : BridgeCommandKind("unlockTemplate")

    /**
     * 素材检查更新
     */
    object UpdateMaterialVipStatusCommand : BridgeCommandKind("updateMaterialVipStatus")

    /**
     * 设置 ce 底部安全距离
     */
    object SetBottomBarHeightCommand : BridgeCommandKind("setBottomBarHeight")

    /**
     * 设置页面信息
     */
    object SetPageInfoCommand : BridgeCommandKind("setPageInfo")

    /**
     * 主动通知 WebView 关闭
     */
    object WebviewClosedCommand : BridgeCommandKind("webviewClosed")

    /**
     * 更新配置
     */
    object UpdateConfigCommand : BridgeCommandKind("updateConfig")

    /**
     * 处理双屏情形数据
     */
    object OnDualScreenChangeCommand : BridgeCommandKind("onDualScreenChange")

}

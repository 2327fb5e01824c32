/*
 * Pairs a GroupInfo with a mutable selected flag that defaults to false.
 */
package app.vip.group

import com.obnevio.material.vip.common.bean.GroupInfo

class GroupSelection(var  selected :Boolean = false,val groupInfo: GroupInfo) {

}

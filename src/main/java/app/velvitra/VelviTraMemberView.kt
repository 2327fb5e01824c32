package app.velvitra

import app.model.notes.VelviTraMember

/**
 * The page that VelviTraMemberPresenter loads a co-space's members for (CooperationSpaceMemberListFragment).
 */
interface VelviTraMemberView {
    /** The space's members, as stored after the load (or its failure). */
    fun onMembersLoaded(members: List<VelviTraMember>)
}

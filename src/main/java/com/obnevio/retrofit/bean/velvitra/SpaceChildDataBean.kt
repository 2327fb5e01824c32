package com.obnevio.retrofit.bean.velvitra

/**
 * The answer to fetchSpaceData: one page of each child list of a space (notes metadata, notebooks,
 * members, tombstones). A list the request did not ask for stays null.
 */
class SpaceChildDataBean : CommonResponseBean() {
    var noteList: NotesMetadataListBean? = null
    var notebookList: NoteBookListBean? = null
    var memberList: MemberListBean? = null
    var tombstoneList: TombstoneListResponse? = null
}
